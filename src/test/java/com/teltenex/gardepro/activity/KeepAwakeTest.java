package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.WifiCameraApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltenex.gardepro.application.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

/** While a connected Wi-Fi camera is current, MainTabActivity's 10 s timer resets the camera's standby, not in background. */
@RunWith(RobolectricTestRunner.class)
public class KeepAwakeTest {

    @After
    public void close() {
        WifiCameraApp.close();
    }

    /** One tick of the activity's standby timer (its java.util.Timer would run it every 10 s). */
    private static void tick(MainTabActivity main) {
        Object timer = ReflectionHelpers.getField(main, "timerTask");
        assertEquals(10000L, (long) ReflectionHelpers.<Long>getField(timer, "period"));
        ReflectionHelpers.<TimerTask>getField(timer, "task").run();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void resetsTheStandbyEveryTickUnlessInBackground() {
        ActivityController<MainTabActivity> controller = start();
        int before = hosts.camera.standbyResets;
        tick(controller.get());
        waitFor(() -> hosts.camera.standbyResets == before + 1);
        assertTrue(served("GET http://192.168.8.1:8080/cmd/standby/reset"));

        controller.pause().stop();
        // utilcode's AppUtils tells the app it went to background; its foreground count is static and other
        // tests' screens left open in this JVM would keep it above zero, so its call is made here
        MyApplication.getInstance().onBackground(controller.get());
        hosts.requests.clear();
        tick(controller.get());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(before + 1, hosts.camera.standbyResets);
    }
}
