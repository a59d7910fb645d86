/*
 * Stand-in for the host platform's annotation that publishes a class as an API model.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiModel {
}
