package com.brariren.sim.framework.cache.cache;

import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 通用缓存接口, 支持 String 和 HashMap 两种KV结构
 * </pre>
 */
public interface SimCache {

    /**
     * 获取指定 {@code key} 的值
     *
     * @param key key
     * @return value
     */
    <T> T get(String key);

    /**
     * 获取指定 {@code hashKey} 的 {@code mapKey} 的值
     *
     * @param hashKey hashKey
     * @param mapKey  mapKey
     * @return mapValue
     */
    <T> T hget(String hashKey, String mapKey);

    /**
     * 设置 key-value
     *
     * @param key   key
     * @param value value
     */
    void set(String key, Object value);

    /**
     * 设置 key-value
     *
     * @param key     key
     * @param value   value
     * @param timeout 过期时间
     * @param unit    过期时间单位
     */
    void set(String key, Object value, long timeout, TimeUnit unit);

    /**
     * 设置 hashKey-mapKey-value
     *
     * @param hashKey  hashKey
     * @param mapKey   mapKey
     * @param mapValue mapValue
     */
    void hset(String hashKey, String mapKey, Object mapValue);

    /**
     * 删除指定key
     *
     * @param key key
     */
    Boolean del(String key);

    /**
     * 删除指定的hashKey-mapKey的KV元素
     *
     * @param hashKey hashKey
     * @param mapKey  mapKey
     */
    Long hdel(String hashKey, String mapKey);

    /**
     * 发布topic消息
     *
     * @param topic   topic
     * @param message message
     */
    void publish(String topic, Object message);

    /**
     * 订阅topic消息
     *
     * @param subscriber subscriber
     */
    void subscribe(Subscriber subscriber);

    /**
     * 给指定 {@code key} 的值增加指定单位的整数, 若不存在则添加
     *
     * @param key        key
     * @param increment  inc step
     * @return {@code key} 的新值
     */
    Long inc(String key, long increment);

    /**
     * 给指定 {@code hashKey} 的 {@code mapKey} 的值增加指定单位的整数, 若不存在则添加
     *
     * @param hashKey   hashKey
     * @param mapKey    mapKey
     * @param increment inc step
     * @return {@code mapKey} 的新值
     */
    Long hinc(String hashKey, String mapKey, long increment);

    /**
     * 获取指定 key 的剩余生存时间
     *
     * @param key key
     * @return ttl
     */
    Long ttl(String key);


}
