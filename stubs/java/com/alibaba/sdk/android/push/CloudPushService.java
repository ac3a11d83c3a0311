/*
 * Stand-in for the Alibaba Cloud push SDK's CloudPushService: a small replacement written from this
 * app's calls. No push network: a device id for this install and clearing of the app's notifications.
 */
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    /** The id of this device for the push service; never null. */
    String getDeviceId();

    /** Removes the notifications this app shows. */
    void clearNotifications();
}
