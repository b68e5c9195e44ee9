package com.brariren.sim.framework.cache.reatelimit;

import java.io.IOException;

/**
 * Supplies a default value for a key, and may throw IOException.
 */
public interface FallbackPolicy {
    /**
     * 根据 {@code key} 指定降级策略
     *
     * @param key key
     * @return {@code key} 的默认值
     * @throws IOException ioe
     */
    Object fallback(String key) throws IOException;
}
