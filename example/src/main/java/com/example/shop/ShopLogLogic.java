/*
 * Supplies the logbook callbacks for the shop. A fixed map turns a request path into a log
 * setting, the current user comes from request headers, and each record is written to the
 * application log at info level. The map is filled once in the constructor and is only read after
 * that.
 */
package com.example.shop;

import com.belvebex.logbook.infra.dto.LogDTO;
import com.belvebex.logbook.infra.dto.LogSettingDTO;
import com.belvebex.logbook.logic.LogSettingLogic;
import com.belvebex.logbook.logic.LogStorageLogic;
import com.belvebex.logbook.logic.LoginUserLogic;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 调用方的部分：按请求地址取日志配置，从请求头取用户，把日志写到应用日志
 */
@Component
public class ShopLogLogic implements LogSettingLogic, LoginUserLogic, LogStorageLogic {

    private static final Logger log = LoggerFactory.getLogger(ShopLogLogic.class);

    /**
     * Keyed by exact request URI. /order/ping has no entry, so getByUrl returns null for it.
     */
    private final Map<String, LogSettingDTO> settings = new HashMap<>();

    public ShopLogLogic() {
        // The placeholders item and count match the parameter names of OrderController.place.
        settings.put("/order/place", setting("下单", "商品 ${item}, 数量 ${count}", "下单结果: ${result}"));
        settings.put("/order/cancel", setting("取消订单", "订单号 ${orderId}", "取消结果: ${result}"));
    }

    private static LogSettingDTO setting(String businessName, String paramTemplate, String returnTemplate) {
        LogSettingDTO logSettingDTO = new LogSettingDTO();
        logSettingDTO.setBusinessName(businessName);
        logSettingDTO.setParamTemplate(paramTemplate);
        logSettingDTO.setReturnTemplate(returnTemplate);
        return logSettingDTO;
    }

    @Override
    public LogSettingDTO getByUrl(String url) {
        return settings.get(url);
    }

    @Override
    public String getUserId() {
        return header("X-User-Id");
    }

    @Override
    public String getUserName() {
        return header("X-User-Name");
    }

    private static String header(String name) {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // current thread, so these lookups work only while a request is being handled.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getHeader(name);
    }

    @Override
    public void save(LogDTO logDTO) {
        log.info("保存日志: {}", logDTO);
    }
}
