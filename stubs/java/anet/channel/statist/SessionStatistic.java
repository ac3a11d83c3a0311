/*
 * Stand-in for the push SDK's networking library (anet.channel) session statistics record: a small
 * replacement written from this app's calls (anet/channel/c/i.java).
 */
package anet.channel.statist;

public class SessionStatistic {
    /** Why the session was closed (null while it is open). */
    public volatile String d;
}
