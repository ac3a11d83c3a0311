/*
 * Stand-in for the push SDK's networking library (anet.channel) log helper: a small replacement
 * written from this app's calls (anet/channel/c/i.java).
 */
package anet.channel.util;

import android.util.Log;

public class a {
    /** Error log: tag, message, session seq, then key/value pairs written one after the other. */
    public static void d(String tag, String msg, String seq, Object... kv) {
        StringBuilder sb = new StringBuilder();
        if (seq != null) {
            sb.append('[').append(seq).append("] ");
        }
        sb.append(msg);
        if (kv != null) {
            for (Object o : kv) {
                sb.append(' ').append(o);
            }
        }
        Log.e(tag, sb.toString());
    }
}
