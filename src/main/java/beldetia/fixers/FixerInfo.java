package beldetia.fixers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a fixer class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FixerInfo {

    /**
     * @return the name of the fixer, "" for its simple class name
     */
    String name() default "";

    /**
     * @return the comma-separated action-string tokens of the fixer, the first one written out
     */
    String actionStringToken() default "";

    String description() default "";
}
