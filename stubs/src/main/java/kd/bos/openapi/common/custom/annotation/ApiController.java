/*
 * Stand-in for the host platform's API controller annotation: the path prefix of a plug-in's
 * routes, read by the host at run time.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiController {

    String value();

    String desc() default "";
}
