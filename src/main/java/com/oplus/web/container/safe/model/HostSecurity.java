package com.oplus.web.container.safe.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the host security level of the annotated type.
 *
 * @see HostSecurityLevel
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HostSecurity {

    /**
     * Specifies the security level for host component validation.
     *
     * @return The security level requirement
     */
    HostSecurityLevel level() default HostSecurityLevel.NONE;

}
