/*
 * Runtime annotation for types, inherited by subclasses, holding an activity class that defaults
 * to Void.class.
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
@Target({ElementType.TYPE})
public @interface TrackScreen {
    Class activity() default Void.class;
}
