/*
 * Robolectric tests of the status tab that MainTabActivity shows on start, with no tab switch
 * needed. Each test waits until the clock and the video count are filled from the camera, then
 * clicks rows and buttons, confirms dialogs and checks the shown text, the latest toast, the
 * camera's media and clock, and the requests it served. The leaveBeforeTheCameraAnswers cases
 * check that a reply arriving after the screen is gone shows no success toast and starts no polls.
 */
package com.teltenex.gardepro.fragment;

import static com.teltenex.gardepro.activity.WifiCameraApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.activity.WifiCameraApp;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.view.ConfirmWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Status tab of a connected Wi-Fi camera: the merged /cmd/info/1..4, clock sync, SD format, disconnect, unbind. */
@RunWith(RobolectricTestRunner.class)
public class WifiStatusTest {

    /**
     * Runs after every test, so WifiCameraApp.close() is reached even when an assertion fails.
     */
    @After
    public void close() {
        WifiCameraApp.close();
    }

    private MainTabActivity main;
    /**
     * The fragment container, so text lookups are scoped to the tab on show; set together with
     * main by startOnStatus.
     */
    private View v;

    private ActivityController<MainTabActivity> startOnStatus() {
        ActivityController<MainTabActivity> screen = start();
        main = screen.get();
        v = main.findViewById(R.id.flMainTabFragmentContainer);
        // Waiting on both fields means the merged status replies have been applied before a test
        // acts.
        waitFor(() -> !text(v, R.id.tv_date_time_value).isEmpty() && !text(v, R.id.tv_number_of_video).equals("-"));
        return screen;
    }

    @Test
    public void showsTheMergedStatusAndNoSdCard() {
        startOnStatus();
        // Items of type 1 are counted as photos; every other item is counted as a video, as the
        // video assertion below shows.
        long photos = hosts.camera.media().stream().filter(m -> m.type == 1).count();
        waitFor(() -> text(v, R.id.tv_number_of_photo).equals(String.valueOf(photos)));
        assertEquals("CAM8Z6 T20", text(v, R.id.tv_model_value));
        assertEquals(hosts.camera.firmwareVersion, text(v, R.id.tv_version_value));
        assertEquals("85%", text(v, R.id.tv_battery_value));
        // 23.0 °C gives 23 × 9 / 5 + 32 = 73.4 °F, both shown in one field.
        assertEquals("23.0\u00B0C / 73.4\u00B0F", text(v, R.id.tv_temperature_value));
        assertEquals("0 GB used of 29.7 GB", text(v, R.id.tv_sdcard_detail));
        assertEquals(String.valueOf(hosts.camera.media().size() - photos), text(v, R.id.tv_number_of_video));
        assertEquals("USA (Eastern)", text(v, R.id.tv_time_zone_value));

        hosts.camera.sdCard = false;
        // Leaving for tab 3 and returning to tab 2 makes the status tab read the camera again
        // without its SD card.
        tab(main, 3);
        tab(main, 2);
        waitFor(() -> text(v, R.id.tv_sdcard_value).equals("No SD card"));
        // With no card, the photo count falls back to a dash.
        assertEquals("-", text(v, R.id.tv_number_of_photo));
    }

    @Test
    public void syncsTheClockThenReadsItBack() {
        startOnStatus();
        // Cleared so served sees only the requests made after the sync click.
        hosts.requests.clear();
        v.findViewById(R.id.btn_sync_time).performClick();
        waitFor(() -> served("/cmd/info/4") && hosts.camera.clock != null && text(v, R.id.tv_date_time_value).equals(hosts.camera.clock));
        // an earlier status poll may have read back the same second before the sync's reply came
        waitFor(() -> "Camera time synced".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formatsTheSdCardAfterConfirming() {
        startOnStatus();
        v.findViewById(R.id.ll_sd_card).performClick();
        confirm(main);
        waitFor(() -> "SD card formatted".equals(ShadowToast.getTextOfLatestToast()) && text(v, R.id.tv_number_of_photo).equals("0"));
        assertTrue(hosts.camera.media().isEmpty());
    }

    @Test
    public void busyCameraRefusesToFormat() {
        startOnStatus();
        // The finally block resets busy so the camera is no longer refusing when close runs.
        hosts.camera.busy = 2;
        try {
            v.findViewById(R.id.ll_sd_card).performClick();
            confirm(main);
            waitFor(() -> "The camera is recording, please wait".equals(ShadowToast.getTextOfLatestToast()));
            // The refused format left the media untouched.
            assertFalse(hosts.camera.media().isEmpty());
        } finally {
            hosts.camera.busy = 0;
        }
    }

    @Test
    public void emptyFormatRepliesAreNoSuccess() {
        startOnStatus();
        hosts.camera.replies.put("/cmd/format/start", "");
        v.findViewById(R.id.ll_sd_card).performClick();
        confirm(main);
        waitFor(() -> "System error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(served("/cmd/format/result"));

        hosts.camera.replies.clear();
        hosts.camera.replies.put("/cmd/format/result", "");
        v.findViewById(R.id.ll_sd_card).performClick();
        confirm(main);
        waitFor(() -> served("/cmd/format/result"));
        idle(1000);
        assertNotEquals("SD card formatted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileFormattingEndsThePolls() {
        startOnStatus();
        // The test relies on this reply being one the tab answers by polling again, so polls keep
        // going until the screen closes.
        hosts.camera.replies.put("/cmd/format/result", "{\"code\":4}");
        v.findViewById(R.id.ll_sd_card).performClick();
        confirm(main);
        waitFor(() -> served("/cmd/format/result"));
        WifiCameraApp.close();
        // Lets a poll already sent land before the request log is cleared.
        idle(500); // a poll already on its way
        hosts.requests.clear();
        // A further 1.5 s with no result request proves the polling stopped.
        idle(1500);
        assertFalse(served("/cmd/format/result"));
    }

    @Test
    public void aPollAnsweredAfterLeavingIsDropped() {
        ActivityController<MainTabActivity> screen = startOnStatus();
        v.findViewById(R.id.ll_sd_card).performClick();
        confirm(main);
        waitFor(() -> hosts.camera.formatting);
        leaveBeforeTheCameraAnswers(screen, () -> waitFor(() -> served("/cmd/format/result")));
        assertNotEquals("SD card formatted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormatStartAnsweredAfterLeavingStartsNoPolls() {
        ActivityController<MainTabActivity> screen = startOnStatus();
        v.findViewById(R.id.ll_sd_card).performClick();
        // Confirming happens inside the helper, so the format start is answered only after the
        // screen is left.
        leaveBeforeTheCameraAnswers(screen, () -> confirm(main));
        assertFalse(served("/cmd/format/result"));
    }

    @Test
    public void aClockSyncAnsweredAfterLeavingIsDropped() {
        ActivityController<MainTabActivity> screen = startOnStatus();
        leaveBeforeTheCameraAnswers(screen, () -> v.findViewById(R.id.btn_sync_time).performClick());
        assertNotEquals("Camera time synced", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectDropsTheLinkAndDisablesTheButtons() {
        startOnStatus();
        v.findViewById(R.id.btn_disconnect).performClick();
        // Disconnecting clears the connected device at once, with no wait.
        assertNull(MyApplication.getInstance().getCurrentConntectedDevice());
        assertFalse(v.findViewById(R.id.btn_disconnect).isEnabled());
        assertFalse(v.findViewById(R.id.btn_sync_time).isEnabled());

        // With no link, the clock row refuses with a toast.
        v.findViewById(R.id.ll_clock).performClick();
        assertEquals("No camera connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindRemovesTheCamera() {
        startOnStatus();
        v.findViewById(R.id.btn_unbind).performClick();
        // Peeking reads the confirm screen's message without removing its intent.
        assertEquals("Unbind camera 0001?", shadowOf(main).peekNextStartedActivity().getStringExtra(ConfirmWindow.CONFIRM_MSG));
        confirm(main);
        waitFor(() -> main.findViewById(R.id.ll_no_device).getVisibility() == View.VISIBLE);
        assertNull(DataManager.getInstance().getCurrentDevice());
        // Unbinding the only camera empties the device list and clears the current device.
        assertTrue(DataManager.getInstance().getDeviceListAll().isEmpty());
    }
}
