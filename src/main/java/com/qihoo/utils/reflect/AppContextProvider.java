package com.qihoo.utils.reflect;

import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on hidden framework and vendor classes. Every lookup fails soft: a missing class,
 * member or value gives null (0 for ints), so callers can probe APIs that only some ROMs have.
 */
public class AppContextProvider {

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                // try the superclass
            }
        }
        return null;
    }

    /** The value of an instance field, looked up through the superclasses too. */
    public static Object getFieldValue(Object obj, String name) {
        if (obj == null) {
            return null;
        }
        try {
            Field field = findField(obj.getClass(), name);
            return field != null ? field.get(obj) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object getField(Object obj, String name) { return getFieldValue(obj, name); }

    public static int getIntField(Object obj, String name) {
        Object value = getFieldValue(obj, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static Object getStaticField(String className, String name) {
        try {
            Field field = findField(Class.forName(className), name);
            return field != null ? field.get(null) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getStaticString(String className, String name) {
        Object value = getStaticField(className, name);
        return value instanceof String ? (String) value : null;
    }

    public static int getStaticInt(String className, String name) {
        Object value = getStaticField(className, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** A method declared by the class or one of its superclasses, made accessible. */
    public static Method findMethod(Class<?> clazz, String name, Class<?>[] types) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (Throwable e) {
                // try the superclass
            }
        }
        return null;
    }

    public static Method getMethod(String className, String name, Class<?>[] types) {
        try {
            return findMethod(Class.forName(className), name, types);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Calls a static method; null types means no parameters. */
    public static Object invokeStatic(String className, String name, Class<?>[] types, Object[] args) {
        Method method = getMethod(className, name, types != null ? types : new Class<?>[0]);
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The AIDL interface for a binder: stubClassName.asInterface(binder). */
    public static Object getService(String stubClassName, IBinder binder) {
        return invokeStatic(stubClassName, "asInterface", new Class<?>[]{IBinder.class}, new Object[]{binder});
    }
}
