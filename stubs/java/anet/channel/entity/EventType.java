/*
 * Stand-in for the push SDK's networking library (anet.channel) EventType: a small replacement
 * written from this app's calls (anet/channel/c/i.java). Events a session records.
 */
package anet.channel.entity;

public enum EventType {
    /** A sent ping got no answer in time. */
    DATA_TIMEOUT
}
