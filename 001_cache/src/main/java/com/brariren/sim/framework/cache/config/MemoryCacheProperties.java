/*
 * Binds properties under spring.cache.memory into a Spring bean; Lombok generates its accessors.
 */
package com.brariren.sim.framework.cache.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "spring.cache.memory")
@Data
public class MemoryCacheProperties {
    /**
     * Stays 0 when unset, since no default is given.
     */
    private int capacity;
    /**
     * Defaults to 100,000 when unset.
     */
    private int cleanThreshold = 100_000;
}
