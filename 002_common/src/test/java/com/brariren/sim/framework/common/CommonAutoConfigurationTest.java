/*
 * Checks in a Spring context that a child thread sees the request context only inside a method
 * marked InheritableRequestContext. It also checks that sim.auth settings bind into AuthProperties
 * and that unset values keep their defaults.
 */
package com.brariren.sim.framework.common;

import com.brariren.sim.framework.common.annotation.InheritableRequestContext;
import com.brariren.sim.framework.common.auth.config.AuthProperties;
import com.brariren.sim.framework.common.auth.enums.AuthType;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import java.util.concurrent.CompletableFuture;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

class CommonAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(App.class);

    @EnableAutoConfiguration
    static class App {
    }

    public static class Service {
        @InheritableRequestContext
        public RequestAttributes shared() throws Exception {
            // The child thread starts while this annotated call is running, so it can inherit the
            // context.
            return notShared();
        }

        public RequestAttributes notShared() throws Exception {
            // Each task runs on a newly started thread, because inheritable thread-local values
            // are copied only when a thread is created.
            return CompletableFuture.supplyAsync(RequestContextHolder::getRequestAttributes,
                    task -> new Thread(task).start()).get();
        }
    }

    @Test
    void childThreadSeesRequestContextOnlyInAnnotatedMethod() {
        runner.withBean(Service.class).run(context -> {
            Service service = context.getBean(Service.class);
            RequestAttributes attributes = mock(RequestAttributes.class);
            RequestContextHolder.setRequestAttributes(attributes);
            // Without the annotation, the child thread does not see the attributes set on the test
            // thread.
            assertThat(service.notShared()).isNull();
            assertThat(service.shared()).isSameAs(attributes);
        });
    }

    @Test
    void authSettingsBindWithDefaults() {
        // The white-list value is split on commas into a list of two paths.
        runner.withPropertyValues("sim.auth.auth-type=JWT", "sim.auth.white-list=/a,/b", "sim.auth.jwt.ttl=60")
                .run(context -> {
                    AuthProperties auth = context.getBean(AuthProperties.class);
                    assertThat(auth.getAuthType()).isEqualTo(AuthType.JWT);
                    assertThat(auth.getWhiteList()).containsExactly("/a", "/b");
                    assertThat(auth.getJwt().getTtl()).isEqualTo(60);
                    // The bound JWT secret must differ from this literal, and verify stays on even
                    // though it is never set.
                    assertThat(auth.getJwt().getSecret()).isNotEqualTo("DEFAULT_SECRET_KEY");
                    assertThat(auth.getJwt().isVerify()).isTrue();
                });
    }
}
