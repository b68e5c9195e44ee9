package com.brariren.sim.framework.cache.exception;

/**
 * <pre>
 * 缺省 SimCache Bean 异常, 未配置时抛出
 * </pre>
 */
public class NoSimCacheBeanConfiguredException extends RuntimeException {
}
