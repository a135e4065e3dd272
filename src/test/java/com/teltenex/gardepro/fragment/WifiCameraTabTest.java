package com.teltenex.gardepro.fragment;

import static com.teltenex.gardepro.activity.WifiCameraApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.DeviceManageActivity;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.activity.WifiCameraApp;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.media.RtspPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Camera tab of a connected Wi-Fi camera: live view, photo, video, mode switch, infrared, device management. */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraTabTest {

    @After
    public void close() {
        WifiCameraApp.close();
    }

    /**
     * Set by startOnCamera, which each test calls before touching the tab.
     */
    private MainTabActivity main;
    /**
     * The camera tab's fragment, whose view every lookup in view() goes through.
     */
    private CameraFragment camera;

    private void startOnCamera() {
        main = start().get();
        tab(main, 1);
        // The fragment is found by type among the attached fragments; get throws if the tab
        // attached none.
        camera = (CameraFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraFragment).findFirst().get();
    }

    private View view(int id) {
        // Ids are looked up inside the fragment's view so they resolve to the camera tab's widgets
        // and not another tab's.
        return camera.getView().findViewById(id);
    }

    @Test
    public void liveViewPlaysTheCamerasStreamAndShowsItsInfrared() {
        startOnCamera();
        RtspPlayer player = (RtspPlayer) view(R.id.video);
        // The live view counts as playing only once the loading spinner is gone and the player
        // reports playback.
        waitFor(() -> view(R.id.sk_sdp_loading).getVisibility() == View.GONE && player.isPlaying());
        assertEquals("rtsp://192.168.8.1/live.sdp", ReflectionHelpers.getField(player, "path"));
        waitFor(() -> text(camera.getView(), R.id.tv_infrared).equals("Medium"));
    }

    @Test
    public void takesAPhotoRefusingOtherActionsMeanwhile() {
        startOnCamera();
        // Counted before the shot, so the new file sits at index before afterwards.
        int before = hosts.camera.media().size();
        view(R.id.iv_start).performClick();
        waitFor(() -> camera.getMode() == 3);
        assertEquals(View.VISIBLE, view(R.id.ll_shooting_animation).getVisibility());
        // A mode switch during the shot is refused with a toast and leaves the shot running.
        view(R.id.iv_mode).performClick();
        assertEquals("The camera is taking a photo, please wait", ShadowToast.getTextOfLatestToast());
        // Switching tabs during the shot is refused as well: the camera tab stays visible.
        tab(main, 2);
        assertTrue(camera.isVisible());

        waitFor(() -> camera.getMode() == 2 && view(R.id.ll_shooting_animation).getVisibility() == View.GONE);
        assertEquals(before + 1, hosts.camera.media().size());
        // The new file has type 1, the type a photo gets; the video test below expects 2.
        assertEquals(1, hosts.camera.media().get(before).type);
    }

    @Test
    public void aPhotoNotReadyInFiveSecondsFailsOnce() {
        startOnCamera();
        hosts.camera.replies.put("/media/pic/result", "{\"code\":1}"); // still taking it
        view(R.id.iv_start).performClick();
        // The app gives up with a single failure toast, and afterwards the mode is back at 2 and
        // the shooting spinner is hidden.
        waitFor(() -> "Taking the photo failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, camera.getMode());
        assertEquals(View.GONE, view(R.id.sk_shooting).getVisibility());
        // Lets outstanding requests finish, so that a late poll or a restart would be seen by the
        // checks below.
        HostStandIns.settle();
        // no crash, so no restart at the main page, and no further result asked for
        assertNull(shadowOf(main).getNextStartedActivity());
        // Exactly ten result polls were made: polling stops at the failure and does not resume.
        assertEquals(10, hosts.requests.stream().filter(r -> r.endsWith("/media/pic/result")).count());
    }

    @Test
    public void recordsAVideo() {
        startOnCamera();
        int before = hosts.camera.media().size();
        // One tap on the mode button switches from photo mode to video mode, shown as mode 0 and
        // the record icon.
        view(R.id.iv_mode).performClick();
        assertEquals(0, camera.getMode());
        assertEquals(R.drawable.camera_record, shadowOf(((android.widget.ImageView) view(R.id.iv_start)).getDrawable()).getCreatedFromResId());

        view(R.id.iv_start).performClick();
        waitFor(() -> camera.getMode() == 1);
        assertEquals(View.VISIBLE, view(R.id.ll_recording).getVisibility());
        // The chronometer's private started flag proves the recording timer runs, which its
        // visibility alone would not.
        assertTrue(ReflectionHelpers.<Boolean>getField(view(R.id.chronometer_record), "mStarted"));
        view(R.id.iv_mode).performClick();
        assertEquals("The camera is recording, please wait", ShadowToast.getTextOfLatestToast());
        tab(main, 3);
        assertTrue(camera.isVisible());

        view(R.id.iv_start).performClick();
        waitFor(() -> camera.getMode() == 0);
        assertEquals(View.GONE, view(R.id.ll_recording).getVisibility());
        assertEquals(2, hosts.camera.media().get(before).type);
    }

    @Test
    public void aFailedStopLeavesTheRecordingShown() {
        startOnCamera();
        view(R.id.iv_mode).performClick();
        view(R.id.iv_start).performClick();
        waitFor(() -> camera.getMode() == 1);
        // Only the stop reply is spoiled; the start above succeeded.
        hosts.camera.replies.put("/media/video/stop", ""); // a reply the app cannot read
        view(R.id.iv_start).performClick();
        waitFor(() -> served("/media/video/stop"));
        HostStandIns.settle();
        // An unreadable stop reply is not taken as a stop: the mode stays 1 and the recording bar
        // stays shown.
        assertEquals(1, camera.getMode());
        assertEquals(View.VISIBLE, view(R.id.ll_recording).getVisibility());
    }

    @Test
    public void noSdCardRefusesTheShot() {
        startOnCamera();
        // Set after the tab has loaded, so only the shot meets the missing card.
        hosts.camera.sdCard = false;
        view(R.id.iv_start).performClick();
        waitFor(() -> "No SD card in the camera".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, camera.getMode());
    }

    @Test
    public void setsTheInfraredPowerThenShowsTheCamerasOwn() {
        startOnCamera();
        view(R.id.ll_infrared).performClick();
        // Tapping the infrared row shows the power choices.
        assertEquals(View.VISIBLE, view(R.id.rg_infrared).getVisibility());
        view(R.id.rb_infrared_h).performClick();
        waitFor(() -> text(camera.getView(), R.id.tv_infrared).equals("High"));
        assertEquals(1024, hosts.camera.irPower);
        view(R.id.rb_infrared_off).performClick();
        waitFor(() -> text(camera.getView(), R.id.tv_infrared).equals("Off"));
        hosts.camera.irPower = 512;
    }

    @Test
    public void connectButtonOpensDeviceManagement() {
        startOnCamera();
        view(R.id.btn_connect).performClick();
        // Only the started intent is checked; the management screen itself is not built.
        assertEquals(DeviceManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
