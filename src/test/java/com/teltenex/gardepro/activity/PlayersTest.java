package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.FeedbackTest.waitFor;
import static com.teltenex.gardepro.activity.ImageViewerTest.delete;
import static com.teltenex.gardepro.activity.ImageViewerTest.share;
import static com.teltenex.gardepro.activity.ImageViewerTest.signedInWithDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.media.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The three player screens no screen opens yet, each from its own createIntent: play, pause, seek, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private static File video() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "T20_20240101_0002.MP4");
        Files.write(file.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        return file;
    }

    /** Taps the play/pause button (a second apart, so it is no repeat click) and checks the player follows. */
    private static void playPause(Activity screen, BooleanSupplier playing) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.iv_player_control).performClick();
        assertFalse(playing.getAsBoolean());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.iv_player_control).performClick();
        assertTrue(playing.getAsBoolean());
    }

    /** Drags the seek bar to the middle. */
    private static void seekHalfway(Activity screen) {
        SeekBar bar = screen.findViewById(R.id.sb_media);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    /** Deletes from the menu; these players always delete the gallery item in the cloud. */
    private static void deletedInTheCloud(Activity screen, CloudStandIn.Device device, JSONObject item) {
        delete(screen);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(item.getLongValue("id"), shadowOf(screen).getResultIntent().getLongExtra("GALLERY_ID", 0));
        assertFalse(device.gallery.contains(item));
    }

    @Test
    public void ijkPlayerPlaysPausesSeeksSharesAndDeletes() throws Exception {
        CloudStandIn.Device device = signedInWithDevice(HostStandIns.start());
        JSONObject item = device.gallery.get(3);
        File file = video();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Intent intent = IjkPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), file.getPath(),
                item.getLongValue("id"), file.getName());
        IjkPlayerActivity screen = Robolectric.buildActivity(IjkPlayerActivity.class, intent).setup().get();
        VideoPlayer player = screen.findViewById(R.id.video);

        waitFor(player::isPlaying);
        assertEquals(10000, player.getDuration());
        playPause(screen, player::isPlaying);
        seekHalfway(screen);
        assertTrue(player.isPlaying());
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 5000);
        // a second on, the 200 ms timer has moved the bar along
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(60, ((SeekBar) screen.findViewById(R.id.sb_media)).getProgress());

        assertEquals(file.getPath(), share(screen));
        deletedInTheCloud(screen, device, item);
    }

    @Test
    public void videoViewPlayerPlaysPausesSeeksSharesAndDeletes() throws Exception {
        CloudStandIn.Device device = signedInWithDevice(HostStandIns.start());
        JSONObject item = device.gallery.get(3);
        File file = video();
        Intent intent = VideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), file.getPath(),
                item.getLongValue("id"), file.getName());
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView view = screen.findViewById(R.id.vv_player);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(file.getPath(), shadow.getVideoURIString());

        // the platform player has the file ready
        shadow.setDuration(10000);
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(view.isPlaying());
        playPause(screen, view::isPlaying);
        seekHalfway(screen);
        assertTrue(view.isPlaying());
        assertEquals(5000, view.getCurrentPosition());

        assertEquals(file.getPath(), share(screen));
        deletedInTheCloud(screen, device, item);
    }
}
