/*
 * Takes the push channel object that the app's start leaves in PushServiceFactory's static channel
 * field. Waits up to 15 seconds for it to close on its own, then checks how it closed: exactly one
 * DATA_TIMEOUT event and "ping time out" as its statistic's d.
 */
package anet.channel.c;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import anet.channel.entity.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The push channel's ping timeout (i), on the session that the app's start opens and pings. */
@RunWith(RobolectricTestRunner.class)
public class PingTimeoutTest {

    @Test
    public void unansweredPingOfTheStartTimesOutAndCloses() throws Exception {
        // The field is private and static, so it is read by reflection with a null owner.
        Field field = PushServiceFactory.class.getDeclaredField("channel");
        field.setAccessible(true);
        a session = (a) field.get(null);
        // Polls every 10 ms until the channel closes or the 15000 ms deadline passes, whichever
        // comes first, so the assertion below tells a timeout apart from a close.
        long end = System.currentTimeMillis() + 15000;
        while (!session.isClosed() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(session.isClosed());
        // Comparing with a singleton list fails on a second event of any type, not only on a wrong
        // one.
        assertEquals(Collections.singletonList(EventType.DATA_TIMEOUT), session.getEvents());
        assertEquals("ping time out", session.getStatistic().d);
    }
}
