/*
 * Process-wide singleton that runs log tasks one at a time, in the order they were submitted, on
 * one daemon thread, so the caller does not wait for logging.
 */
package com.belvebex.logbook.logic;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description: 异步日志管理，日志任务在调用线程之外执行
 */

public final class LogManager {

    private static final LogManager ME = new LogManager();

    /**
     * 日志线程，守护线程不阻止应用退出
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "logbook-log");
        thread.setDaemon(true);
        return thread;
    });

    private LogManager() {
    }

    public static LogManager me() {
        return ME;
    }

    /**
     * 执行日志任务
     *
     * @param task 日志任务
     */
    public void executeLog(TimerTask task) {
        // If a task throws, the single-thread executor replaces its worker thread, so later tasks
        // still run.
        executor.execute(task);
    }
}
