/*
 * Opens the viewer from the main tab's gallery by posting the cell-click event for a chosen item.
 * It then checks titles, paging, video playback, download and delete against the camera's media
 * and the request log kept by HostStandIns. Setup resets the camera's media and installs
 * MediaStoreStandIn. Teardown settles pending replies, destroys the main screen and tears Glide
 * down. The viewer's list and current item are read from its private fields by reflection, and
 * each page is matched to its item by object identity. waitFor here allows fifteen seconds.
 */
package com.teltenex.gardepro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.fragment.GalleryViewFragment;
import com.teltenex.gardepro.host.CameraLink;
import com.teltenex.gardepro.host.CameraStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.host.MediaStoreStandIn;
import com.teltenex.gardepro.model.MediaVo;
import com.teltenex.gardepro.view.ConfirmWindow;
import com.teltenex.gardepro.view.DownloadProgressWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The full-screen viewer of the camera's files (GalleryViewerActivity), opened from the gallery tab of the app. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {

    private HostStandIns h;
    private MediaStoreStandIn mediaStore;
    private ActivityController<MainTabActivity> screen;
    private MainTabActivity main;
    private Intent opened;
    private ActivityController<GalleryViewerActivity> viewerScreen;
    private GalleryViewerActivity viewer;
    /**
     * Filled in setup with the camera's media in reverse order of media().
     */
    private List<CameraStandIn.Media> newestFirst = new ArrayList<>();

    /** The app starts with a connected camera; on the gallery tab the user taps the newest photo. */
    @Before
    public void openNewestPhoto() throws InterruptedException {
        h = HostStandIns.start();
        h.camera.resetMedia(); // other tests shoot, delete and format
        h.camera.busy = 0;
        h.camera.sdCard = true;
        mediaStore = MediaStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front, so neither the gallery nor the download waits
        // on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        CameraLink.connect(app, "GARDEN");
        screen = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        main = screen.get();
        // The fifth bottom tab is the one whose list view lv_gallery the setup waits for.
        main.findViewById(R.id.llBottomTabTab5).performClick();
        for (CameraStandIn.Media m : h.camera.media()) {
            // Inserting each item at index 0 reverses the order that media() returns.
            newestFirst.add(0, m);
        }
        int photo = 0;
        // Finds the first photo whose next item is also a photo, so the one-step swipe in the
        // first test lands on another photo. With types 2, 1, 1 this gives index 1; if no such
        // pair exists, the lookup runs past the end and throws.
        while (newestFirst.get(photo).type != 1 || newestFirst.get(photo + 1).type != 1) {
            photo++;
        }
        // the user scrolls to the photo and taps it (the list draws rows of three, newest first)
        CameraStandIn.Media tapped = newestFirst.get(photo);
        // Waits until the adapter holds more than three rows, so the list has loaded beyond its
        // first screen.
        waitFor(() -> main.findViewById(R.id.lv_gallery) != null && ((android.widget.ListView) main.findViewById(R.id.lv_gallery)).getCount() > 3);
        HostStandIns.settle();
        // Posts the row position and the 1-based cell index under the click tag, just as tapping
        // that cell does; main then starts the viewer for a result.
        org.simple.eventbus.EventBus.getDefault().post(cellOf(tapped.id), "GALLERY_CELL_CLICK");
        ShadowLooper.idleMainLooper();
        // Kept so the delete test can hand the viewer's result back to main under the same
        // request.
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        viewerScreen = Robolectric.buildActivity(GalleryViewerActivity.class, opened).setup();
        viewer = viewerScreen.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        HostStandIns.settle();
        screen.pause().stop().destroy();
        Glide.tearDown();
    }

    @Test
    public void showsPhotoFullSizeAndVideoInThePlayerAndSwipes() {
        MediaVo current = current();
        assertEquals(title(current), ((TextView) viewer.findViewById(R.id.topbar_title)).getText().toString());
        // the photo, full size after its thumbnail, from the camera
        PhotoView photo = page(current).getView().findViewById(R.id.photo_view);
        waitFor(() -> photo.getDrawable() != null);
        // The thumbnail must already have been requested, but the full-size file may still be in
        // flight, so that one is awaited.
        assertTrue(h.requests.contains("GET http://192.168.8.1:8080/thumb/" + current.getId() + "/JPG"));
        waitFor(() -> h.requests.contains("GET http://192.168.8.1:8080/file/" + current.getId() + "/JPG"));

        // swiping to the next item rebuilds the pages around it and names it in the title
        ViewPager pager = viewer.findViewById(R.id.vp_gallery_viewer);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ShadowLooper.idleMainLooper();
        assertEquals(title(current()), ((TextView) viewer.findViewById(R.id.topbar_title)).getText().toString());

        // a video page is prepared in ExoPlayer on the camera's file URL
        MediaVo video = null;
        for (MediaVo vo : list()) {
            // The loop keeps the last video in the list; a list with no video leaves null and
            // fails on getId below.
            if (vo.getType() == 2) video = vo;
        }
        String url = "http://192.168.8.1:8080/file/" + video.getId() + "/MP4";
        // Moves one page at a time toward the video, idling after each move so the pages are
        // rebuilt around the new current item. A difference of 3 gives three forward swipes, and
        // -2 gives two backward swipes.
        for (int i = list().indexOf(video) - list().indexOf(current()); i != 0; i -= Integer.signum(i)) {
            pager.setCurrentItem(pager.getCurrentItem() + Integer.signum(i));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(url, current().getUrl());
        waitFor(() -> h.requests.contains("GET " + url));

        // the user plays it: it pauses while the viewer is left, and plays on when it is back
        View page = page(current()).getView();
        Player player = ((PlayerView) page.findViewById(R.id.exo_player)).getPlayer();
        // Taps the player's own play control rather than calling the player directly.
        page.findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).performClick();
        assertTrue(player.getPlayWhenReady());
        // Pausing the activity must clear playWhenReady, and resuming must set it again.
        viewerScreen.pause();
        assertFalse(player.getPlayWhenReady());
        viewerScreen.resume();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void downloadsTheCurrentItem() {
        MediaVo current = current();
        viewer.findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        // Android 11+: entered in MediaStore, written once the user allows it
        mediaStore.allow();
        // After mediaStore.allow(), answers the last intent-sender request with RESULT_OK, as the
        // system does when the user allows the write.
        shadowOf(viewer).callOnActivityResult(shadowOf(viewer).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, new Intent());
        Intent windowIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        DownloadProgressWindow window = Robolectric.buildActivity(DownloadProgressWindow.class, windowIntent).setup().get();
        // The progress window's success counter reaching "1" marks the one file as done.
        waitFor(() -> "1".equals(((TextView) window.findViewById(R.id.tv_downloaded_success)).getText().toString()));
        waitFor(() -> mediaStore.files("images").size() == 1);
        File file = new File(mediaStore.files("images").get(0));
        // The saved name ends in the item's id and uid, and the byte count equals the size the
        // list reported.
        assertTrue(file.getName().endsWith("_" + current.getId() + "-" + current.getUid() + ".jpg"));
        assertEquals(current.getSize().longValue(), file.length());
    }

    @Test
    public void deletesTheCurrentItemAndBackReturnsTheChangedList() {
        MediaVo gone = current();
        int size = list().size();
        viewer.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        Intent confirm = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmWindow.class.getName(), confirm.getComponent().getClassName());
        // Accepting the ConfirmWindow with RESULT_OK is what sends the delete to the camera.
        shadowOf(viewer).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        waitFor(() -> list().size() == size - 1);
        assertTrue(h.requests.contains("POST http://192.168.8.1:8080/cmd/delete/" + gone.getId() + "/JPG"));
        assertFalse(list().contains(gone));
        // The title now names whichever item became current after the removal.
        assertEquals(title(current()), ((TextView) viewer.findViewById(R.id.topbar_title)).getText().toString());

        // Any view works as the argument; the return leaves RESULT_OK and a result intent for
        // main.
        viewer.onReturnClick(viewer.findViewById(R.id.topbar_title));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Clearing the log means the wait below only sees a list request made after the result
        // came back.
        h.requests.clear();
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        // the gallery fetches its list again
        waitFor(() -> h.requests.contains("GET http://192.168.8.1:8080/list/detail/backward/900000/30"));
    }

    private static String title(MediaVo vo) {
        // For example, id 123 becomes 100123, giving "100MEDIA/DSCF0123.JPG" for a photo. The
        // remainder is not padded, so id 5 gives "100MEDIA/DSCF05.JPG".
        int id = (int) (vo.getId() + 100000);
        return id / 1000 + "MEDIA/DSCF0" + id % 1000 + "." + (vo.getType() == 1 ? "JPG" : "MP4");
    }

    @SuppressWarnings("unchecked")
    private List<MediaVo> list() {
        // Reads the viewer's private fields by name, so renaming mediaVos or currentVo breaks
        // these helpers.
        return (List<MediaVo>) org.robolectric.util.ReflectionHelpers.getField(viewer, "mediaVos");
    }

    private MediaVo current() {
        return org.robolectric.util.ReflectionHelpers.getField(viewer, "currentVo");
    }

    private GalleryViewFragment page(MediaVo vo) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            // Compares by reference, so it only finds a page whose arguments hold this very
            // object; otherwise it fails with an AssertionError.
            if (f instanceof GalleryViewFragment && f.getArguments().getSerializable("MEDIA_VO") == vo) {
                return (GalleryViewFragment) f;
            }
        }
        throw new AssertionError("no page for " + vo.getId());
    }

    private java.util.HashMap<String, Integer> cellOf(long id) {
        android.widget.ListView lv = main.findViewById(R.id.lv_gallery);
        // Each row holds up to three cells. An item found in the third cell of row 2 yields
        // position 2 and cellIndex 3.
        for (int i = 0; i < lv.getCount(); i++) {
            com.teltenex.gardepro.model.GalleryRow r = (com.teltenex.gardepro.model.GalleryRow) lv.getItemAtPosition(i);
            com.teltenex.gardepro.model.Gallery[] g = {r.getGallery1(), r.getGallery2(), r.getGallery3()};
            for (int c = 0; c < 3; c++) {
                if (g[c] != null && g[c].getId() == id) {
                    java.util.HashMap<String, Integer> cell = new java.util.HashMap<>();
                    cell.put("position", i);
                    cell.put("cellIndex", c + 1);
                    return cell;
                }
            }
        }
        throw new AssertionError("not listed: " + id);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Same polling as FeedbackTest.waitFor, but with a fifteen-second wall-clock limit.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
