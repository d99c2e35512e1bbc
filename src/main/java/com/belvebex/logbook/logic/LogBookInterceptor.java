/*
 * Method interceptor that first runs the intercepted call, then gathers the target class, method,
 * arguments, request URI, User-Agent header and client IP from the current servlet request. It
 * passes these with the return value to LogAnalysisLogic.analysis, and hands the original return
 * value back unchanged.
 */
package com.belvebex.logbook.logic;

import com.belvebex.logbook.infra.dto.LogDTO;
import com.belvebex.logbook.infra.until.RequestUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @description: 日志拦截器AOP
 */

@Component
public class LogBookInterceptor implements MethodInterceptor {

    private static final Logger log = LoggerFactory.getLogger(LogBookInterceptor.class);


    private final LogAnalysisLogic logAnalysisLogic;

    @Override
    public Object invoke(MethodInvocation point) throws Throwable {


        // Proceeding first means a thrown exception leaves invoke before any logging, so this path
        // records only calls that return.
        Object proceed = point.proceed();
        // 获取目标对象
        Object target = point.getThis();

        Class<?> targetClass = target.getClass();
        Method method = point.getMethod();
        // 获取所有参数值
        Object[] pointArgs = point.getArguments();

        // 获取请求对象
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Requires a request bound to the current thread; outside one RequestContextHolder yields
        // null attributes.
        HttpServletRequest request = servletRequestAttributes.getRequest();

        String url = request.getRequestURI();
        String userAgent = request.getHeader("User-Agent");
        String ipAddress = RequestUtil.getIpAddress(request);
        LogDTO logDTO = LogDTO.buildByRequest(ipAddress, userAgent);


        logAnalysisLogic.analysis(targetClass
                , method
                , pointArgs
                , proceed
                , url
                , logDTO);

        return proceed;
    }

    public LogBookInterceptor(LogAnalysisLogic logAnalysisLogic) {
        this.logAnalysisLogic = logAnalysisLogic;
    }
}
