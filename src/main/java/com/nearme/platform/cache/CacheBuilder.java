package com.nearme.platform.cache;

import java.io.File;

import app.cache.DiskCache;
import app.cache.LayeredCache;
import app.cache.reference.SoftLruCache;
import app.cache2.BaseCache;
import app.cache2.CacheCodec;

import app.cache.config.CacheConfig;

/**
 * 用来生成{@link Cache}的Builder实现。
 * <p/>
 * 提供了配置{@link Cache}的具体属性，通过{@link #withDiskAndMemory()}和{@link #withDisk()}来使用不同的缓存策略。
 *
 */
public final class CacheBuilder {

    /**
     * 使用Disk+Memory实现的Cache。
     *
     * @return Builder
     */
    public static Builder withDiskAndMemory() {
        return new Builder(Type.DISK_WITH_MEMORY);
    }

    /**
     * 使用Disk方式实现的Cache。
     *
     * @return Builder
     */
    public static Builder withDisk() {
        return new Builder(Type.DISK);
    }

    /**
     * Cache的具体构建器。
     */
    public static class Builder {

        /**
         * The constructor's type replaces the field default below, because field initializers run
         * before the constructor body.
         */
        public Builder(Type type) {
            this.type = type;
        }

        private Type type = Type.DISK_WITH_MEMORY;

        private CacheConfig config = new CacheConfig();

        /**
         * Stays null until setConverter is called.
         */
        private BaseCache cache = null;

        /**
         * 生成Cache实现的实例
         *
         * @return Cache
         */
        public BaseCache build() {
            // setConverter must be called before build, or cache is null here. The config is
            // applied only now, so setters may be called before or after setConverter.
            cache.configure(config);
            cache.flush();
            return cache;
        }

        /**
         * 缓存的内存数量，使用它的前提必须满足使用的Type，此属性仅为{@link com.nearme.platform.cache.CacheBuilder.Type#DISK_WITH_MEMORY}
         * 和{@link com.nearme.platform.cache.CacheBuilder.Type#MEMORY}的时候起作用，通常情况下此属性会与Disk的个数相等。
         * <p/>
         * 此过程可以适当的提升命中率。
         *
         * @param count 内存缓存元素的个数
         * @return Special builder for LayeredCache.
         */
        public Builder setMemoryCount(int count) {
            config.setMemoryCount(count);
            return this;
        }

        /**
         * 缓存的磁盘容量大小，单位字节，必须设置此属性为大于0，否则无效。
         * <p/>
         * 通常在超过其容量大小之后。会按一定规则来删除缓存项。
         * 通常为 {@link DiskCache} 提供配置属性
         *
         * @param maxSize 最大容量 单位字节
         * @return Special builder for DiskCache.
         */
        public Builder setMaxSize(long maxSize) {
            config.setMaxSize(maxSize);
            return this;
        }

        /**
         * 设置缓存的过期时间。
         * <p/>
         * 如果设置之后，缓存起来的值超过了过期时间，则会被删除掉。此项目除去超过磁盘容量大小的清理方式之外，另一种清理方式。
         * 如果小于等于0，则无过期时间
         *
         * @param expireTime 设置过期时长 单位毫秒
         * @return Special builder for DiskCache.
         */
        public Builder setExpireTime(long expireTime) {
            config.setExpireTime(expireTime);
            return this;
        }

        /**
         * 文件存储的路径，必须设置此属性值，否则无法使用Disk方式的存储
         * 通常为 {@link DiskCache} 提供配置属性
         *
         * @param directory directory 目录
         * @return Special builder for DiskCache.
         */
        public Builder setDiskDirectory(File directory) {
            config.setDiskDirectory(directory);
            return this;
        }

        /**
         * 数据与存储类型之间的转换器。
         * <p/>
         * 根据Type创建对应的Cache实现。
         *
         * @param convert convert info map
         * @return Cache Builder
         */
        public Builder setConverter(CacheCodec<?, ?> convert) {
            // Picks the Cache implementation from the type fixed at construction. Calling this
            // again replaces the earlier instance, and an unmatched type leaves cache null.
            switch (type) {
                case DISK_WITH_MEMORY:
                    cache = new LayeredCache(convert);
                    break;
                case MEMORY:
                    cache = new SoftLruCache(convert);
                    break;
                case DISK:
                    cache = new DiskCache(convert);
                    break;
            }
            return this;
        }

    }

    /**
     * 使用的Cache方式的类别。通常用来进行Cache类型的创建，使用一定的策略。
     */
    public enum Type {
        /**
         * 仅使用磁盘
         */
        DISK,
        /**
         * 仅使用内存
         */
        MEMORY,
        /**
         * 使用磁盘和内存的组合。如果使用的话，Memory的容量情况需要自行配置
         */
        DISK_WITH_MEMORY
    }

}
