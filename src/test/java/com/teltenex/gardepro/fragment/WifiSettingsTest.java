/*
 * Robolectric tests that start MainTabActivity, switch to tab 3 and drive its settings rows
 * against the camera reached through the statically imported hosts. Each test clicks a row, toggle
 * or confirm dialog, then checks the camera's stored settings, the requests it served or the
 * latest toast. Picker screens are started by hand from the intent the tab queued, and their
 * result is handed back through the shadow. This means open must run before marked and pick, all
 * against the main set by startOnSettings.
 */
package com.teltenex.gardepro.fragment;

import static com.teltenex.gardepro.activity.WifiCameraApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.activity.WifiCameraApp;
import com.teltenex.gardepro.activity.SettingLanguageActivity;
import com.teltenex.gardepro.activity.SettingTransferFrequencyActivity;
import com.teltenex.gardepro.activity.SettingVideoLengthActivity;
import com.teltenex.gardepro.host.CameraLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Settings tab of a connected Wi-Fi camera: values shown, pickers, toggles and radios, factory reset, refusals. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingsTest {

    /**
     * Runs after every test, failed ones included, so WifiCameraApp.close() is reached whatever a
     * test changed.
     */
    @After
    public void close() {
        WifiCameraApp.close();
    }

    /**
     * Set by startOnSettings and read by open and pick; those helpers throw NullPointerException
     * if called before it.
     */
    private MainTabActivity main;

    /**
     * Blocks until the device name field shows the camera's name, so later clicks hit a tab
     * already filled from the camera; the controller is returned for tests that must drive the
     * lifecycle.
     */
    private ActivityController<MainTabActivity> startOnSettings() {
        ActivityController<MainTabActivity> screen = start();
        main = screen.get();
        tab(main, 3);
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_device_name).equals("CAM8Z6"));
        return screen;
    }

    /** Opens the picker of a settings row; returns the started screen. */
    private Activity open(int row, Class<? extends Activity> screen) {
        main.findViewById(row).performClick();
        // Peeking leaves the intent queued, because pick later takes it with
        // getNextStartedActivity to pair the picker's result with the request that started it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the tab's own intent gives the picker the extras the tab sent; setup runs
        // it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Rows of the picker's list that carry the check mark. */
    private static List<Integer> marked(Activity picker, int list) {
        ListView lv = picker.findViewById(list);
        List<Integer> rows = new ArrayList<>();
        // A missing adapter gives an empty list rather than an exception, which is what the
        // unlisted-language test expects; each row is built fresh and judged by its check mark's
        // visibility.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_item_selected).getVisibility() == View.VISIBLE) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** Taps row {@code pos} of the picker and hands its result back to the settings tab. */
    private void pick(Activity picker, int list, int pos) {
        ListView lv = picker.findViewById(list);
        // The position is passed as both position and id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Delivers the picker's result code and data to the tab as a finished activity would, then
        // runs posted main-looper work so the tab acts on it.
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickersMarkTheCurrentValueAndSetTheChosenOne() {
        startOnSettings();
        Activity length = open(R.id.ll_video_length, SettingVideoLengthActivity.class);
        assertEquals(List.of(1), marked(length, R.id.lv_video_length)); // 10 s of 5, 10, 20, 30, 60
        String before = text(main.getWindow().getDecorView(), R.id.tv_video_length);
        // Cleared so the served check below sees only requests made by the pick.
        hosts.requests.clear();
        // With lengths 5, 10, 20, 30 and 60, row 3 is 30, which the next assertions read back from
        // the camera.
        pick(length, R.id.lv_video_length, 3);
        // Waits for any change in the shown text rather than a fixed label.
        waitFor(() -> !text(main.getWindow().getDecorView(), R.id.tv_video_length).equals(before));
        assertEquals(30, hosts.camera.settings.getIntValue("video_length"));
        assertTrue(served("GET http://192.168.8.1:8080/cmd/getSetting"));

        Activity language = open(R.id.ll_language, SettingLanguageActivity.class);
        assertEquals(List.of(0), marked(language, R.id.lv_language));
        pick(language, R.id.lv_language, 2);
        waitFor(() -> hosts.camera.settings.getIntValue("language") == 2);

        Activity frequency = open(R.id.ll_transfer_frequency, SettingTransferFrequencyActivity.class);
        assertEquals(List.of(4), marked(frequency, R.id.lv_transfer_frequency)); // none set: each detection
        pick(frequency, R.id.lv_transfer_frequency, 2);
        // Row 2 is stored as 6, so the picker sends a code per row, not the row index.
        waitFor(() -> hosts.camera.settings.getIntValue("transferFrequency") == 6);
    }

    @Test
    public void aLanguageTheAppDoesNotListOpensAnEmptyPicker() {
        startOnSettings();
        // put returns the old mask, which the finally block restores even if an assertion fails.
        Object mask = hosts.camera.para.put("lang", (1 << 9) | 0b1111); // four known languages and a tenth
        try {
            hosts.camera.settings.put("language", 9);
            // The test relies on leaving for tab 2 and returning to tab 3 to make the settings tab
            // read the changed mask and language.
            tab(main, 2);
            tab(main, 3);
            // Four listed languages match the four low bits; language 9 is not among them, so the
            // row shows a dash.
            waitFor(() -> SettingsFragment.supportedLanguages.length == 4 && text(main.getWindow().getDecorView(), R.id.tv_language).equals("-"));
            Activity language = open(R.id.ll_language, SettingLanguageActivity.class);
            // No row is marked, because the current language has no row.
            assertEquals(List.of(), marked(language, R.id.lv_language));
        } finally {
            hosts.camera.para.put("lang", mask);
        }
    }

    @Test
    public void togglesAndRadiosSetTheirKeys() {
        startOnSettings();
        main.findViewById(R.id.cb_video_sound).performClick();
        waitFor(() -> hosts.camera.settings.getIntValue("video_sound") == 0);
        main.findViewById(R.id.rb_video).performClick();
        waitFor(() -> hosts.camera.settings.getIntValue("photo_or_video") == 1);
        // each change is read back from the camera; the sound's read may come first, with the old mode
        com.teltenex.gardepro.host.HostStandIns.settle();
        // In video mode the photo parameter block must be hidden once all read-backs have landed.
        assertEquals(View.GONE, main.findViewById(R.id.ll_photo_params).getVisibility());
    }

    @Test
    public void factoryResetAfterConfirming() {
        startOnSettings();
        // A non-default value, so the reset is visible as 60 turning back into 10.
        hosts.camera.settings.put("video_length", 60);
        main.findViewById(R.id.ll_factory_reset).performClick();
        confirm(main);
        waitFor(() -> "Factory reset done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, hosts.camera.settings.getIntValue("video_length"));
    }

    @Test
    public void busyCameraRefusesResetAndSettings() {
        startOnSettings();
        // With busy set to 3, the reset is refused with the photo-in-progress toast, and so is the
        // later sound toggle.
        hosts.camera.busy = 3;
        main.findViewById(R.id.ll_factory_reset).performClick();
        confirm(main);
        waitFor(() -> "The camera is taking a photo, please wait".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.cb_video_sound).performClick();
        waitFor(() -> "Updating the camera settings failed".equals(ShadowToast.getTextOfLatestToast()));
        // The refused toggle leaves the stored sound value at 1.
        assertEquals(1, hosts.camera.settings.getIntValue("video_sound"));
    }

    @Test
    public void emptyResetAndFormatRepliesAreNoSuccess() {
        startOnSettings();
        // An empty body for the reset must count as a failure, not success.
        hosts.camera.replies.put("/cmd/resetFact", "");
        main.findViewById(R.id.ll_factory_reset).performClick();
        confirm(main);
        waitFor(() -> "System error".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        hosts.camera.replies.put("/cmd/format/start", "");
        main.findViewById(R.id.ll_format_sd_card).performClick();
        confirm(main);
        waitFor(() -> "System error".equals(ShadowToast.getTextOfLatestToast()));
        // A failed start must not go on to poll for the format result.
        assertFalse(served("/cmd/format/result"));

        hosts.camera.replies.clear();
        hosts.camera.replies.put("/cmd/format/result", "");
        main.findViewById(R.id.ll_format_sd_card).performClick();
        confirm(main);
        waitFor(() -> served("/cmd/format/result"));
        // Gives any late poll reply time to arrive before checking that no success toast appeared.
        idle(1000);
        assertNotEquals("SD card formatted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormatPollAnsweredAfterLeavingIsDropped() {
        ActivityController<MainTabActivity> screen = startOnSettings();
        main.findViewById(R.id.ll_format_sd_card).performClick();
        confirm(main);
        waitFor(() -> hosts.camera.formatting);
        leaveBeforeTheCameraAnswers(screen, () -> waitFor(() -> served("/cmd/format/result")));
        // The poll answered after the screen is left must not produce the success toast.
        assertNotEquals("SD card formatted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busyCameraRefusesToFormatAndTheSpinnerGoes() {
        startOnSettings();
        idle(1500); // the start-up replies of the other tabs, which hide the spinner too
        hosts.camera.busy = 2;
        main.findViewById(R.id.ll_format_sd_card).performClick();
        confirm(main);
        waitFor(() -> "The camera is recording, please wait".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup content = main.findViewById(android.R.id.content);
        // Scans each direct child of the content view; any visible ProgressBar means the spinner
        // stayed after the refusal.
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof ProgressBar && content.getChildAt(i).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void videoQualityShowsEachSupportedCode() {
        startOnSettings();
        Object mask = hosts.camera.para.put("video_quality", 0b100011); // 1080P, 720P and 2160P
        try {
            hosts.camera.settings.put("video_quality", 5);
            tab(main, 2);
            tab(main, 3);
            // Setting 5 with the given mask must be shown as 2160P.
            waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_video_quality).equals("2160P"));
        } finally {
            hosts.camera.para.put("video_quality", mask);
        }
    }

    @Test
    public void notConnectedCameraOpensNoPicker() {
        startOnSettings();
        CameraLink.disconnect();
        main.findViewById(R.id.ll_video_length).performClick();
        assertEquals("No camera connected", ShadowToast.getTextOfLatestToast());
        // The refusal toast appears at once and no picker intent is queued.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
