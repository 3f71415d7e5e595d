/*
 * A runtime-visible marker for types and methods telling whether code must run on the UI thread.
 */
package com.heytap.nearx.dynamicui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * UiThread 用于标记代码块是否需要在 ui 线程执行
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface UiThread {
    // Defaults to true, so a bare @UiThread means the UI thread.
    boolean uiThread() default true;
}
