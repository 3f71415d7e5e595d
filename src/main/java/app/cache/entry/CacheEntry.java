package app.cache.entry;

/**
 * One cached value in stored form: its bytes and the time after which it is stale (0 for never).
 */
public class CacheEntry {
    private final byte[] data;
    private long expireAt;

    public CacheEntry(byte[] data) {
        this(data, 0);
    }

    public CacheEntry(byte[] data, long expireAt) {
        this.data = data;
        this.expireAt = expireAt;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return data == null ? 0 : data.length;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public boolean isExpired() {
        return expireAt > 0 && System.currentTimeMillis() > expireAt;
    }
}
