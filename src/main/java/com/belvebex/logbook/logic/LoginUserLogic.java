package com.belvebex.logbook.logic;

/**
 * @description: 登录用户信息获取
 */

public interface LoginUserLogic {

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    String getUserId();

    /**
     * 获取用户姓名
     *
     * @return 用户姓名
     */
    String getUserName();
}
