/*
 * Drives three video screens through playback, pause, seeking, sharing and deletion, each built
 * directly from its createIntent with a file path, a gallery id and a name. The Ijk and VideoView
 * tests sign in with a device from HostStandIns and use that device's fourth gallery item. They
 * share the helpers playPause, seekHalfway and deletedInTheCloud, which expect the player to be
 * playing on entry and a seek-bar progress of 50 to land at half of a 10000 ms clip. The ExoPlayer
 * test plays a generated MP3 with gallery id 0 and checks that delete removes the local file
 * instead. Idling the main looper is what moves time on throughout.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.media.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        // Files.write truncates, so each call rewrites the same fixed eight bytes. The file's name
        // is what the tests pass as createIntent's last argument.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "T20_20240101_0002.MP4");
        Files.write(file.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        return file;
    }

    /** Taps the play/pause button (a second apart, so it is no repeat click) and checks the player follows. */
    private static void playPause(Activity screen, BooleanSupplier playing) {
        // A full second of idling comes first so that this click is not taken as a repeat of an
        // earlier one. The first click must pause, so the player has to be playing on entry.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.iv_player_control).performClick();
        assertFalse(playing.getAsBoolean());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The second click, again a second later, must start playback again.
        screen.findViewById(R.id.iv_player_control).performClick();
        assertTrue(playing.getAsBoolean());
    }

    /** Drags the seek bar to the middle. */
    private static void seekHalfway(Activity screen) {
        SeekBar bar = screen.findViewById(R.id.sb_media);
        // The activity's own listener is fetched through the shadow and driven in the order start,
        // change, stop, as a finger drag would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // The tests treat 50 as the middle: on a 10000 ms clip they expect the position to land at
        // 5000 ms.
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    /** Deletes from the menu; these players always delete the gallery item in the cloud. */
    private static void deletedInTheCloud(Activity screen, CloudStandIn.Device device, JSONObject item) {
        delete(screen);
        // Deletion goes through the cloud, so the test waits for the screen to finish instead of
        // checking at once.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result's GALLERY_ID must equal the deleted item's id; 0 is only the fallback read
        // when the extra is absent.
        assertEquals(item.getLongValue("id"), shadowOf(screen).getResultIntent().getLongExtra("GALLERY_ID", 0));
        assertFalse(device.gallery.contains(item));
    }

    @Test
    public void ijkPlayerPlaysPausesSeeksSharesAndDeletes() throws Exception {
        CloudStandIn.Device device = signedInWithDevice(HostStandIns.start());
        // This is the fourth gallery item, so the device must hold at least four.
        JSONObject item = device.gallery.get(3);
        File file = video();
        // Robolectric's retriever reports 10000 ms for this path, and that is the duration the
        // player must show.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Intent intent = IjkPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), file.getPath(),
                item.getLongValue("id"), file.getName());
        IjkPlayerActivity screen = Robolectric.buildActivity(IjkPlayerActivity.class, intent).setup().get();
        VideoPlayer player = screen.findViewById(R.id.video);

        // Playback starts on its own once the screen is set up.
        waitFor(player::isPlaying);
        assertEquals(10000, player.getDuration());
        playPause(screen, player::isPlaying);
        seekHalfway(screen);
        assertTrue(player.isPlaying());
        // After the seek to half of 10000 ms the position is at least 5000; on failure the message
        // shows the actual value.
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 5000);
        // a second on, the 200 ms timer has moved the bar along
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // 5000 ms from the seek plus about one more second gives 6000 of 10000, which the bar
        // shows as 60.
        assertEquals(60, ((SeekBar) screen.findViewById(R.id.sb_media)).getProgress());

        // share returns the path handed to the share action, which must be the played file.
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
        // The VideoView is given the file path itself as its URI.
        assertEquals(file.getPath(), shadow.getVideoURIString());

        // the platform player has the file ready
        shadow.setDuration(10000);
        // Calling the registered prepared listener directly is what starts playback here; a bare
        // MediaPlayer serves as its argument.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(view.isPlaying());
        playPause(screen, view::isPlaying);
        seekHalfway(screen);
        assertTrue(view.isPlaying());
        // Here the position is checked as exactly 5000, half of the 10000 ms duration set on the
        // shadow.
        assertEquals(5000, view.getCurrentPosition());

        assertEquals(file.getPath(), share(screen));
        deletedInTheCloud(screen, device, item);
    }

    /** An MP3 of 400 silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz: 417 bytes, 26 ms each), about 10.4 s. */
    private static File mp3() throws Exception {
        // 400 × 417 = 166,800 bytes. The loop visits each frame start (0, 417, …, 166,383) and
        // writes a three-byte header there, leaving the rest of each frame zero.
        byte[] frames = new byte[400 * 417];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp3");
        Files.write(file.toPath(), frames);
        return file;
    }

    @Test
    public void exoPlayerPlaysPausesSeeksSharesAndDeletes() throws Exception {
        File file = mp3();
        // With gallery id 0, the delete at the end is checked against the local file rather than
        // the cloud.
        Intent intent = ExoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), file.getPath(), 0L, file.getName());
        ActivityController<ExoPlayerActivity> controller = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        ExoPlayerActivity screen = controller.get();
        PlayerView view = screen.findViewById(R.id.exo_player);
        Player player = view.getPlayer();

        // Readiness is polled because ExoPlayer prepares the file off the main thread.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        // 400 frames of 26 ms give about 10.4 s, so the duration passes 10000.
        assertTrue(player.getDuration() > 10000);
        assertTrue(player.getPlayWhenReady());
        // home pressed: the video stops while the screen is away and plays on when it is back
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.restart().resume();
        assertTrue(player.getPlayWhenReady());
        view.findViewById(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        view.findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).performClick();
        assertTrue(player.getPlayWhenReady());
        // The player is paused before seeking so that the starting position holds still while the
        // keys move the bar.
        view.findViewById(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick();

        // the time bar, moved with the keys: ten steps of a twentieth of the length
        View bar = view.findViewById(com.google.android.exoplayer2.ui.R.id.exo_progress);
        long from = player.getCurrentPosition();
        for (int i = 0; i < 10; i++) {
            // Each right key moves the bar a twentieth of the length, so ten of them add half, for
            // example about 5200 ms of a 10.4 s clip.
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Enter commits the scrubbed position to the player.
        bar.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        // The position may differ by up to 100 ms from the start plus half the duration.
        assertEquals(from + player.getDuration() / 2, player.getCurrentPosition(), 100);

        assertEquals(file.getPath(), share(screen));
        // With gallery id 0 the delete removes the file on the device and finishes the screen with
        // RESULT_OK.
        delete(screen);
        assertFalse(file.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
