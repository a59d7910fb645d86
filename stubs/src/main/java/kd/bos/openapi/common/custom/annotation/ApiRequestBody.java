/*
 * Stand-in for the host platform's annotation that marks a parameter as the request body.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiRequestBody {
}
