/*
 * Runtime annotation for types and methods, inherited by subclasses. It holds a required method
 * string, a product that defaults to common and a uiThread flag that defaults to true.
 */
package track.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TrackEvent2 {

    String method();
    String product() default "common";
    boolean uiThread() default true;
}
