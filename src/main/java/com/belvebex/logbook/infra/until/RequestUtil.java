/*
 * Resolves the client IP. It prefers the first X-Forwarded-For entry and otherwise falls back to
 * the remote address.
 */
package com.belvebex.logbook.infra.until;

import cn.hutool.core.util.StrUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * @description: 请求工具
 */

public final class RequestUtil {

    private static final String UNKNOWN = "unknown";

    private RequestUtil() {
    }

    /**
     * 获取客户端IP，经过代理时取 X-Forwarded-For 的第一个地址
     *
     * @param request 请求对象
     * @return 客户端IP
     */
    public static String getIpAddress(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StrUtil.isNotBlank(forwardedFor) && !UNKNOWN.equalsIgnoreCase(forwardedFor)) {
            return forwardedFor.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
