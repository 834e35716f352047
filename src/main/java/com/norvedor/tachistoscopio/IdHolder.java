/*
 * Keeps one process-wide list id as a string in static state.
 */
package com.norvedor.tachistoscopio;

public class IdHolder {

    private static String listId;

    public static void setId(String cosa) {
        listId = cosa;
    }

    public static String getId() {
        return listId;
    }

}
