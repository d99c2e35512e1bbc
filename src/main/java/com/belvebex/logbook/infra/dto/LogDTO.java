/*
 * Serializable record of one logged call, built in stages: buildByRequest sets where the request
 * came from, and setters generated by Lombok fill in the rest. The all-args constructor takes
 * fields in declaration order, and the test relies on that order when it compares whole records
 * with equals.
 */
package com.belvebex.logbook.infra.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 业务日志
 * </p>
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 请求IP
     */
    private String ip;

    /**
     * 请求地址
     */
    private String url;

    /**
     * 日志名称
     */
    private String businessName;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 用户姓名
     */
    private String userName;

    /**
     * 状态
     */
    private int status;

    /**
     * 请求参数信息
     */
    private String message;

    /**
     * 返回结果
     */
    private String result;

    /**
     * 浏览器标识
     */
    private String userAgent;

    /**
     * 由请求信息构建日志
     *
     * @param ip        请求IP
     * @param userAgent 浏览器标识
     * @return 日志信息
     */
    public static LogDTO buildByRequest(String ip, String userAgent) {
        // Only ip and userAgent are set here. The other strings stay null and status stays 0.
        LogDTO logDTO = new LogDTO();
        logDTO.setIp(ip);
        logDTO.setUserAgent(userAgent);
        return logDTO;
    }
}
