package com.brariren.sim.framework.common;

import com.brariren.sim.framework.common.annotation.InheritableRequestContext;
import com.brariren.sim.framework.common.auth.config.AuthProperties;
import com.brariren.sim.framework.common.auth.enums.AuthType;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.assertj.core.api.Assertions.assertThat;

class CommonAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(App.class);

    @EnableAutoConfiguration
    static class App {
    }

    public static class Service {
        @InheritableRequestContext
        public RequestAttributes shared() throws InterruptedException {
            return inChildThread();
        }

        public RequestAttributes notShared() throws InterruptedException {
            return inChildThread();
        }

        private RequestAttributes inChildThread() throws InterruptedException {
            AtomicReference<RequestAttributes> seen = new AtomicReference<>();
            Thread child = new Thread(() -> seen.set(RequestContextHolder.getRequestAttributes()));
            child.start();
            child.join();
            return seen.get();
        }
    }

    @Test
    void childThreadSeesRequestContextOnlyInAnnotatedMethod() {
        runner.withBean(Service.class).run(context -> {
            Service service = context.getBean(Service.class);
            RequestAttributes attributes = Mockito.mock(RequestAttributes.class);
            RequestContextHolder.setRequestAttributes(attributes);
            try {
                assertThat(service.notShared()).isNull();
                assertThat(service.shared()).isSameAs(attributes);
            } finally {
                RequestContextHolder.resetRequestAttributes();
            }
        });
    }

    @Test
    void authSettingsBindWithDefaults() {
        runner.withPropertyValues("sim.auth.enable=true", "sim.auth.auth-type=JWT",
                "sim.auth.white-list=/login,/public", "sim.auth.jwt.ttl=60").run(context -> {
            AuthProperties auth = context.getBean(AuthProperties.class);
            assertThat(auth.getEnable()).isTrue();
            assertThat(auth.getAuthType()).isEqualTo(AuthType.JWT);
            assertThat(auth.getWhiteList()).isEqualTo(List.of("/login", "/public"));
            assertThat(auth.getJwt().getTtl()).isEqualTo(60);
            assertThat(auth.getJwt().getSecret()).isEqualTo("DEFAULT_SECRET_KEY");
            assertThat(auth.getModel()).isEqualTo(AuthProperties.Model.CLIENT);
            assertThat(context.getBean(AuthProperties.Jwt.class).getTtl()).isEqualTo(60);
        });
    }
}
