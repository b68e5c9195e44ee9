/*
 * Before any method marked with InheritableRequestContext runs, this aspect re-registers the
 * current request attributes as inheritable, so threads started inside that method can reach the
 * request context.
 */
package com.brariren.sim.framework.common.aspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 对被{@link com.brariren.sim.framework.common.annotation.InheritableRequestContext}修饰方法处理
 **/
@Aspect
@Component
public class InheritableRequestContextAspect {

    /**
     * The current attributes are passed back with inheritable true, which only reaches threads
     * created after this call.
     */
    @Before("@annotation(com.brariren.sim.framework.common.annotation.InheritableRequestContext)")
    public void before(JoinPoint joinPoint) {
        // 设置请求上下文的继承属性为true
        RequestContextHolder.setRequestAttributes(RequestContextHolder.getRequestAttributes(), true);
    }
}
