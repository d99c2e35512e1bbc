package com.belvebex.logbook.logic;

import com.belvebex.logbook.infra.dto.LogDTO;

/**
 * @program: logbook
 * @description: 日志存储逻辑
 */

public interface LogStorageLogic {


    /**
     * 存储日志
     *
     * @param logDTO 日志信息
     */
    void save(LogDTO logDTO);
}
