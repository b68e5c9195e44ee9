package com.brariren.sim.framework.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来修饰方法, 被修饰过的方法内上下文对象可以被子线程共享
 *
 * @see org.springframework.web.context.request.RequestContextHolder
 **/
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface InheritableRequestContext {
}
