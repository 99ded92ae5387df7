// Stand-in for RxBus's @Subscribe (com.hwangjr.rxbus, not served): marks a one-argument method that
// the Bus calls with each posted event of the argument's type, on the tags listed (the default tag
// when none), on the given thread.
package com.hwangjr.rxbus.annotation;

import com.hwangjr.rxbus.thread.EventThread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    Tag[] tags() default {};

    EventThread thread() default EventThread.MAIN_THREAD;
}
