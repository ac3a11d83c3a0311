/*
 * Stand-in for MobileIMSDK's ChatBaseEvent: a small replacement written from this app's calls.
 * Login result and link-close notifications, delivered on the main thread.
 */
package net.openmob.mobileimsdk.android.event;

public interface ChatBaseEvent {
    /** The server's answer to a login packet: 0 = logged in, anything else = error code. */
    void onLoginMessage(int code);

    /** The UDP link failed while logged in; code is the client's error code. */
    void onLinkCloseMessage(int code);
}
