/*
 * Stand-in for MobileIMSDK's MessageQoSEvent: a small replacement written from this app's calls.
 * Delivery receipts for sent data messages, delivered on the main thread.
 */
package net.openmob.mobileimsdk.android.event;

import java.util.ArrayList;

import net.openmob.mobileimsdk.server.protocal.Protocal;

public interface MessageQoSEvent {
    /** Sent messages that were judged undelivered. */
    void messagesLost(ArrayList<Protocal> lostMessages);

    /** The server received the sent message with this fingerprint. */
    void messagesBeReceived(String fingerPrint);
}
