// Stand-in for the maker's client library: marks a bean getter as a user-settable option.
package com.welvitro.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on the getter of an option; the bean must have the matching public setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidateBean {

    /** The option's key in the config file and on the command line. */
    String token();

    String label();

    String description();

    /** Tokens of the SCM systems the option belongs to. */
    String[] scms();

    boolean password() default false;

    boolean undocumented() default false;

    /** The clients that show the option; an option without it is shown by all. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface ClientAffinity {

        Client[] value();

        public enum Client {
            GUI_CLIENT
        }
    }
}
