/*
 * Drives the real interceptor and throws advice through a ProxyFactory around a plain
 * OrderService. Both pieces of advice share one LogAnalysisLogic built on mocked settings, user
 * and storage. Each test binds a mock request to the thread, calls the proxy and then checks what
 * was stored. The checks use timeout or after, so a save made on another thread is still seen.
 */
package com.belvebex.logbook.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.belvebex.logbook.infra.dto.LogDTO;
import com.belvebex.logbook.infra.dto.LogSettingDTO;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 三个任务：正常返回、抛出异常、无日志配置；经由 Spring 代理调用真实的拦截器与异常通知
 */
class LogbookTest {

    /**
     * Target class. Its parameter names orderId and count are what the template placeholders refer
     * to, and cancel throws so that the throws advice is exercised.
     */
    public static class OrderService {

        public String place(String orderId, Integer count) {
            return orderId + "x" + count;
        }

        public String cancel(String orderId) {
            throw new IllegalStateException("订单不存在: " + orderId);
        }

        public String clear() {
            return null;
        }
    }

    private final LogSettingLogic logSettingLogic = mock(LogSettingLogic.class);

    private final LoginUserLogic loginUserLogic = mock(LoginUserLogic.class);

    private final LogStorageLogic logStorageLogic = mock(LogStorageLogic.class);

    private final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/order");

    private OrderService orderService;

    @BeforeEach
    void setUp() {
        LogAnalysisLogic logAnalysisLogic = new LogAnalysisLogic(logSettingLogic, loginUserLogic, logStorageLogic);
        ProxyFactory proxyFactory = new ProxyFactory(new OrderService());
        proxyFactory.addAdvice(new LogBookInterceptor(logAnalysisLogic));
        proxyFactory.addAdvice(new LogbookThrowsAdvice(logAnalysisLogic));
        // OrderService implements no interfaces, so ProxyFactory builds a class-based proxy and
        // this cast works.
        orderService = (OrderService) proxyFactory.getProxy();

        request.addHeader("X-Forwarded-For", "10.0.0.7, 10.0.0.1");
        request.addHeader("User-Agent", "curl/8.0");
        // The expected IP, URL and user agent come from this request. tearDown clears it so that
        // it does not leak into other tests.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        when(loginUserLogic.getUserId()).thenReturn("u1");
        when(loginUserLogic.getUserName()).thenReturn("张三");
        when(logSettingLogic.getByUrl("/order")).thenReturn(setting());
    }

    @AfterEach
    void tearDown() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void returningCallIsLoggedAndItsValueReturned() {
        assertEquals("A1x2", orderService.place("A1", 2));

        // The IP is the first forwarded address and status is 0. The message is "订单 ${orderId} 数量
        // ${count!}" rendered with A1 and 2.
        assertEquals(new LogDTO("10.0.0.7", "/order", "下单", "u1", "张三", 0, "订单 A1 数量 2", "结果 A1x2", "curl/8.0"),
                savedLog());
    }

    @Test
    void throwingCallIsLoggedWithItsMessageAndStillThrows() {
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> orderService.cancel("B9"));

        assertEquals("订单不存在: B9", thrown.getMessage());
        LogDTO saved = savedLog();
        // cancel has no count parameter, so ${count!} renders empty and leaves the trailing space.
        assertEquals("订单 B9 数量 ", saved.getMessage());
        assertEquals("订单不存在: B9", saved.getResult());
    }

    @Test
    void urlWithoutSettingStoresNothing() {
        request.setRequestURI("/unknown");

        assertEquals("A1x2", orderService.place("A1", 2));

        // Waiting for the lookup first shows that the logging work ran, so the never() check after
        // it cannot pass simply because it ran too early.
        verify(logSettingLogic, timeout(2000)).getByUrl("/unknown");
        verify(logStorageLogic, after(300).never()).save(any());
    }

    @Test
    void failedSaveIsLoggedWithItsCause() {
        Logger logger = (Logger) LoggerFactory.getLogger(LogAnalysisLogic.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        doThrow(new IllegalStateException("存储不可用")).when(logStorageLogic).save(any());

        assertEquals("A1x2", orderService.place("A1", 2));

        // after(300) gives the save time to run and fail before the appender is detached and its
        // first event is read.
        verify(logStorageLogic, after(300)).save(any());
        logger.detachAppender(appender);
        assertEquals("存储不可用", appender.list.get(0).getThrowableProxy().getMessage());
    }

    @Test
    void noArgumentsAndNullReturnGiveEmptyMessageAndResultAndUnusableProxyHeaderGivesRemoteAddress() {
        request.removeHeader("X-Forwarded-For");
        // "unknown" is skipped by RequestUtil, so the IP falls back to the remote address set
        // next.
        request.addHeader("X-Forwarded-For", "unknown");
        request.setRemoteAddr("192.168.1.5");

        assertNull(orderService.clear());

        LogDTO saved = savedLog();
        // The test expects an empty message and an empty result here, even though the setting
        // defines templates for both.
        assertEquals("", saved.getMessage());
        assertEquals("", saved.getResult());
        assertEquals("192.168.1.5", saved.getIp());
    }

    private LogDTO savedLog() {
        ArgumentCaptor<LogDTO> captor = ArgumentCaptor.forClass(LogDTO.class);
        // This waits up to two seconds for one save call, and the captor then holds the LogDTO
        // passed to it.
        verify(logStorageLogic, timeout(2000)).save(captor.capture());
        return captor.getValue();
    }

    private static LogSettingDTO setting() {
        LogSettingDTO logSettingDTO = new LogSettingDTO();
        logSettingDTO.setBusinessName("下单");
        logSettingDTO.setParamTemplate("订单 ${orderId} 数量 ${count!}");
        logSettingDTO.setReturnTemplate("结果 ${result}");
        return logSettingDTO;
    }
}
