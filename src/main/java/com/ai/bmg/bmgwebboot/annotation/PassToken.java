/*
 * Marker annotation that is kept at runtime on methods and classes, so reflection can read it and
 * its required flag, which is true unless set otherwise.
 */
package com.ai.bmg.bmgwebboot.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 跳过token认证
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PassToken {
    boolean required() default true;
}
