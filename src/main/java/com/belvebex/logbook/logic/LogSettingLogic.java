package com.belvebex.logbook.logic;

import com.belvebex.logbook.infra.dto.LogSettingDTO;

/**
 * @program: logbook
 * @description: 日志配置解析
 */

public interface LogSettingLogic {

    /**
     * 获取日志配置
     *
     * @param url 请求地址
     * @return 日志配置
     */
    LogSettingDTO getByUrl(String url);
}
