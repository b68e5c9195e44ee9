/*
 * Keeps each value in a concurrent map as an entry with an absolute expiry in epoch milliseconds,
 * where a negative expiry means the entry never expires. Reads treat expired entries as absent but
 * leave them in the map. Writes go through write(), which removes expired entries once the map
 * grows past the clean threshold. Hash keys hold a nested concurrent map in the same key space.
 * Counters change inside compute or merge, so each key updates atomically, and publish hands
 * messages to matching in-process subscribers on the calling thread.
 */
package com.brariren.sim.framework.cache.cache;

import com.brariren.sim.framework.cache.config.MemoryCacheProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 基于内存的 {@link SimCache} 实现, 过期时间为 -1 的 key 永不过期
 */
public class MemoryCache implements SimCache {

    private record Entry(Object value, long expireAt) {
    }

    private final Map<String, Entry> store;
    /**
     * The sweep runs only when the entry count is strictly above this value, so with 0 every write
     * into a non-empty map sweeps.
     */
    private final int cleanThreshold;
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public MemoryCache(MemoryCacheProperties properties) {
        // The configured capacity only sets the map's initial size; it does not cap the number of
        // entries.
        store = new ConcurrentHashMap<>(properties.getCapacity());
        cleanThreshold = properties.getCleanThreshold();
    }

    private static boolean live(Entry entry) {
        return entry != null && (entry.expireAt() < 0 || System.currentTimeMillis() < entry.expireAt());
    }

    private Entry find(String key) {
        Entry entry = store.get(key);
        return live(entry) ? entry : null;
    }

    private Map<String, Entry> write() {
        if (store.size() > cleanThreshold) {
            store.values().removeIf(entry -> !live(entry));
        }
        return store;
    }

    private Map<String, Object> hash(String hashKey) {
        // An expired or missing hash key is replaced by a new map that never expires, while a live
        // one is kept so its fields survive.
        return (Map<String, Object>) write().compute(hashKey,
                (k, entry) -> live(entry) ? entry : new Entry(new ConcurrentHashMap<>(), -1)).value();
    }

    @Override
    public <T> T get(String key) {
        Entry entry = find(key);
        return entry == null ? null : (T) entry.value();
    }

    @Override
    public <T> T hget(String hashKey, String mapKey) {
        Map<String, Object> map = get(hashKey);
        return map == null ? null : (T) map.get(mapKey);
    }

    @Override
    public void set(String key, Object value) {
        write().put(key, new Entry(value, -1));
    }

    @Override
    public void set(String key, Object value, long timeout, TimeUnit unit) {
        write().put(key, new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout)));
    }

    @Override
    public void hset(String hashKey, String mapKey, Object mapValue) {
        hash(hashKey).put(mapKey, mapValue);
    }

    @Override
    public Boolean del(String key) {
        // Removing an entry that has already expired still returns false, because the removed
        // entry is checked for liveness.
        return live(store.remove(key));
    }

    @Override
    public Long hdel(String hashKey, String mapKey) {
        Map<String, Object> map = get(hashKey);
        return map != null && map.remove(mapKey) != null ? 1L : 0L;
    }

    @Override
    public void publish(String topic, Object message) {
        subscribers.stream().filter(subscriber -> topic.equals(subscriber.getTopic()))
                .forEach(subscriber -> subscriber.handleMessage(String.valueOf(message)));
    }

    @Override
    public void subscribe(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public Long inc(String key, long increment) {
        // A live counter keeps its expiry, so 1 expiring in 10 s, incremented by 2, becomes 3 with
        // the same deadline; a missing or expired key restarts at the increment with no expiry.
        return (Long) write().compute(key, (k, entry) -> live(entry)
                ? new Entry(((Number) entry.value()).longValue() + increment, entry.expireAt())
                : new Entry(increment, -1)).value();
    }

    @Override
    public Long hinc(String hashKey, String mapKey, long increment) {
        // merge stores the increment as is for a new field, so hinc by 4 and then by -1 yields 4
        // and then 3.
        return (Long) hash(hashKey).merge(mapKey, increment, (old, value) -> ((Number) old).longValue() + increment);
    }

    @Override
    public Long ttl(String key) {
        Entry entry = find(key);
        if (entry == null) {
            return -2L;
        }
        // Adding 500 before dividing rounds the remaining milliseconds to the nearest second, so
        // 9600 ms gives 10 and anything under 500 ms gives 0.
        return entry.expireAt() < 0 ? -1L : (entry.expireAt() - System.currentTimeMillis() + 500) / 1000;
    }
}
