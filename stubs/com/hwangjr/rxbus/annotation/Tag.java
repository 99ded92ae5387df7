// Stand-in for RxBus's @Tag (com.hwangjr.rxbus, not served): names the topic a @Subscribe method
// listens on.
package com.hwangjr.rxbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Tag {
    /** The tag of untagged posts and of @Subscribe methods that name no tag. */
    String DEFAULT = "rxbus_default_tag";

    String value() default DEFAULT;
}
