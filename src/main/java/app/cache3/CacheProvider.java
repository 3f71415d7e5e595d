package app.cache3;

/**
 * 缓存接口
 */
public interface CacheProvider {
    /**
     * 获取缓存,假如没有则会自动创建
     * @param catgory 缓存的key,根据不同业务分配不同key
     * @return 返回一个缓存对象
     */
    Cache getCache(String catgory);
}
