/*
 * Spring throws advice that runs when an advised method throws. It collects the request URI,
 * User-Agent header and client IP from the current servlet request, then forwards them with the
 * method, arguments, target class and exception to LogAnalysisLogic.analysisThrowException.
 */
package com.belvebex.logbook.logic;

import com.belvebex.logbook.infra.dto.LogDTO;
import com.belvebex.logbook.infra.until.RequestUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.ThrowsAdvice;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @program: logbook
 * @description: 日志拦截器
 */

@Component
public class LogbookThrowsAdvice implements ThrowsAdvice {

    private static final Logger log = LoggerFactory.getLogger(LogbookThrowsAdvice.class);


    private final LogAnalysisLogic logAnalysisLogic;



    /**
     * Spring finds this method by its signature (Method, arguments, target, Throwable); once it
     * returns, the original exception continues to the caller.
     */
    public void afterThrowing(Method method, Object[] pointArgs, Object target, Throwable throwable) throws Throwable {
        // 获取请求对象
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // As in the interceptor, this needs a request-bound thread, since the attributes are null
        // otherwise.
        HttpServletRequest request = servletRequestAttributes.getRequest();

        Class<?> targetClass = target.getClass();

        String url = request.getRequestURI();


        String userAgent = request.getHeader("User-Agent");
        String ipAddress = RequestUtil.getIpAddress(request);
        LogDTO logDTO = LogDTO.buildByRequest(ipAddress, userAgent);
        logAnalysisLogic.analysisThrowException(targetClass
                , method
                , pointArgs
                , throwable
                , url
                , logDTO);
    }

    public LogbookThrowsAdvice(LogAnalysisLogic logAnalysisLogic) {
        this.logAnalysisLogic = logAnalysisLogic;
    }
}
