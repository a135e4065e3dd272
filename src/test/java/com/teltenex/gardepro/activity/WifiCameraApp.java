package com.teltenex.gardepro.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.CameraLink;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.view.ConfirmWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support for the Wi-Fi camera jobs: the app started with a bound, current and connected Wi-Fi camera. */
public final class WifiCameraApp {

    public static HostStandIns hosts;
    private static ActivityController<MainTabActivity> last;

    /** Starts the stand-ins, connects the camera, and runs SplashActivity → MainTabActivity. */
    public static ActivityController<MainTabActivity> start() {
        hosts = HostStandIns.start();
        hosts.camera.busy = 0;
        hosts.camera.sdCard = true;
        hosts.camera.recording = hosts.camera.takingPhoto = hosts.camera.formatting = hosts.camera.standby = false;
        hosts.camera.resetSettings();
        hosts.camera.resetMedia();
        hosts.camera.replies.clear();
        hosts.requests.clear();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        CameraLink.connect(RuntimeEnvironment.getApplication(), "0001");
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy(); // it finished itself
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // the start-up notice is not part of these jobs
        }
        last = main;
        return main;
    }

    /** Closes the main screen started last, unless closed already, so that it leaves the EventBus the tests share; call it after each test. */
    public static void close() {
        HostStandIns.settle();
        Lifecycle.State state = last.get().getLifecycle().getCurrentState();
        if (state == Lifecycle.State.DESTROYED) {
            return; // the test closed it already
        }
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            last.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            last.stop();
        }
        last.destroy();
    }

    /** Idles the main looper (advancing its clock) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; served " + hosts.requests, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper run (advancing its clock) for about {@code ms} milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs {@code step} and then destroys the screen while the camera holds back its replies, so that what the
     * step asked for is answered only after the screen is gone; then lets those replies (and any timer) run.
     */
    public static void leaveBeforeTheCameraAnswers(ActivityController<MainTabActivity> screen, Runnable step) {
        synchronized (hosts.camera) {
            step.run();
            screen.pause().stop().destroy();
        }
        idle(1500);
    }

    /** Taps tab {@code pos} of the bottom bar and lets DEVICE_SWITCH arrive. */
    public static void tab(MainTabActivity main, int pos) {
        int[] ids = {R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3,
                R.id.llBottomTabTab4, R.id.llBottomTabTab5};
        main.findViewById(ids[pos]).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Answers OK to the ConfirmWindow the screen just opened. */
    public static void confirm(android.app.Activity screen) {
        Intent window = shadowOf(screen).getNextStartedActivity();
        org.junit.Assert.assertEquals(ConfirmWindow.class.getName(), window.getComponent().getClassName());
        shadowOf(screen).receiveResult(window, android.app.Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
    }

    /** Whether the camera stand-in has served a request whose "METHOD url" ends with {@code end}. */
    public static boolean served(String end) {
        return hosts.requests.stream().anyMatch(r -> r.endsWith(end));
    }

    public static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
