package com.qihoo.utils.reflect;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Method getMethod(String className, String name, Class<?>[] types) {
        return AppContextProvider.getMethod(className, name, types);
    }
}
