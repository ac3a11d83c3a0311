package anet.channel.c;

import anet.channel.entity.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The push network session's ping timeout (i). */
@RunWith(RobolectricTestRunner.class)
public class PingTimeoutTest {

    @Test
    public void unansweredPingTimesOutAndClosesAnsweredOneStaysOpen() throws Exception {
        a silent = new a("session-1", 50);
        silent.ping();
        long end = System.currentTimeMillis() + 5000;
        while (!silent.isClosed() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(silent.isClosed());
        assertEquals(Collections.singletonList(EventType.DATA_TIMEOUT), silent.getEvents());
        assertEquals("ping time out", silent.getStatistic().d);

        // The timeout comes after the answer: nothing happens.
        a answered = new a("session-2", 60000);
        answered.ping();
        answered.onDataReceived();
        new i(answered).run();
        assertFalse(answered.isClosed());
        assertTrue(answered.getEvents().isEmpty());
        assertNull(answered.getStatistic().d);
    }
}
