package io.presage.events;

import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the Presage ad service's event sender, which is not rebuilt here: there is no
 * server, so a flush writes the events sent since the last flush to the log, as one batch.
 */
public class EventSender {

    private static final String TAG = "EventSender";

    private final ArrayList<Event> batch = new ArrayList<>();

    public void send(Event event) {
        batch.add(event);
    }

    public void flush() {
        Log.i(TAG, "flush " + batch);
        batch.clear();
    }
}
