// Stand-in for AndroidEventBus's org.simple.eventbus.Subscriber, written from this app's calls:
// @Subscriber(tag = "...") on one-parameter methods of registered objects.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag();
}
