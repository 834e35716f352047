package io.presage.data;

import java.util.ArrayList;

/**
 * Stand-in for the Presage ad service's event payload, which is not rebuilt here: it keeps the
 * values it is given.
 */
public class Payload {

    private final ArrayList values;

    public Payload(ArrayList values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
