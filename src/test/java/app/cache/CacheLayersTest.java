/*
 * Exercises the cache layers against real temporary folders. The disk cache must keep values
 * across instances on the same folder, drop expired entries and evict the least recently used
 * files when over its size limit. The soft LRU cache must trim its least recently used entries and
 * treat expired ones as absent.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import app.cache.config.CacheConfig;
import app.cache.converter.BinaryCacheConverter;
import app.cache.converter.ObjectCacheConverter;
import app.cache.entry.CacheEntry;
import app.cache.reference.SoftLruCache;

public class CacheLayersTest {

    /**
     * Builds a configured disk cache with ObjectCacheConverter; these tests pass 0 for both
     * maxSize and expireTime.
     */
    private static DiskCache diskCache(File dir, long maxSize, long expireTime) {
        CacheConfig config = new CacheConfig();
        config.setDiskDirectory(dir);
        config.setMaxSize(maxSize);
        config.setExpireTime(expireTime);
        DiskCache cache = new DiskCache(new ObjectCacheConverter());
        cache.configure(config);
        return cache;
    }

    @Test
    public void diskCacheKeepsValuesAcrossInstancesAndDropsExpiredOnes() throws Exception {
        File dir = Files.createTempDirectory("disk-cache").toFile();
        // One instance writes and a fresh one reads, so the value must come from disk.
        diskCache(dir, 0, 0).put("host", "10.0.0.1");
        assertEquals("10.0.0.1", diskCache(dir, 0, 0).get("host"));

        DiskCache cache = diskCache(dir, 0, 0);
        // An expiry one millisecond in the past makes the entry stale before it is read.
        cache.putEntry("old", new CacheEntry(new byte[]{1}, System.currentTimeMillis() - 1));
        assertNull(cache.readEntry("old"));
        // Only one file remains in the folder, so the expired entry leaves no file behind.
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void diskCacheOverMaxSizeDeletesLeastRecentlyUsedFirst() throws Exception {
        File dir = Files.createTempDirectory("disk-cache").toFile();
        DiskCache cache = new DiskCache(new BinaryCacheConverter());
        CacheConfig config = new CacheConfig();
        config.setDiskDirectory(dir);
        config.setMaxSize(70);
        cache.configure(config);
        cache.put("a", new byte[20]);
        // File times are set by hand so recency does not depend on clock resolution: a gets 1000
        // and b gets 2000.
        dir.listFiles()[0].setLastModified(1000);
        cache.put("b", new byte[20]);
        for (File file : dir.listFiles()) {
            if (file.lastModified() != 1000) {
                file.setLastModified(2000);
            }
        }
        // This read must mark a as recently used, so that adding c evicts b even though a's file
        // time is older.
        assertArrayEquals(new byte[20], (byte[]) cache.get("a"));
        cache.put("c", new byte[20]);

        assertNull(cache.get("b"));
        assertArrayEquals(new byte[20], (byte[]) cache.get("a"));
        assertArrayEquals(new byte[20], (byte[]) cache.get("c"));
        assertTrue(cache.size() <= 70);
    }

    @Test
    public void softLruCacheTrimsLeastRecentlyUsedAndHonoursExpiry() {
        // Size limit 1000; the three 100-byte entries below bring the size to 300.
        SoftLruCache cache = new SoftLruCache(new BinaryCacheConverter(), 1000);
        cache.putEntry("a", new CacheEntry(new byte[100]));
        cache.putEntry("b", new CacheEntry(new byte[100]));
        cache.putEntry("c", new CacheEntry(new byte[100]));
        // This access to a leaves b as the least recently used entry, which the trim below relies
        // on.
        assertTrue(cache.contains("a"));
        assertEquals(300, cache.size());

        // Trimming to 250 removes one 100-byte entry, b, which leaves 200.
        cache.trimToSize(250);
        assertFalse(cache.isCached("b"));
        assertTrue(cache.isCached("a"));
        assertEquals(200, cache.size());

        // An entry stored with an expiry already past reads as not cached.
        cache.putEntry("gone", new CacheEntry(new byte[10], System.currentTimeMillis() - 1));
        assertFalse(cache.isCached("gone"));
    }
}
