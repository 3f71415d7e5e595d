/*
 * Implements the Cache interface on top of a BaseCache built by CacheBuilder. Every operation
 * catches any exception, logs its message and carries on, so a failed put is silent and a failed
 * get returns null. One constructor builds a disk-and-memory cache with an expiry time and the
 * object converter. The other builds a disk-only cache whose converter depends on a flag.
 */
package app.cache3;

import android.text.TextUtils;

import com.nearme.common.util.FileUtil;
import com.nearme.platform.cache.CacheBuilder;

import java.io.File;

import app.cache.converter.BinaryCacheConverter;
import app.cache.converter.CacheConverter;
import app.cache.converter.ObjectCacheConverter;
import app.cache2.BaseCache;
import logging.Logger;

/**
 * 实现
 */
public class CacheImpl implements Cache {
    private BaseCache cache;

    /**
     * Setting the memory count to Integer.MAX_VALUE means the entry count does not limit the
     * memory tier, which leaves maxSize as the bound.
     */
    public CacheImpl(String filePath, int expireTime, long maxSize) {
        CacheBuilder.Builder builder = CacheBuilder.withDiskAndMemory()
                .setConverter(new ObjectCacheConverter()) // 默认转换器，返回一个对象
                .setExpireTime(expireTime) // 缓存过期时间
                .setMaxSize(maxSize)
                .setMemoryCount(Integer.MAX_VALUE); //内存缓存最大数量
        // A directory is set only when the path is non-empty and FileUtil.checkDir accepts it;
        // otherwise no directory is given to the builder.
        if( !TextUtils.isEmpty(filePath) && FileUtil.checkDir(filePath)){
            builder.setDiskDirectory(new File(filePath));
        }
        cache = builder.build();
    }

    /**
     * 保存缓存
     *
     * @param key 缓存key 不能为空
     * @param value 缓存内容
     * @param priority 缓存等级
     * @param <K> key类型,必须与你之前的key类型一致
     */
    @Override
    public <K> void putWithPriority(K key, K value, int priority) {
        // Because the exception is swallowed, callers cannot tell a failed put from a successful
        // one.
        try {
            cache.putWithPriority(key,value,priority);
        }catch (Exception e){
            Logger.d("cache put",e.getMessage());
        }
    }

    public BaseCache getCache() {
        return cache;
    }


    /**
     * 获取缓存
     *
     * @param key 缓存key 不能为空
     * @param <K> key类型,必须与你之前的key类型一致
     * @param <V> value类型,必须与你之前存入的值类型一致 否则取出会报错
     * @return 缓存内容
     */
    @Override
    public <K, V> V get(K key) {
        try {
            // A null result means either a miss or an exception thrown inside the cache.
            return cache.get(key);
        }catch (Exception e){
            Logger.d("cache get",e.getMessage());
        }
        return null;
    }

    /**
     * 存入缓存
     *
     * @param key 缓存key
     * @param value 缓存内容
     * @param <K> key类型
     * @param <V> 内容类型 请保证与你想取出的对象类型一致
     */
    @Override
    public <K, V> void put(K key, V value) {
        try {
            cache.put(key,value);
        }catch (Exception e){
            Logger.d("cache put",e.getMessage());
        }
    }

    public CacheImpl(String filePath, long maxSize, boolean isobj) {
        CacheConverter converter = null;
        // A true flag selects BinaryCacheConverter and false selects ObjectCacheConverter; this
        // disk-only build sets no expire time.
        if(isobj){
            converter = new BinaryCacheConverter();
        }else{
            converter = new ObjectCacheConverter();
        }
        CacheBuilder.Builder builder = CacheBuilder.withDisk()
                .setConverter(converter)
                .setMemoryCount(Integer.MAX_VALUE) //内存缓存最大数量
                .setMaxSize(maxSize);
        if( !TextUtils.isEmpty(filePath) && FileUtil.checkDir(filePath)){
            builder.setDiskDirectory(new File(filePath));
        }
        cache = builder.build();
    }
}
