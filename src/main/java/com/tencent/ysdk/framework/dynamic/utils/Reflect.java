package com.tencent.ysdk.framework.dynamic.utils;

import com.tencent.ysdk.framework.dynamic.exception.ReflectException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Small reflection helper: wraps a class (for static calls) or an object, calls a method by name
 * and wraps the result, so calls can be chained. Every reflective failure becomes a
 * ReflectException.
 */
public class Reflect {

    public final Object object;
    public final boolean isClass;

    private Reflect(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflect on(String name) {
        return on(name, Reflect.class.getClassLoader());
    }

    public static Reflect on(String name, ClassLoader classLoader) {
        try {
            return new Reflect(Class.forName(name, true, classLoader), true);
        } catch (Throwable t) {
            throw new ReflectException(t);
        }
    }

    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    public Reflect call(String name, Object... args) {
        if (args == null) {
            args = new Object[]{null};
        }
        Class<?> type = isClass ? (Class<?>) object : object.getClass();
        try {
            Method method = findMethod(type, name, args);
            method.setAccessible(true);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : object;
            return on(method.invoke(target, args));
        } catch (Throwable t) {
            throw new ReflectException(t);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
