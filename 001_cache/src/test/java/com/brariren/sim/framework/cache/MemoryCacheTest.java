package com.brariren.sim.framework.cache;

import com.brariren.sim.framework.cache.cache.MemoryCache;
import com.brariren.sim.framework.cache.cache.SimCache;
import com.brariren.sim.framework.cache.cache.Subscriber;
import com.brariren.sim.framework.cache.config.MemoryCacheProperties;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import java.util.concurrent.TimeUnit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.*;

class MemoryCacheTest {

    @EnableAutoConfiguration
    static class App {
    }

    private final SimCache cache = new MemoryCache(new MemoryCacheProperties());

    @Test
    void keyValueWithExpiry() throws InterruptedException {
        cache.set("a", "1");
        cache.set("b", 2, 100, TimeUnit.MILLISECONDS);
        assertThat((String) cache.get("a")).isEqualTo("1");
        assertThat(cache.ttl("a")).isEqualTo(-1L);
        assertThat(cache.ttl("none")).isEqualTo(-2L);
        Thread.sleep(150);
        assertThat((Object) cache.get("b")).isNull();
        assertThat(cache.ttl("b")).isEqualTo(-2L);
        assertThat(cache.del("a")).isTrue();
        assertThat(cache.del("a")).isFalse();
    }

    @Test
    void hash() {
        cache.hset("h", "x", "1");
        assertThat((String) cache.hget("h", "x")).isEqualTo("1");
        assertThat((Object) cache.hget("none", "x")).isNull();
        assertThat(cache.hdel("h", "x")).isEqualTo(1L);
        assertThat(cache.hdel("h", "x")).isEqualTo(0L);
        assertThat((Object) cache.hget("h", "x")).isNull();
    }

    @Test
    void countersKeepExpiry() {
        cache.set("t", 1L, 10, TimeUnit.SECONDS);
        assertThat(cache.inc("t", 2)).isEqualTo(3L);
        assertThat(cache.ttl("t")).isEqualTo(10L);
        assertThat(cache.hinc("h", "n", 4)).isEqualTo(4L);
        assertThat(cache.hinc("h", "n", -1)).isEqualTo(3L);
    }

    @Test
    void publishReachesSubscribersOfTheTopicOnly() {
        Subscriber news = mock(Subscriber.class);
        Subscriber other = mock(Subscriber.class);
        when(news.getTopic()).thenReturn("news");
        when(other.getTopic()).thenReturn("other");
        cache.subscribe(news);
        cache.subscribe(other);
        cache.publish("news", 42);
        verify(news).handleMessage("42");
        verify(other, never()).handleMessage(any());
    }

    @Test
    void settingsConfigureTheCacheBean() {
        new ApplicationContextRunner().withUserConfiguration(App.class)
                .withPropertyValues("spring.cache.memory.capacity=16", "spring.cache.memory.clean-threshold=0")
                .run(context -> {
                    assertThat(context.getBean(MemoryCacheProperties.class).getCleanThreshold()).isZero();
                    SimCache bean = context.getBean(SimCache.class);
                    assertThat(bean).isInstanceOf(MemoryCache.class);
                    bean.set("a", 1, 0, TimeUnit.SECONDS);
                    bean.set("b", 2);
                    assertThat((Integer) bean.get("b")).isEqualTo(2);
                });
    }
}
