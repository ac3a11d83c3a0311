/*
 * Stand-in for MobileIMSDK's client ConfigEntity: a small replacement written from this app's calls.
 * Where the IM client sends its UDP datagrams; the application sets these before logging in.
 */
package net.openmob.mobileimsdk.android.conf;

public class ConfigEntity {
    /** Application key of the IM service; sent with the login packet. */
    public static String appKey = null;
    /** Host name or address of the IM server. */
    public static String serverIP = "127.0.0.1";
    /** UDP port of the IM server. */
    public static int serverUDPPort = 7901;
}
