/*
 * Follows the firmware upgrade from the status tab's version row: the screen it opens, the
 * comparison with the firmware store's last entry, the upload, and the version the camera reports
 * afterwards. Each test starts from the camera fields set in camera() and an empty request log.
 * settle() lets pending replies land before the next test. startConnected goes through splash and
 * the camera link to the main tab and waits out the automatic version check, so later counts only
 * see requests the test itself causes. waitFor and idle advance the main looper and also sleep in
 * real time, which gives background work time to run.
 */
package com.teltenex.gardepro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.CameraLink;
import com.teltenex.gardepro.Screens;
import com.teltenex.gardepro.host.HostStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    /**
     * count compares whole strings, so the method and the full URL must match the logged request
     * exactly.
     */
    private static final String VER_INFO = "GET https://mobile.s3.cn-northwest-1.amazonaws.com.cn/release/ver_info/CAM8Z6_T20.json";

    private HostStandIns h;

    @Before
    public void camera() {
        h = HostStandIns.start();
        h.camera.firmwareVersion = "V1.0.3";
        h.camera.busy = 0;
        h.camera.sdCard = true;
        // The shared camera is reset field by field, so each test begins with the same idle camera
        // that has a card in it.
        h.camera.recording = h.camera.takingPhoto = h.camera.formatting = false;
        h.camera.uploads.clear();
        h.requests.clear();
    }

    /** Replies still on their way land before the next test changes the stored state. */
    @After
    public void settle() {
        HostStandIns.settle();
        Screens.closeAll();
    }

    @Test
    public void upgradesFromTheStatusTabsCheckToTheListedVersion() {
        MainTabActivity main = startConnected();
        main.findViewById(R.id.ll_version).performClick();
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The tap reuses the answer fetched at start-up. startConnected cleared the log, and no
        // new version-info request appears in it.
        assertEquals(0, count(VER_INFO));

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        assertEquals("V1.0.3", text(screen, R.id.tv_version_current));
        assertEquals(latest().getString("ver"), text(screen, R.id.tv_version_latest));
        screen.findViewById(R.id.btn_upgrade).performClick();
        String complete = screen.getString(R.string.upgrade_complete_g5a6r7p8r9o);
        // The upgrade runs in the background, and waitFor polls until the third step shows the
        // completion text.
        waitFor(() -> complete.equals(text(screen, R.id.tv_upgrade_3)));

        assertEquals(latest().getString("ver"), text(screen, R.id.tv_version_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_upgrade_completed).getVisibility());
        assertEquals(latest().getString("ver"), h.camera.firmwareVersion);
        // The upload name is built from the version the camera now reports, so this only holds
        // after that version has changed.
        assertTrue(h.requests.contains("POST http://192.168.8.1:8080/upload/CAM8Z6_T20_" + h.camera.firmwareVersion + ".bin"));
    }

    @Test
    public void saysLatestVersionWhenTheCameraHasIt() {
        h.camera.firmwareVersion = latest().getString("ver");
        MainTabActivity main = startConnected();
        main.findViewById(R.id.ll_version).performClick();
        ShadowLooper.idleMainLooper();
        // When nothing newer is listed, the tap starts no screen and only shows the latest-version
        // toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.latest_version_g5a6r7p8r9o), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadTheCameraRefusesEndsInTheFailurePanel() {
        // With busy at 2, the assertions below expect the upload to be refused: no file arrives,
        // no upgrade start is posted and the version stays.
        h.camera.busy = 2;
        CameraLink.connect(RuntimeEnvironment.getApplication(), "U1");
        // Opened directly through createIntent with the current version, the target version and
        // its download URL, without going through the main tab.
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, UpgradeActivity.createIntent(
                RuntimeEnvironment.getApplication(), "V1.0.3", latest().getString("ver"), latest().getString("url"))).setup().get();
        screen.findViewById(R.id.btn_upgrade).performClick();
        waitFor(() -> screen.findViewById(R.id.ll_upgrade_fail).getVisibility() == View.VISIBLE);

        assertEquals(screen.getString(R.string.upload_firmware_fail_g5a6r7p8r9o), text(screen, R.id.tv_upgrade_fail));
        assertTrue(h.camera.uploads.isEmpty());
        assertEquals(0, count("POST http://192.168.8.1:8080/cmd/upgrade/start"));
        assertEquals("V1.0.3", h.camera.firmwareVersion);
    }

    /** Splash, the camera linked, the status tab up and its automatic version check answered; requests and started screens so far dropped. */
    private MainTabActivity startConnected() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        CameraLink.connect(RuntimeEnvironment.getApplication(), "U1");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // Waits for both the version-info request and the camera's version shown on the tab, then
        // idles 300 ms more so stray replies land before the log is cleared.
        waitFor(() -> count(VER_INFO) > 0 && h.camera.firmwareVersion.equals(text(main, R.id.tv_version_value)));
        idle(300);
        h.requests.clear();
        // Drains every screen started so far, so later calls to getNextStartedActivity see only
        // what the test's own taps start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start-up tips window
        }
        return main;
    }

    /** The last version the firmware store lists for the camera. */
    private JSONObject latest() {
        // The key is brand and product joined by an underscore. A missing key fails with a null
        // pointer and an empty list fails on index -1.
        JSONArray list = h.files.firmware.get(h.camera.brand + "_" + h.camera.product);
        return list.getJSONObject(list.size() - 1);
    }

    private int count(String request) {
        return (int) h.requests.stream().filter(request::equals).count();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of about 50 ms, roughly ten seconds. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) {
        // Works in 10 ms slices, advancing virtual looper time and sleeping the same real time.
        // For example, 300 gives 30 slices, and 25 rounds up to 3 slices, about 30 ms.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
