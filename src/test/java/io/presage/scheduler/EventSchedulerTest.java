/*
 * Tests that EventScheduler holds queued events and flushes them together, reading each flush back
 * from the log line that the EventSender stub writes under its tag. Robolectric's ShadowLog keeps
 * those lines, and each test polls until one appears before it checks the text.
 */
package io.presage.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.presage.data.Payload;
import io.presage.events.EventFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSchedulerTest {

    /**
     * Each entry is one flush message, "flush " plus the batch's list text, such as "flush
     * [open:intent[], click:intent[]]".
     */
    private static List<String> flushes() {
        List<String> flushes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventSender")) {
            flushes.add(item.msg);
        }
        return flushes;
    }

    private static void awaitFlush(long start) throws InterruptedException {
        // Polls every 10 ms for at most 5 seconds; on timeout it just returns, so the assertions
        // after it fail.
        while (flushes().isEmpty() && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(10);
        }
    }

    @Test
    public void eventsGoAsOneBatchAfter150msAndLaterOnesAreDropped() throws Exception {
        EventScheduler scheduler = new EventScheduler();
        long start = System.currentTimeMillis();
        scheduler.enqueue(EventFactory.create("open", "intent", new Payload(new ArrayList())));
        scheduler.enqueue(EventFactory.create("click", "intent", new Payload(new ArrayList())));

        awaitFlush(start);
        // The first flush must come at least 150 ms after the first enqueue.
        assertTrue(System.currentTimeMillis() - start >= 150);
        assertEquals(List.of("flush [open:intent[], click:intent[]]"), flushes());

        scheduler.enqueue(EventFactory.create("late", "intent", new Payload(new ArrayList())));
        // No second flush may appear within 400 ms after the late event.
        Thread.sleep(400);
        assertEquals(1, flushes().size());
    }

    @Test
    public void aCloseWithoutHomeIsPrecededByAHomeIntent() throws Exception {
        new EventScheduler().enqueue(EventFactory.create("close", "intent", new Payload(new ArrayList())));
        awaitFlush(System.currentTimeMillis());
        // The scheduler is expected to put a home intent before a close that had no home before
        // it.
        assertEquals(List.of("flush [home:intent[], close:intent[]]"), flushes());
    }
}
