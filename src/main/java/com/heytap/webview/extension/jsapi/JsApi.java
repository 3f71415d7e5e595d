package com.heytap.webview.extension.jsapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a JS API: on an executor class (product.method, found through the registry) or on a
 * method of a web fragment (called by the page with the method name).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface JsApi {
    String method();

    String product() default "";
}
