package app.cache.config;

import java.io.File;

/**
 * Settings that CacheBuilder collects and hands to a cache through configure. A size or expire
 * time of zero or less means no limit; without a directory no disk storage is used.
 */
public class CacheConfig {
    private int memoryCount;
    private long maxSize;
    private long expireTime;
    private File diskDirectory;

    public int getMemoryCount() {
        return memoryCount;
    }

    public void setMemoryCount(int memoryCount) {
        this.memoryCount = memoryCount;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public File getDiskDirectory() {
        return diskDirectory;
    }

    public void setDiskDirectory(File diskDirectory) {
        this.diskDirectory = diskDirectory;
    }
}
