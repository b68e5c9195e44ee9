package com.brariren.sim.framework.cache;

import com.brariren.sim.framework.cache.cache.MemoryCache;
import com.brariren.sim.framework.cache.cache.SimCache;
import com.brariren.sim.framework.cache.cache.Subscriber;
import com.brariren.sim.framework.cache.config.MemoryCacheProperties;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.assertj.core.api.Assertions.assertThat;

class MemoryCacheTest {

    @EnableAutoConfiguration
    static class App {
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(App.class);

    private void withCache(Consumer<SimCache> test) {
        runner.run(context -> test.accept(context.getBean(SimCache.class)));
    }

    @Test
    void keyValueWithExpiry() {
        withCache(cache -> {
            cache.set("a", "1");
            cache.set("b", 2, 100, TimeUnit.MILLISECONDS);
            cache.set("c", 3, 10, TimeUnit.SECONDS);
            assertThat((String) cache.get("a")).isEqualTo("1");
            assertThat((Integer) cache.get("b")).isEqualTo(2);
            assertThat(cache.ttl("a")).isEqualTo(-1L);
            assertThat(cache.ttl("c")).isEqualTo(10L);
            assertThat(cache.ttl("none")).isEqualTo(-2L);
            sleep(150);
            assertThat((Object) cache.get("b")).isNull();
            assertThat(cache.ttl("b")).isEqualTo(-2L);
            assertThat(cache.del("a")).isTrue();
            assertThat(cache.del("a")).isFalse();
            assertThat((Object) cache.get("a")).isNull();
        });
    }

    @Test
    void hash() {
        withCache(cache -> {
            cache.hset("h", "x", "1");
            assertThat((String) cache.hget("h", "x")).isEqualTo("1");
            assertThat((Object) cache.hget("h", "y")).isNull();
            assertThat((Object) cache.hget("none", "x")).isNull();
            assertThat(cache.hdel("h", "x")).isEqualTo(1L);
            assertThat(cache.hdel("h", "x")).isEqualTo(0L);
            assertThat((Object) cache.hget("h", "x")).isNull();
        });
    }

    @Test
    void counters() {
        withCache(cache -> {
            assertThat(cache.inc("n", 2)).isEqualTo(2L);
            assertThat(cache.inc("n", 3)).isEqualTo(5L);
            cache.set("t", 1L, 10, TimeUnit.SECONDS);
            assertThat(cache.inc("t", 1)).isEqualTo(2L);
            assertThat(cache.ttl("t")).isEqualTo(10L);
            assertThat(cache.hinc("h", "n", 4)).isEqualTo(4L);
            assertThat(cache.hinc("h", "n", -1)).isEqualTo(3L);
            assertThat((Long) cache.hget("h", "n")).isEqualTo(3L);
        });
    }

    @Test
    void publishReachesSubscribersOfTheTopicOnly() {
        withCache(cache -> {
            List<String> news = new ArrayList<>();
            List<String> other = new ArrayList<>();
            cache.subscribe(subscriber("news", news));
            cache.subscribe(subscriber("other", other));
            cache.publish("news", 42);
            assertThat(news).containsExactly("42");
            assertThat(other).isEmpty();
        });
    }

    @Test
    void settingsConfigureTheCacheBean() {
        runner.withPropertyValues("spring.cache.memory.capacity=16", "spring.cache.memory.clean-threshold=1")
                .run(context -> {
                    MemoryCacheProperties properties = context.getBean(MemoryCacheProperties.class);
                    assertThat(properties.getCapacity()).isEqualTo(16);
                    assertThat(properties.getCleanThreshold()).isEqualTo(1);
                    SimCache cache = context.getBean(SimCache.class);
                    assertThat(cache).isInstanceOf(MemoryCache.class);
                    cache.set("a", 1, 10, TimeUnit.MILLISECONDS);
                    cache.set("b", 2, 10, TimeUnit.MILLISECONDS);
                    sleep(20);
                    cache.set("c", 3);
                    assertThat((Integer) cache.get("c")).isEqualTo(3);
                    assertThat((Object) cache.get("a")).isNull();
                });
    }

    private static Subscriber subscriber(String topic, List<String> received) {
        return new Subscriber() {
            @Override
            public void handleMessage(String message) {
                received.add(message);
            }

            @Override
            public String getTopic() {
                return topic;
            }
        };
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
