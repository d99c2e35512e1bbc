/*
 * Three endpoints for exercising the logging advice: place echoes item and count, cancel throws
 * for an order id that is not all digits, and ping returns a constant.
 */
package com.example.shop;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例控制器：/order/place 正常返回，/order/cancel 拒绝非数字订单号，/order/ping 没有日志配置
 */
@RestController
public class OrderController {

    @GetMapping("/order/place")
    public String place(@RequestParam String item, @RequestParam int count) {
        return item + " x " + count;
    }

    @GetMapping("/order/cancel")
    public String cancel(@RequestParam String orderId) {
        // matches needs the whole id to be digits, so "12a" or an empty id throws.
        if (!orderId.matches("\\d+")) {
            throw new IllegalArgumentException("订单号无效: " + orderId);
        }
        return "已取消 " + orderId;
    }

    @GetMapping("/order/ping")
    public String ping() {
        return "pong";
    }
}
