/*
 * Stand-in for the push SDK's networking library (anet.channel) session class: a small replacement
 * written from this app's calls (anet/channel/c/i.java, the ping-timeout task, which reads u, m, n
 * and calls a(EventType) and b()).
 * ping() (from PushServiceFactory.init) marks a ping as unanswered (u = true) and schedules i after
 * the ping timeout. No push server answers here, so i finds u still set, records DATA_TIMEOUT, sets
 * n.d = "ping time out" and closes the session with b().
 */
package anet.channel.c;

import anet.channel.entity.EventType;
import anet.channel.statist.SessionStatistic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class a {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "awcn-session-timer");
            t.setDaemon(true);
            return t;
        }
    });

    /** A ping was sent and not answered yet. */
    volatile boolean u;
    /** The session's seq (id). */
    final String m;
    /** The session's statistics record. */
    final SessionStatistic n = new SessionStatistic();

    private final long pingTimeoutMillis;
    private final List<EventType> events = new ArrayList<>();
    private volatile boolean closed;
    private ScheduledFuture<?> pingTimeout;

    public a(String seq, long pingTimeoutMillis) {
        this.m = seq;
        this.pingTimeoutMillis = pingTimeoutMillis;
    }

    /** Sends a ping: marks it unanswered and starts the timeout. */
    public synchronized void ping() {
        if (closed) {
            return;
        }
        u = true;
        pingTimeout = TIMER.schedule(new i(this), pingTimeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Records an event of the session. */
    void a(EventType type) {
        synchronized (events) {
            events.add(type);
        }
    }

    /** Closes the session. */
    synchronized void b() {
        closed = true;
        u = false;
        if (pingTimeout != null) {
            pingTimeout.cancel(false);
            pingTimeout = null;
        }
    }

    public List<EventType> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public SessionStatistic getStatistic() {
        return n;
    }
}
