/*
 * Runtime-retained annotation, so it can be read by reflection. It tags a test method with the
 * monitored API id, the owning class and method names, an optional description, and an
 * invocation-type code from SensitiveAPIAnnotationKt.
 */
package com.bytedance.privtest.sensitive_api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SensitiveAPIAnnotation {
    int apiID();

    String moduleVal();

    String methodVal();

    String describeVal() default "";

    int invokType();
}
