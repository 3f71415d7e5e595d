// Stand-in for the account SDK's page-visit annotation (not served); nothing reads it.
package com.platform.usercenter.tech_support.visit.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface VisitPage {
    String pid() default "";

    String desc() default "";
}
