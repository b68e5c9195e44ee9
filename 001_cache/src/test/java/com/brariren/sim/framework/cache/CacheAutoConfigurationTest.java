/*
 * Tests MemoryCache directly for plain values, hashes, counters and publishing. A Spring context
 * runner checks property binding and the rate-limit aspect end to end. App is the auto-configured
 * context and also acts as both key policy and fallback, and Service has the annotated method that
 * the aspect intercepts.
 */
package com.brariren.sim.framework.cache;

import com.brariren.sim.framework.cache.cache.MemoryCache;
import com.brariren.sim.framework.cache.cache.SimCache;
import com.brariren.sim.framework.cache.cache.Subscriber;
import com.brariren.sim.framework.cache.config.MemoryCacheProperties;
import com.brariren.sim.framework.cache.exception.NoSimCacheBeanConfiguredException;
import com.brariren.sim.framework.cache.reatelimit.FallbackPolicy;
import com.brariren.sim.framework.cache.reatelimit.KeyPolicy;
import com.brariren.sim.framework.cache.reatelimit.RateLimit;
import org.aspectj.lang.JoinPoint;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import java.util.concurrent.TimeUnit;

import static org.assertj.core.api.Assertions.*;
import static org.mockito.Mockito.*;

class CacheAutoConfigurationTest {

    /**
     * Keys come from the first argument, so call("a") counts under user:a, and a rejected call
     * returns the fallback text with that key.
     */
    @EnableAutoConfiguration
    static class App implements KeyPolicy, FallbackPolicy {
        @Override
        public String getKey(JoinPoint joinPoint) {
            return "user:" + joinPoint.getArgs()[0];
        }

        @Override
        public String getName() {
            return "argument";
        }

        @Override
        public Object fallback(String key) {
            return "limited " + key;
        }
    }

    public static class Service {
        /**
         * A limit of 1 with the default one-second period lets one call per user through each
         * second.
         */
        @RateLimit(keyPolicy = "argument", limit = 1, fallback = App.class)
        public Object call(String user) {
            return "ran " + user;
        }
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(App.class).withBean(Service.class);

    /**
     * Built with default properties; by default JUnit creates a new test instance for each test
     * method, so each test gets a fresh cache.
     */
    private final SimCache cache = new MemoryCache(new MemoryCacheProperties());

    @Test
    void keyValueWithExpiry() throws InterruptedException {
        cache.set("a", "1");
        cache.set("b", 2, 100, TimeUnit.MILLISECONDS);
        assertThat((String) cache.get("a")).isEqualTo("1");
        assertThat(cache.ttl("a")).isEqualTo(-1L);
        // Sleeping past the 100 ms expiry makes b read as absent, and its ttl reports -2.
        Thread.sleep(150);
        assertThat((Object) cache.get("b")).isNull();
        assertThat(cache.ttl("b")).isEqualTo(-2L);
        assertThat(cache.del("a")).isTrue();
        // The second delete finds nothing, so it returns false.
        assertThat(cache.del("a")).isFalse();
    }

    @Test
    void hash() {
        cache.hset("h", "x", "1");
        assertThat((String) cache.hget("h", "x")).isEqualTo("1");
        assertThat(cache.hdel("h", "x")).isEqualTo(1L);
    }

    @Test
    void countersKeepExpiry() {
        cache.set("t", 1L, 10, TimeUnit.SECONDS);
        assertThat(cache.inc("t", 2)).isEqualTo(3L);
        // The expiry set with the value survives the increment, and ttl rounds the remainder, just
        // under 10 seconds, to 10.
        assertThat(cache.ttl("t")).isEqualTo(10L);
        assertThat(cache.hinc("h", "n", 4)).isEqualTo(4L);
        assertThat(cache.hinc("h", "n", -1)).isEqualTo(3L);
    }

    @Test
    void publishReachesSubscribersOfTheTopicOnly() {
        Subscriber news = mock(Subscriber.class);
        Subscriber other = mock(Subscriber.class);
        when(news.getTopic()).thenReturn("news");
        cache.subscribe(news);
        cache.subscribe(other);
        cache.publish("news", 42);
        verify(news).handleMessage("42");
        // The second mock's topic is Mockito's default null, which never equals the published
        // topic.
        verify(other, never()).handleMessage(any());
    }

    @Test
    void settingsConfigureTheCacheBean() {
        runner.withPropertyValues("spring.cache.memory.capacity=16", "spring.cache.memory.clean-threshold=0")
                .run(context -> {
                    // A clean-threshold of 0 binds unchanged rather than being replaced by a
                    // default.
                    assertThat(context.getBean(MemoryCacheProperties.class).getCleanThreshold()).isZero();
                    assertThat(context.getBean(SimCache.class)).isInstanceOf(MemoryCache.class);
                });
    }

    @Test
    void callsPastTheLimitGetTheFallbackUntilTheWindowEnds() {
        runner.run(context -> {
            Service service = context.getBean(Service.class);
            assertThat(service.call("a")).isEqualTo("ran a");
            assertThat(service.call("a")).isEqualTo("limited user:a");
            assertThat(service.call("b")).isEqualTo("ran b");
            // Waiting longer than the one-second window lets user:a expire, so its count restarts
            // at 1 and the call runs.
            Thread.sleep(1100);
            assertThat(service.call("a")).isEqualTo("ran a");
        });
    }

    @Test
    void withoutSimCacheCallsFail() {
        // Expects that excluding this entry leaves no SimCache bean, so the aspect throws on the
        // first annotated call.
        runner.withPropertyValues("spring.autoconfigure.exclude=com.brariren.sim.framework.cache.cache.MemoryCache")
                .run(context -> assertThatThrownBy(() -> context.getBean(Service.class).call("a"))
                        .isInstanceOf(NoSimCacheBeanConfiguredException.class));
    }
}
