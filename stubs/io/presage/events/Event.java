package io.presage.events;

import io.presage.data.Payload;

/**
 * Stand-in for the Presage ad service's event, which is not rebuilt here: a name, a type and a
 * payload.
 */
public class Event {

    private final String name;
    private final String type;
    private final Payload payload;

    Event(String name, String type, Payload payload) {
        this.name = name;
        this.type = type;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + ":" + type + payload;
    }
}
