/*
 * Boots the example shop and registers two advisors over the scanned logbook beans, one carrying
 * the logbook interceptor and one carrying the throws advice. Both advisors use the same pointcut,
 * so any @RestController method passes through both pieces of advice.
 */
package com.example.shop;

import com.belvebex.logbook.logic.LogBookInterceptor;
import com.belvebex.logbook.logic.LogbookThrowsAdvice;

import org.springframework.aop.Advisor;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用：扫描 logbook 与自身的包，并把日志拦截器和异常通知挂到控制器方法上
 */
@SpringBootApplication(scanBasePackages = {"com.belvebex.logbook", "com.example.shop"})
public class ShopApplication {

    public static void main(String[] args) {
        SpringApplication.run(ShopApplication.class, args);
    }

    @Bean
    public Advisor logBookAdvisor(LogBookInterceptor logBookInterceptor) {
        // With a class-level annotation the pointcut matches on the target class, so every method
        // of OrderController is advised, including ping, which has no log setting.
        return new DefaultPointcutAdvisor(new AnnotationMatchingPointcut(RestController.class), logBookInterceptor);
    }

    @Bean
    public Advisor logbookThrowsAdvisor(LogbookThrowsAdvice logbookThrowsAdvice) {
        return new DefaultPointcutAdvisor(new AnnotationMatchingPointcut(RestController.class), logbookThrowsAdvice);
    }
}
