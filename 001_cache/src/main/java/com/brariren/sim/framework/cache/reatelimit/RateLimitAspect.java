/*
 * Counts calls per key in the SimCache and lets a call run while its count in the current window
 * is at most the annotation's limit. Past the limit it returns the fallback bean's result for that
 * key.
 */
package com.brariren.sim.framework.cache.reatelimit;

import com.brariren.sim.framework.cache.cache.SimCache;
import com.brariren.sim.framework.cache.exception.NoSimCacheBeanConfiguredException;
import lombok.RequiredArgsConstructor;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import java.util.concurrent.TimeUnit;

/**
 * 对被{@link RateLimit}修饰方法限流
 **/
@Aspect
@Component
@RequiredArgsConstructor
public class RateLimitAspect {

    private final ApplicationContext context;

    @Around("@annotation(rateLimit)")
    public Object around(ProceedingJoinPoint joinPoint, RateLimit rateLimit) throws Throwable {
        SimCache cache = context.getBeanProvider(SimCache.class).getIfAvailable();
        if (cache == null) {
            throw new NoSimCacheBeanConfiguredException();
        }
        // The key policy is found by matching its name to keyPolicy(), and if no name matches,
        // orElseThrow fails the call.
        String key = context.getBeansOfType(KeyPolicy.class).values().stream()
                .filter(policy -> policy.getName().equals(rateLimit.keyPolicy()))
                .findFirst().orElseThrow().getKey(joinPoint);
        Long count = cache.inc(key, 1);
        // Only a window's first call sets the period, so rejected calls raise the count without
        // extending the window; with limit 1 the second call sees 2 and gets the fallback.
        if (count == 1) {
            cache.set(key, count, rateLimit.period(), TimeUnit.SECONDS);
        }
        if (count <= rateLimit.limit()) {
            return joinPoint.proceed();
        }
        return context.getBean(rateLimit.fallback()).fallback(key);
    }
}
