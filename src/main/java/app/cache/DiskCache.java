/*
 * Each key maps to a file named by the lowercase hex MD5 of its UTF-8 form, holding an 8-byte
 * expire time, a 4-byte length and then the data. Reads drop expired or unreadable files and
 * refresh the modified time of the files they return, so trimToSize, which deletes the
 * oldest-modified files first, removes the least recently used ones. Public methods are
 * synchronized on the instance, and nothing is read or written until applyConfig has set a
 * directory.
 */
package app.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

import app.cache.config.CacheConfig;
import app.cache.entry.CacheEntry;
import app.cache2.BaseCache;
import app.cache2.CacheCodec;

/**
 * Cache layer on disk: one file a key in the configured directory (expire time, then the bytes).
 * Past the configured size the least recently used files are deleted. Without a directory
 * nothing is stored.
 */
public class DiskCache extends BaseCache {
    /**
     * Null until applyConfig supplies one; while null, readEntry returns null, putEntry returns
     * early and files() is empty.
     */
    private File directory;

    /**
     * Zero or less means putEntry never trims.
     */
    private long maxSize;

    public DiskCache(CacheCodec codec) {
        super(codec);
    }

    @Override
    public synchronized void applyConfig(CacheConfig config) {
        super.applyConfig(config);
        maxSize = config.getMaxSize();
        directory = config.getDiskDirectory();
        if (directory != null) {
            directory.mkdirs();
        }
    }

    private File fileOf(String key) {
        try {
            // The 16-byte digest becomes a 32-character name, two hex digits a byte, so a byte
            // 0x0a is written as "0a".
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(directory, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private File[] files() {
        // listFiles gives null when the path is not a readable directory; that becomes an empty
        // array.
        File[] files = directory == null ? null : directory.listFiles();
        return files == null ? new File[0] : files;
    }

    @Override
    public synchronized long size() {
        long size = 0;
        for (File file : files()) {
            // File lengths include the 12-byte header, so an entry of 100 data bytes counts as
            // 112.
            size += file.length();
        }
        return size;
    }

    @Override
    public synchronized void trimToSize(long newSize) {
        File[] files = files();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // Example: files of 40, 30 and 50 bytes, oldest first, with newSize 60: the size of 120
        // drops to 80 and then 50, and the loop stops before the 50-byte file.
        long size = size();
        for (File file : files) {
            if (size <= newSize) {
                break;
            }
            size -= file.length();
            file.delete();
        }
    }

    @Override
    public synchronized void clear() {
        beforeClear();
        for (File file : files()) {
            file.delete();
        }
        afterClear();
    }

    @Override
    public void onReset() {
    }

    @Override
    public synchronized CacheEntry readEntry(String key) {
        if (directory == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        CacheEntry entry;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The read order matches putEntry: expire time, length, then exactly that many bytes.
            long expireAt = in.readLong();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            entry = new CacheEntry(data, expireAt);
        } catch (IOException e) {
            // A short or unreadable file is deleted and counts as a miss.
            file.delete();
            return null;
        }
        if (entry.isExpired()) {
            file.delete();
            return null;
        }
        // Touching the file moves it to the back of trimToSize's deletion order.
        file.setLastModified(System.currentTimeMillis());
        return entry;
    }

    @Override
    protected boolean isCached(String key) {
        // The whole file is read and decoded, and an expired file is deleted as a side effect.
        return readEntry(key) != null;
    }

    @Override
    public synchronized void putEntry(String key, CacheEntry value) {
        if (directory == null) {
            return;
        }
        File file = fileOf(key);
        // FileOutputStream truncates an existing file, so a second put for a key replaces the
        // first.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(value.getExpireAt());
            out.writeInt(value.getSize());
            out.write(value.getData());
        } catch (IOException e) {
            file.delete();
            return;
        }
        // Trimming runs after each write, once the directory's total exceeds maxSize.
        if (maxSize > 0 && size() > maxSize) {
            trimToSize(maxSize);
        }
    }
}
