// Stand-in for the retrofit-like network client of the vendor network SDK (outside, not served):
// sends each request with okhttp3 after running the client interceptors.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A service method sent as GET to the host plus this path (or to its @Url argument). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpGet {
    String value() default "";
}
