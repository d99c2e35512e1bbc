/*
 * Looks up a method's parameter names, given its class and method name, through Spring's default
 * discoverer.
 */
package com.belvebex.logbook.logic.util;

import java.lang.reflect.Method;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.util.ReflectionUtils;

/**
 * @description: 类信息工具
 */

public final class ClassUtil {

    private static final ParameterNameDiscoverer PARAMETER_NAME_DISCOVERER = new DefaultParameterNameDiscoverer();

    private ClassUtil() {
    }

    /**
     * 获取方法的参数名称
     *
     * @param clazz      类
     * @param methodName 方法名称
     * @return 按顺序排列的参数名称
     */
    public static String[] getFieldsName(Class<?> clazz, String methodName) {
        // A null parameter-type array matches the first method found with that name, so overloads
        // are not told apart. If no method has the name, method is null.
        Method method = ReflectionUtils.findMethod(clazz, methodName, (Class<?>[]) null);
        return PARAMETER_NAME_DISCOVERER.getParameterNames(method);
    }
}
