package com.nearme.scheduler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Work-type codes for AbstractJob; enqueuePeriod only sets a periodic interval for
 * TYPE_PERIOD_TIME.
 */
public interface JobType {
    int TYPE_DEFAULT = 0;
    int TYPE_PERIOD_TIME = 1;

    /**
     * Source-only marker that can be applied only to annotation types.
     */
    @Retention (RetentionPolicy.SOURCE)
    @Target ({ElementType.ANNOTATION_TYPE})
    @interface Type {
    }
}
