/*
 * Reflection helpers: findMethod walks the class chain to reach declared methods of any
 * visibility, and invokeMethod calls one while unwrapping reflection's exception wrappers.
 */
package com.obnedor.server.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

public class ReflectionUtils {

    /**
     * Searches the class and its superclasses for a method of any visibility; null if none.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredMethod sees every visibility but only the class itself, hence the
                // loop up through superclasses; the nearest declaration wins, and interfaces are
                // not searched.
                Method method = c.getDeclaredMethod(name, paramTypes);
                // setAccessible lets invoke reach non-public members; a SecurityException it
                // raises is not caught here.
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    public static Object invokeMethod(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // The invoked method's own unchecked exception is rethrown unchanged, so callers see
            // it as if they had called directly; a checked one is wrapped in
            // UndeclaredThrowableException.
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new UndeclaredThrowableException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
