/*
 * Decides, from the category and event id, whether StatManager skips an event; true means filtered
 * out.
 */
package com.jalrovik.stat;

public interface SampleController {
    boolean isFiltered(String category, String eventId);
}
