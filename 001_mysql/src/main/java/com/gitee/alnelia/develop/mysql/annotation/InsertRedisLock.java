/*
 * Marks a method whose call should run only after it claims a short-lived Redis key built from its
 * first argument.
 */
package com.gitee.alnelia.develop.mysql.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface InsertRedisLock {

    String keyPrefix() ;

    // Name of a field declared on the first argument's own class; its value is appended to
    // keyPrefix.
    String keyProperty();

}
