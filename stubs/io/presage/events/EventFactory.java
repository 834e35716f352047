package io.presage.events;

import io.presage.data.Payload;

/**
 * Stand-in for the Presage ad service's event factory, which is not rebuilt here.
 */
public class EventFactory {

    public static void init() {
    }

    public static Event create(String name, String type, Payload payload) {
        return new Event(name, type, payload);
    }
}
