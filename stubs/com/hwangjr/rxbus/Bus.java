// Stand-in for RxBus's Bus (com.hwangjr.rxbus, not served). register(object) finds the @Subscribe
// methods declared by the object's own class (not inherited ones: the app's subclasses re-declare
// theirs, with their own tags); an object with none registers nothing. post(tag, event) calls every
// registered method on that tag whose parameter type accepts the event, on the method's
// EventThread. post(event) uses the default tag.
package com.hwangjr.rxbus;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Scheduler;
import rx.functions.Action0;

public class Bus {
    private final ThreadEnforcer enforcer;
    private final String identifier;
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public Bus(ThreadEnforcer enforcer) {
        this(enforcer, "default");
    }

    public Bus(ThreadEnforcer enforcer, String identifier) {
        this.enforcer = enforcer;
        this.identifier = identifier;
    }

    /** Registering an object that is already registered changes nothing. */
    public void register(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to register must not be null.");
        }
        enforcer.enforce(this);
        synchronized (subscribers) {
            for (Subscriber subscriber : subscribers) {
                if (subscriber.target == object) {
                    return;
                }
            }
            subscribers.addAll(findSubscribers(object));
        }
    }

    /** Unregistering an object that is not registered changes nothing. */
    public void unregister(Object object) {
        // Unlike RxBus, which throws IllegalArgumentException when the object was never
        // registered, this stub silently ignores such an object.
        if (object == null) {
            throw new NullPointerException("Object to unregister must not be null.");
        }
        enforcer.enforce(this);
        synchronized (subscribers) {
            List<Subscriber> removed = new ArrayList<>();
            for (Subscriber subscriber : subscribers) {
                if (subscriber.target == object) {
                    subscriber.active = false;
                    removed.add(subscriber);
                }
            }
            subscribers.removeAll(removed);
        }
    }

    public void post(Object event) {
        post(Tag.DEFAULT, event);
    }

    public void post(String tag, Object event) {
        if (event == null) {
            throw new NullPointerException("Event to post must not be null.");
        }
        enforcer.enforce(this);
        for (final Subscriber subscriber : subscribers) {
            if (subscriber.tags.contains(tag) && subscriber.type.isInstance(event)) {
                dispatch(subscriber, event);
            }
        }
    }

    private void dispatch(final Subscriber subscriber, final Object event) {
        Scheduler scheduler = subscriber.thread.scheduler();
        if (scheduler == null) {
            if (subscriber.active) {
                subscriber.call(event);
            }
        } else {
            final Scheduler.Worker worker = scheduler.createWorker();
            worker.schedule(new Action0() {
                @Override
                public void call() {
                    try {
                        if (subscriber.active) {
                            subscriber.call(event);
                        }
                    } finally {
                        worker.unsubscribe();
                    }
                }
            });
        }
    }

    private static List<Subscriber> findSubscribers(Object target) {
        List<Subscriber> found = new ArrayList<>();
        for (Method method : target.getClass().getDeclaredMethods()) {
            Subscribe annotation = method.getAnnotation(Subscribe.class);
            if (annotation == null || method.isBridge() || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1) {
                throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation but requires "
                        + params.length + " arguments.  Methods must require a single argument.");
            }
            Set<String> tags = new HashSet<>();
            for (Tag tag : annotation.tags()) {
                tags.add(tag.value());
            }
            if (tags.isEmpty()) {
                tags.add(Tag.DEFAULT);
            }
            method.setAccessible(true);
            found.add(new Subscriber(target, method, box(params[0]), tags, annotation.thread()));
        }
        return found;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    @Override
    public String toString() {
        return "[Bus \"" + identifier + "\"]";
    }

    private static final class Subscriber {
        final Object target;
        final Method method;
        final Class<?> type;
        final Set<String> tags;
        final EventThread thread;
        volatile boolean active = true;

        Subscriber(Object target, Method method, Class<?> type, Set<String> tags, EventThread thread) {
            this.target = target;
            this.method = method;
            this.type = type;
            this.tags = tags;
            this.thread = thread;
        }

        void call(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not call " + method, e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            }
        }
    }
}
