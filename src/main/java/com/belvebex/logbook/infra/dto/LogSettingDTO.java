/*
 * Holds one business-log setting: a log name plus the templates that LogAnalysisLogic renders for
 * a call's arguments and for its return value.
 */
package com.belvebex.logbook.infra.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 业务日志配置
 * </p>
 *
 */
@Data
public class LogSettingDTO implements Serializable {

    private static final long serialVersionUID = 4364828340501689955L;

    /**
     * 日志名称
     */
    private String businessName;

    /**
     * 请求参数模板
     */
    private String paramTemplate;

    /**
     * 返回参数模板
     */
    private String returnTemplate;

}
