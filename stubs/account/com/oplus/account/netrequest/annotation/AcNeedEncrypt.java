// Stand-in for the account network library's "encrypt this call" mark (not served).
package com.oplus.account.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AcNeedEncrypt {
    String version() default "";
}
