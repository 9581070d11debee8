package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an option that the configuration readers and writers carry, under its field name or its alias.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persistent {

    /**
     * @return the name of the option in the configuration, "" for the field name
     */
    String alias() default "";
}
