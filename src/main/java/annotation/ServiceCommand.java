/*
 * Runtime-retained class annotation carrying a required int value and an offline flag that
 * defaults to false.
 */
package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ServiceCommand {
    boolean offline() default false;

    int value();
}
