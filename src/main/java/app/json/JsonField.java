package app.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a JsonBean field to the JSON key value, or, when path is given, to the key path[last]
 * inside the nested objects path[0..last-1] (see JsonConverter).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonField {
    String value() default "";

    String[] path() default {};
}
