/*
 * Stand-in for MobileIMSDK's ChatTransDataEvent: a small replacement written from this app's calls.
 * Data messages and error messages from the IM server, delivered on the main thread.
 */
package net.openmob.mobileimsdk.android.event;

public interface ChatTransDataEvent {
    /** A data message from another user (typeu: the message's user type, 0 here). */
    void onTransBuffer(String fingerPrint, String fromUserId, String content, int typeu);

    /** An error message sent by the IM server. */
    void onErrorResponse(int errorCode, String errorMsg);
}
