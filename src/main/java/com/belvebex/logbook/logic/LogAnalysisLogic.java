/*
 * Turns an intercepted method call into a stored business log entry. The public entry points, one
 * for normal returns and one for thrown exceptions, all lead into a private seven-argument
 * handler, passing null for whichever of return value or exception is absent. That handler
 * captures the current user on the calling thread, then builds a task that looks up the log
 * setting by request URL, renders the argument and return templates, and saves a new LogDTO
 * through LogStorageLogic. The task is handed to LogManager's executeLog rather than run inline.
 */
package com.belvebex.logbook.logic;

import cn.hutool.core.util.ArrayUtil;

import com.google.common.collect.Maps;
import com.belvebex.logbook.infra.dto.LogDTO;
import com.belvebex.logbook.infra.dto.LogSettingDTO;
import com.belvebex.logbook.logic.util.ClassUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 日志解析逻辑
 */

@Service
public class LogAnalysisLogic {

    private static final Logger log = LoggerFactory.getLogger(LogAnalysisLogic.class);

    private final LogSettingLogic logSettingLogic;

    private final LoginUserLogic loginUserLogic;

    private final LogStorageLogic logStorageLogic;

    public LogAnalysisLogic(LogSettingLogic logSettingLogic
            , LoginUserLogic loginUserLogic
            , LogStorageLogic logStorageLogic) {
        this.logSettingLogic = logSettingLogic;
        this.loginUserLogic = loginUserLogic;
        this.logStorageLogic = logStorageLogic;
    }


    /**
     * 解析异常日志
     *
     * @param target        目标类
     * @param method        方法
     * @param pointArgs     参数
     * @param throwable     异常信息
     * @param url           链接
     * @param logDTO        日志输入
     */
    public void analysisThrowException(Class<?> target
            , Method method
            , Object[] pointArgs
            , Throwable throwable
            , String url
            , LogDTO logDTO) {

        // The exception path has no return value; the overload below supplies it as null.
        handler(target, method, pointArgs, url, logDTO, throwable);
    }

    /**
     * 日志解析
     *
     * @param target           目标类
     * @param method           方法
     * @param pointArgs        参数
     * @param url              链接
     * @param logDTO           日志信息
     * @param throwable        异常信息
     */
    public void handler(Class<?> target
            , Method method
            , Object[] pointArgs
            , String url
            , LogDTO logDTO,
                        Throwable throwable) {
        // Passing null as the return value lets the private handler fall back to the exception
        // message for the result text.
        handler(target, method, pointArgs, null, url, logDTO, throwable);
    }

    /**
     * 解析正常方法日志
     *
     * @param target    目标类
     * @param method    方法
     * @param pointArgs 参数
     * @param proceed   返回值
     * @param url       链接
     * @param logDTO    日志信息
     */
    public void analysis(Class<?> target
            , Method method
            , Object[] pointArgs
            , Object proceed
            , String url
            , LogDTO logDTO) {
        handler(target, method, pointArgs, proceed, url, logDTO);
    }

    /**
     * 日志解析
     *
     * @param target    目标类
     * @param method    方法
     * @param pointArgs 参数
     * @param url       链接
     * @param logDTO    日志信息
     * @param proceed   对象
     */
    public void handler(Class<?> target
            , Method method
            , Object[] pointArgs
            , Object proceed
            , String url
            , LogDTO logDTO) {
        // With a null throwable, the result text comes only from the return template, or stays
        // empty when the return value is null.
        handler(target, method, pointArgs, proceed, url, logDTO, null);
    }


    /**
     * 日志解析
     *
     * @param targetClass    目标类
     * @param method         方法
     * @param pointArgs      参数
     * @param proceed        返回值
     * @param url            链接
     * @param logDTO         日志信息
     * @param throwable      异常信息
     */
    private void handler(Class<?> targetClass
            , Method method
            , Object[] pointArgs
            , Object proceed
            , String url
            , LogDTO logDTO
            , Throwable throwable) {
        String methodName = method.getName();
        String className = targetClass.getName();

        // User id and name are read here, on the calling thread, and captured by the task, so it
        // uses the values from call time instead of querying loginUserLogic when it runs.
        String userId = loginUserLogic.getUserId();
        String userName = loginUserLogic.getUserName();

        TimerTask businessTask = new TimerTask() {
            @Override
            public void run() {
                String message = "";
                // 获取日志配置

                LogSettingDTO logSettingDTO = logSettingLogic.getByUrl(url);
                // Without a setting for this URL nothing is saved; the miss is only logged with
                // class, method and URL.
                if (Objects.isNull(logSettingDTO)) {
                    log.error("日志配置KEY没有配置，无法记录日志, 类 {}, 方法 {}, 请求地址 {}"
                            , className, methodName, url);
                    return;
                }
                String contentFormat = logSettingDTO.getParamTemplate();
                String resultFormat = logSettingDTO.getReturnTemplate();
                String businessName = logSettingDTO.getBusinessName();

                try {
                    // 获取参数名称和值
                    String[] fieldsNames = ClassUtil.getFieldsName(targetClass, methodName);
                    // Parameter names are paired with arguments by position: names [id, name] and
                    // arguments [7, "x"] give the model {id=7, name="x"} for the parameter
                    // template. With no arguments the message stays empty.
                    if (ArrayUtil.isNotEmpty(pointArgs)) {
                        Map<String, Object> argsMap = Maps.newHashMap();
                        for (int i = 0; i < pointArgs.length; i++) {
                            argsMap.put(fieldsNames[i], pointArgs[i]);
                        }
                        message = FreeMarkers.renderString(contentFormat, argsMap);
                    }
                    String result = "";
                    // A non-null return value takes precedence over any exception; it is the only
                    // entry in the template model, under the key result.
                    if (!Objects.isNull(proceed)) {
                        // 组装模板
                        Map<String, Object> argsMap = Maps.newHashMap();
                        argsMap.put("result", proceed);

                        result = FreeMarkers.renderString(resultFormat, argsMap);
                    } else if (!Objects.isNull(throwable)) {
                        result = throwable.getMessage();
                    }

                    // 组装日志信息
                    LogDTO newLogDTO = new LogDTO(logDTO.getIp(), url, businessName, userId, userName, 0, message, result, logDTO.getUserAgent());
                    // 保存日志信息
                    logStorageLogic.save(newLogDTO);
                } catch (Exception e) {
                    // Any exception from name lookup, template rendering or saving is logged with
                    // class, method and URL instead of propagating out of the task.
                    log.error("记录日志出错, 类 {}, 方法 {}, 请求地址 {}", className, methodName, url, e);
                }
            }
        };
        // The setting lookup, rendering and saving happen only when this task is run through
        // LogManager's executeLog; handler itself does no more than capture state.
        LogManager.me().executeLog(businessTask);
    }


}
