/*
 * Field annotation kept at runtime for reflection, holding one optional string value.
 */
package screen.info;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldAlias {
    String value() default "";
}
