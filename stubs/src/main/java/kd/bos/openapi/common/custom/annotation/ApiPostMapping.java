/*
 * Stand-in for the host platform's POST route annotation: the route's path under its controller,
 * read by the host at run time.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiPostMapping {

    String value();
}
