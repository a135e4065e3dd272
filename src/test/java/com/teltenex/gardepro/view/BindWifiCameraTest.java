package com.teltenex.gardepro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.DeviceBindSearchActivity;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.activity.SplashActivity;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CameraLink;
import com.teltenex.gardepro.Screens;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import zuo.biao.library.util.ToolUtil;

@RunWith(RobolectricTestRunner.class)
public class BindWifiCameraTest {

    private Application app;
    private CameraLink camera;

    /** The phone: Bluetooth, location and the app's permissions on, the app's Bluetooth service bindable; the camera beside it. */
    @Before
    public void phoneAndCamera() {
        HostStandIns.start();
        app = RuntimeEnvironment.getApplication();
        CameraLink.phoneReady(app);
        camera = CameraLink.inRange("A1B2");
    }

    /** Replies still on their way land before the next test changes the stored state. */
    @After
    public void settle() {
        HostStandIns.settle();
        Screens.closeAll();
    }

    @Test
    public void findsBindsAndConnectsACamera() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's started intent is read only after 600 ms of looper time, by which point it
        // is expected to have started MainTabActivity.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // Tapping the no-device row opens a model picker; faking its result with DEVICE_MODEL_WIFI
        // makes main start the BLE search for that model.
        main.findViewById(R.id.ll_no_device).performClick();
        Intent models = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(models, Activity.RESULT_OK, new Intent().putExtra("DEVICE_MODEL", "DEVICE_MODEL_WIFI"));
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        DeviceBindSearchActivity search = Robolectric.buildActivity(DeviceBindSearchActivity.class, searchIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = search.findViewById(R.id.lv_device_bluetooth);
        // Exactly one row is expected, for the single camera that inRange put in the LE scan
        // results.
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent windowIntent = shadowOf(search).getNextStartedActivity();
        BindWifiDeviceWindow window = Robolectric.buildActivity(BindWifiDeviceWindow.class, windowIntent).setup().get();
        waitFor(window::isFinishing);
        // Robolectric doesn't pass results between activities by itself, so the window's result is
        // copied into the search screen, and then the search's into main, in the order a real back
        // stack would return them.
        shadowOf(search).receiveResult(windowIntent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // One second of looper time lets main act on the bind result before its state is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The window returns the camera's Bluetooth MAC as DEVICE_MAC_ADDRESS, the same key under
        // which DataManager holds the Wi-Fi device.
        assertEquals(camera.mac, shadowOf(window).getResultIntent().getStringExtra("DEVICE_MAC_ADDRESS"));
        Device current = DataManager.getInstance().getCurrentDevice();
        assertEquals("A1B2", current.getName());
        assertEquals("DEVICE_MODEL_WIFI", DataManager.getInstance().getDeviceWifiByAddress(camera.mac).getModel());
        assertTrue(Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), current));
        // PHONE_IP shows the phone joined the camera's access point, which CameraLink starts one
        // second after it gets WIFI_ON.
        assertEquals(CameraLink.PHONE_IP, ToolUtil.getIP(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_signal).getVisibility());
        // Expected visibility of llBottomTabTab0 to llBottomTabTab5 with a Wi-Fi camera as the
        // current device: tabs 0 and 4 hidden, the rest shown. The ids are looked up by name
        // because the names are built from the index.
        int[] shown = {View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int tab = 0; tab < shown.length; tab++) {
            int id = main.getResources().getIdentifier("llBottomTabTab" + tab, "id", main.getPackageName());
            assertEquals("tab " + tab, shown[tab], main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aCameraThatNeverAnswersEndsInTheFailureMessage() {
        // The camera still records every command but never answers OK and never starts its access
        // point.
        camera.answers = false;
        BindWifiDeviceWindow window = Robolectric.buildActivity(BindWifiDeviceWindow.class,
                BindWifiDeviceWindow.createIntent(app, camera.mac, camera.name, true)).setup().get();
        // Waiting for the first command makes sure the window has reached the camera over BLE
        // before 30 s of looper time run out its timers.
        waitFor(() -> !camera.commands.isEmpty());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        assertEquals(app.getString(R.string.tips_wifi_device_failed),
                ((TextView) window.findViewById(R.id.tv_bind_wifi_msg)).getText().toString());
        assertNull(DataManager.getInstance().getDeviceWifiByAddress(camera.mac));
        assertEquals("0.0.0.0", ToolUtil.getIP(app));
    }

    /** Runs the main looper (and its clock) until the condition holds; BLE timers and replies come from other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Wall-clock time bounds the wait, not looper time: each round advances the looper 100 ms,
        // then sleeps 20 ms so other threads can post their work.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
