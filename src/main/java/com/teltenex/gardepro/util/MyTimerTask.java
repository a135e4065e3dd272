/*
 * Keeps one TimerTask and makes a fresh Timer on each start; stop cancels that Timer, which also
 * ends its thread.
 */
package com.teltenex.gardepro.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器：start 后每隔 period 毫秒（首次也在 period 之后）在定时器线程上执行一次 task，stop 取消。
 * TimerTask 只能排定一次，所以每次开始都新建一个 MyTimerTask。
 */
public class MyTimerTask {
    private final long period;
    private final TimerTask task;
    private Timer timer;

    public MyTimerTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        timer = new Timer();
        // The first run waits a full period, and later runs follow at the same spacing.
        timer.schedule(task, period, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Nulling the field makes a second stop harmless.
            timer = null;
        }
    }
}
