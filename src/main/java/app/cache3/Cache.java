package app.cache3;

/**
 * 缓存接口
 */
public interface Cache {
    /**
     * 保存分级缓存对象
     * @param key 缓存key 不能为空
     * @param value 缓存内容
     * @param priority 缓存等级
     * @param <K> key类型 必须与你之前的key类型一致
     */
    <K> void putWithPriority(K key, K value, int priority);

    /**
     * 获取一个缓存
     * @param key 缓存key 不能为空
     * @param <K> key类型 必须与你之前的key类型一致
     * @param <V> value类型 必须与你之前存入的值类型一致 否则取出会报错
     * @return 缓存对象
     */
    <K, V> V get(K key);

    /**
     * 存入一个缓存
     * @param key 缓存key 不能为空
     * @param value 缓存内容
     * @param <K> key类型
     * @param <V> 内容类型 请保证与你想取出的对象类型一致
     */
    <K, V> void put(K key, V value);
}
