/*
 * Declares clear, refresh, and a get/set pair for one long timestamp.
 */
package app.cache2;

public interface CacheStore {
    void clear();

    long getTimestamp();

    void refresh();

    void setTimestamp(long timestamp);
}
