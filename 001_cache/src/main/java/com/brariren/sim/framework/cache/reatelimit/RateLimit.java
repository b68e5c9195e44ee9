package com.brariren.sim.framework.cache.reatelimit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 限流: {@code period} 秒内同一 key 最多调用 {@code limit} 次, 超出时返回 {@code fallback} 的值
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RateLimit {

    /** {@link KeyPolicy#getName()} */
    String keyPolicy();

    long limit();

    long period() default 1;

    Class<? extends FallbackPolicy> fallback();
}
