// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus, written from this app's calls:
// getDefault(), register(Object), unregister(Object), post(Object event, String tag).
// An event reaches every registered @Subscriber method whose tag equals the posted tag and whose one
// parameter accepts the event (a primitive parameter takes its wrapper). Delivery is on the main thread:
// at once when posted there, otherwise through the main looper.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<>();
    static {
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(long.class, Long.class);
    }

    /** Registered objects, each with its subscriber methods, in registration order. */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
            return;
        }
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(event, tag);
            }
        });
    }

    private void deliver(Object event, String tag) {
        List<Object[]> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
                for (Method m : entry.getValue()) {
                    if (m.getAnnotation(Subscriber.class).tag().equals(tag) && accepts(m.getParameterTypes()[0], event)) {
                        targets.add(new Object[]{entry.getKey(), m});
                    }
                }
            }
        }
        for (Object[] target : targets) {
            // A subscriber unregistered by an earlier delivery of this event gets nothing more.
            synchronized (this) {
                if (!subscribers.containsKey(target[0])) {
                    continue;
                }
            }
            try {
                ((Method) target[1]).invoke(target[0], event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        if (type.isPrimitive()) {
            return event != null && WRAPPERS.get(type) == event.getClass();
        }
        return event == null || type.isInstance(event);
    }
}
