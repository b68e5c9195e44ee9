package com.brariren.sim.framework.cache.reatelimit;

import org.aspectj.lang.JoinPoint;

/**
 * 维护 key 的接口
 *
 */
public interface KeyPolicy {

    /**
     * 获取限流 key
     *
     * @param joinPoint joinPoint
     * @return key
     */
    String getKey(JoinPoint joinPoint);

    /**
     * 插件注册唯一的插件名
     *
     * @return name
     */
    String getName();
}
