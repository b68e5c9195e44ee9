/*
 * Binds the sim.auth settings into a Spring bean: the enable switch, client or server model,
 * redirect URLs, auth type, white list and JWT options.
 */
package com.brariren.sim.framework.common.auth.config;

import com.brariren.sim.framework.common.auth.enums.AuthType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Auth项目配置类
 **/
@Data
@Configuration
@ConfigurationProperties(prefix = "sim.auth")
public class AuthProperties {

    public enum Model { CLIENT, SERVER }

    private Boolean enable = false;

    private Model model = Model.CLIENT;

    private String loginUrl;

    private String unauthorizedUrl;

    private String successUrl;

    private AuthType authType = AuthType.SESSION;

    private List<String> whiteList = new ArrayList<>();

    private Jwt jwt = new Jwt(DEFAULT_SECRET_KEY, 3600, true);

    /**
     * Static, so it is set when the class loads, before the jwt field above is built. As a random
     * UUID, the default secret changes on every JVM start unless one is configured.
     */
    private final static String DEFAULT_SECRET_KEY = UUID.randomUUID().toString();

    @Configuration
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @ConfigurationProperties(prefix = "sim.auth.jwt")
    public static class Jwt {

        private String secret = DEFAULT_SECRET_KEY;

        private int ttl = 3600;

        private boolean verify = true;
    }

}
