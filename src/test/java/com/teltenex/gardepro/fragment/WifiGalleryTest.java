package com.teltenex.gardepro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.activity.SplashActivity;
import com.teltenex.gardepro.adapter.GalleryAdapter;
import com.teltenex.gardepro.host.CameraLink;
import com.teltenex.gardepro.host.CameraStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.host.MediaStoreStandIn;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.GalleryRow;
import com.teltenex.gardepro.activity.GalleryViewerActivity;
import com.teltenex.gardepro.view.ConfirmWindow;
import com.teltenex.gardepro.view.DownloadProgressWindow;
import com.teltenex.gardepro.view.ToolbarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The camera's Wi-Fi gallery tab (GalleryWifiFragment in MainTabActivity), from the app's start with a connected camera. */
@RunWith(RobolectricTestRunner.class)
public class WifiGalleryTest {

    private HostStandIns h;
    private MediaStoreStandIn mediaStore;
    /**
     * Kept so tearDown can take the screen through pause, stop and destroy.
     */
    private ActivityController<MainTabActivity> screen;
    private MainTabActivity main;
    /**
     * Assigned inside the setup's waitFor, since the list view exists only once the gallery tab is
     * drawn.
     */
    private ListView list;

    @Before
    public void openGalleryTab() throws InterruptedException {
        h = HostStandIns.start();
        h.camera.resetMedia(); // other tests shoot, delete and format
        // Reset too, so a busy camera or a missing card left by another test does not carry over.
        h.camera.busy = 0;
        h.camera.sdCard = true;
        mediaStore = MediaStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front; the download test denies them again to play a first-time user.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper 600 ms so the splash screen gets to start its next activity,
        // whose intent then opens MainTabActivity.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The link is made after the splash screen and before the main screen is built, so the
        // gallery tab starts with a connected camera.
        CameraLink.connect(app, "GARDEN");
        // Cleared here, so the log holds only what the main screen and its gallery ask for.
        h.requests.clear();
        screen = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        main = screen.get();
        main.findViewById(R.id.llBottomTabTab5).performClick();
        // the first page and the rest of its last day are drawn; load-more draws further days
        waitFor(() -> (list = main.findViewById(R.id.lv_gallery)) != null && cells().size() >= 30);
        // Lets page and thumbnail requests still open finish before a test body begins.
        HostStandIns.settle();
    }

    @After
    public void tearDown() {
        // Outstanding requests are finished before the screen goes away.
        HostStandIns.settle();
        // the event bus is static: a screen left open would keep answering the next test's events
        screen.pause().stop().destroy();
        // Glide keeps static state, including its memory cache, so it is torn down between tests.
        Glide.tearDown();
    }

    @Test
    public void listsCameraMediaNewestFirstByDayWithThumbnails() {
        List<Long> ids = new ArrayList<>();
        for (CameraStandIn.Media m : h.camera.media()) {
            ids.add(0, m.id);
        }
        // Only a prefix is compared, since before load more the list holds just the pages fetched
        // so far.
        assertEquals(ids.subList(0, cells().size()), ids(cells()));
        // paged by cursor: the first page from 900000, the next from the last id of the first
        assertTrue(h.requests.contains("GET http://192.168.8.1:8080/list/detail/backward/900000/30"));
        assertTrue(h.requests.contains("GET http://192.168.8.1:8080/list/detail/backward/" + ids.get(29) + "/30"));
        // a new day starts a titled row whose subtitle counts the day's files
        GalleryRow first = row(0);
        // Counts the cells of row 0 and of each untitled row after it, up to the next titled row.
        int day = dayCount(0);
        // A day of one file takes the singular string, any other count the plural one.
        assertEquals(main.getString(day == 1 ? R.string.total_photo_single_g5a6r7p8r9o : R.string.total_galleries_g5a6r7p8r9o,
                String.valueOf(day)), first.getSubTitle());
        // thumbnails of the visible cells come from the camera through Glide
        ImageView firstCell = holder(0).ivCell1;
        waitFor(() -> firstCell.getDrawable() != null);
        // The thumbnail URL ends with the extension looked up from the cell's type.
        assertTrue(h.requests.contains("GET http://192.168.8.1:8080/thumb/" + ids.get(0) + "/" + ext(first.getGallery1())));

        // load more (pulled up at the end of the list) draws the rest and asks the camera for files older than the last
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        drag(800, 100);
        String older = "GET http://192.168.8.1:8080/list/detail/backward/" + ids.get(ids.size() - 1) + "/30";
        // Done once every camera file is drawn in order and the files older than the oldest known
        // id have been asked for.
        waitFor(() -> ids.equals(ids(cells())) && h.requests.contains(older));

        // pull to refresh shows a file the camera took meanwhile
        CameraStandIn.Media shot = h.camera.addMedia(1, new java.util.Date());
        list.setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        drag(100, 800);
        // The shot added with the current time is the newest, so it must come first.
        waitFor(() -> cells().get(0).getId() == shot.id);
    }

    /**
     * Native graphics give decoded bitmaps real pixels, which the colour comparison needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cellsDraggedAwayAndBackShowTheirOwnThumbnails() {
        // Starts from a screen where every visible cell already shows a bitmap.
        waitFor(() -> !colours().containsValue(null));
        // a quick drag down the list and back, before the rows passed by have loaded
        long t = SystemClock.uptimeMillis();
        // The drag's y positions: up to -350 and back to 250 in steps 10 ms apart, so rows leave
        // and return before their thumbnails can load.
        int[] ys = {250, 200, 150, 100, 50, 0, -50, -100, -150, -200, -250, -300, -350, -300, -200, -100, 0, 100, 200, 250, 250};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            // The last move, to the same y, is stamped 300 ms later, so the drag ends at rest
            // rather than in a fling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i + (i == ys.length - 1 ? 300 : 0), MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 250, 0));
        HostStandIns.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Map<Long, Integer> expected = new HashMap<>();
        for (CameraStandIn.Media m : h.camera.media()) {
            // Each file's expected colour is the pixel at (1,1) of its own decoded thumbnail.
            expected.put(m.id, BitmapFactory.decodeByteArray(m.thumb, 0, m.thumb.length).getPixel(1, 1));
        }
        // A cell passes when its red, green and blue differences add up to under 30, which leaves
        // room for scaling.
        colours().forEach((id, colour) -> assertTrue("file " + id + ": " + Integer.toHexString(colour),
                Math.abs(Color.red(colour) - Color.red(expected.get(id))) + Math.abs(Color.green(colour) - Color.green(expected.get(id)))
                        + Math.abs(Color.blue(colour) - Color.blue(expected.get(id))) < 30));
    }

    /** The corner colour of the picture each visible cell shows, by file id (null while a cell shows none). */
    private Map<Long, Integer> colours() {
        Map<Long, Integer> out = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i of the list is adapter row firstVisiblePosition plus i; its holder is kept
            // in the view's tag.
            GalleryAdapter.ViewHolder v = (GalleryAdapter.ViewHolder) list.getChildAt(i).getTag();
            List<Gallery> cells = cells(row(list.getFirstVisiblePosition() + i));
            ImageView[] views = {v.ivCell1, v.ivCell2, v.ivCell3};
            // Only as many image views as the row has cells are read, so a row's empty slots give
            // no entries.
            for (int c = 0; c < cells.size(); c++) {
                Drawable d = views[c].getDrawable();
                out.put(cells.get(c).getId(), d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : null);
            }
        }
        return out;
    }

    @Test
    public void longPressStartsSelectionAndTapsSelect() {
        // pairRow scrolls the row to the top, so holder(r) finds it as the first child.
        int r = pairRow();
        holder(r).rlCell1.performLongClick();
        ShadowLooper.idleMainLooper();
        ToolbarDialog toolbar = (ToolbarDialog) ShadowDialog.getLatestDialog();
        assertTrue(toolbar.isShowing());
        // Selection mode turns the top bar's first button into Cancel.
        assertEquals(main.getString(R.string.cancel_g5a6r7p8r9o), ((TextView) main.findViewById(R.id.btn_topbar_first)).getText().toString());
        // The long press opens selection without selecting anything, so download starts disabled.
        assertFalse(toolbar.findViewById(R.id.btn_download).isEnabled());

        tap(holder(r).rlCell1);
        tap(holder(r).rlCell2);
        assertTrue(row(r).getGallery1().getSelected() && row(r).getGallery2().getSelected());
        assertTrue(toolbar.findViewById(R.id.btn_download).isEnabled() && toolbar.findViewById(R.id.btn_delete).isEnabled());
        // A second tap on a selected cell unselects it.
        tap(holder(r).rlCell2);
        assertFalse(row(r).getGallery2().getSelected());
    }

    @Test
    public void downloadsSelectedFilesIntoThePhoneGalleryTheFirstTimeThePermissionIsGranted() {
        // a new user: the storage permission is granted only when the app asks for it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int r = pairRow();
        Gallery first = row(r).getGallery1(), second = row(r).getGallery2();
        ToolbarDialog toolbar = select(holder(r).rlCell1, holder(r).rlCell2);
        toolbar.findViewById(R.id.btn_download).performClick();
        // The download first asks for storage permission; grant answers it the way the system
        // would.
        ShadowLooper.idleMainLooper();
        grant(main);
        // Android 11+: the files are entered in MediaStore, and written once the user allows it
        allow(main);
        // After consent the progress window is started for a result; the test builds it from that
        // intent.
        Intent windowIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        DownloadProgressWindow window = Robolectric.buildActivity(DownloadProgressWindow.class, windowIntent).setup().get();
        TextView success = window.findViewById(R.id.tv_downloaded_success);
        // Done once both files count as downloaded.
        waitFor(() -> "2".equals(success.getText().toString()));
        assertEquals(main.getString(R.string.downloaded_g5a6r7p8r9o), ((TextView) window.findViewById(R.id.tv_download_title)).getText().toString());
        assertEquals("0", ((TextView) window.findViewById(R.id.tv_downloaded_fail)).getText().toString());
        // Each file was fetched from the URL its cell carries.
        assertTrue(h.requests.contains("GET " + first.getS3Url()) && h.requests.contains("GET " + second.getS3Url()));
        // the media scanner indexes both files
        List<String> files = new ArrayList<>();
        waitFor(() -> {
            files.clear();
            files.addAll(mediaStore.files("images"));
            files.addAll(mediaStore.files("video"));
            return files.size() == 2;
        });
        for (String path : files) {
            // Files go in the app's DCIM folder, with names that start with the camera's BLE MAC
            // without colons and an underscore.
            assertTrue(path, path.contains("/DCIM/GardePro Mobile/" + DataManager.getInstance().getCurrentDevice().getBleMac().replace(":", "") + "_"));
            assertTrue(new File(path).length() > 0);
        }

        window.findViewById(R.id.btn_ok).performClick();
        // The window's OK is returned to the main screen, which must then close selection mode.
        shadowOf(main).receiveResult(windowIntent, Activity.RESULT_OK, shadowOf(window).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertFalse(toolbar.isShowing());
        // each file fetched once, and no second progress window
        assertEquals(2, h.requests.stream().filter(q -> q.equals("GET " + first.getS3Url()) || q.equals("GET " + second.getS3Url())).count());
        ShadowActivity.IntentForResult next;
        // Drains the remaining intents started for a result; none of them may be a second progress
        // window.
        while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertNotEquals(windowIntent.getComponent(), next.intent.getComponent());
        }
    }

    @Test
    public void aFileGoneFromTheCameraCountsAsAFailedDownload() throws Exception {
        int r = pairRow();
        Gallery gone = row(r).getGallery2();
        ToolbarDialog toolbar = select(holder(r).rlCell1, holder(r).rlCell2);
        // Deleted after selection, so the app still lists the file but the camera answers 404 when
        // it is fetched.
        deleteOnTheCamera(gone);
        toolbar.findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        // No permission answer is needed here: setup granted storage, so only the MediaStore
        // consent is given.
        allow(main);
        Intent windowIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        DownloadProgressWindow window = Robolectric.buildActivity(DownloadProgressWindow.class, windowIntent).setup().get();
        TextView fail = window.findViewById(R.id.tv_downloaded_fail);
        // One of the two fails while the other still succeeds.
        waitFor(() -> "1".equals(fail.getText().toString()));
        assertEquals("1", ((TextView) window.findViewById(R.id.tv_downloaded_success)).getText().toString());
    }

    @Test
    public void aThumbnailGoneFromTheCameraLeavesTheAppRunning() throws Exception {
        Gallery last = cells().get(cells().size() - 1);
        // Deleted before the list scrolls to it, so its thumbnail request gets a 404.
        deleteOnTheCamera(last);
        list.setSelection(list.getAdapter().getCount() - 1);
        String thumb = "GET http://192.168.8.1:8080/thumb/" + last.getId() + "/" + ext(last);
        // Waits until the missing thumbnail has been asked for, then settles so its failure has
        // been handled.
        waitFor(() -> h.requests.contains(thumb));
        HostStandIns.settle();
        // no crash, so no restart at the main page
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void deletesSelectedFilesOnTheCamera() {
        int r = pairRow();
        List<Gallery> selected = cells(row(r)).subList(0, 2);
        List<Long> gone = ids(selected);
        ToolbarDialog toolbar = select(holder(r).rlCell1, holder(r).rlCell2);
        toolbar.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Delete asks first through ConfirmWindow; its OK is returned straight to the main screen
        // without building the window.
        Intent confirm = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmWindow.class.getName(), confirm.getComponent().getClassName());
        shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        for (Gallery g : selected) {
            // One POST per file, naming its id and extension.
            assertTrue(h.requests.contains("POST http://192.168.8.1:8080/cmd/delete/" + g.getId() + "/" + ext(g)));
        }
        // the list is fetched again without them
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && cells().size() >= 30
                && !ids(cells()).contains(gone.get(0)) && !ids(cells()).contains(gone.get(1)));
        // The dialog's last message is built from the counts 2, 2 and 0 for the two files deleted.
        assertEquals(main.getString(R.string.delete_file_message_g5a6r7p8r9o, "2", "2", "0"),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        for (CameraStandIn.Media m : h.camera.media()) {
            assertFalse(gone.contains(m.id));
        }
        assertFalse(toolbar.isShowing());
    }

    @Test
    public void phoneTabListsOpensAndDeletesDownloadedFiles() throws Exception {
        // two files of this camera downloaded before, entered in MediaStore the way the download job enters them
        String prefix = DataManager.getInstance().getCurrentDevice().getBleMac().replace(":", "") + "_";
        // The name starts with this camera's prefix, so the phone tab lists the file.
        String photo = download(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, prefix + "20261201_5-ab.jpg");
        String video = download(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, prefix + "20261202_6-cd.mp4");
        // A file with another camera's prefix must stay out of the list.
        download(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "OTHERCAMERA_20261201_7-ef.jpg");

        // Switching to the phone tab lists the downloaded files.
        main.findViewById(R.id.rb_in_local).performClick();
        waitFor(() -> cells().size() == 2);
        // For phone files the cell's S3 url holds the file's path; the video, whose name carries
        // the later day, is listed above the photo.
        assertEquals(video, row(0).getGallery1().getS3Url());
        assertEquals(photo, row(1).getGallery1().getS3Url());

        holder(1).rlCell1.performClick();
        Intent viewer = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GalleryViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // 5 is the number in the photo's file name between the underscore and the dash.
        assertEquals(5L, viewer.getLongExtra(GalleryViewerActivity.MEDIA_VO_CURRENT_ID, 0));

        // Android 11+: deleted through the system's delete request, once the user allows it
        ToolbarDialog toolbar = select(holder(0).rlCell1);
        toolbar.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        // The delete goes through MediaStore's consent request, which allow answers.
        allow(main);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> cells().size() == 1);
        assertEquals(photo, row(0).getGallery1().getS3Url());
        // The file itself is gone from disk, not just its entry.
        assertFalse(new File(video).exists());

        // the last one deleted in another app: pulled to refresh, the list shows none
        main.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                row(0).getGallery1().getLocalMediaId()), null, null);
        drag(100, 800);
        waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void cameraNotConnectedShowsTheCachedListAndRefusesDownloadAndDelete() {
        ImageView firstCell = holder(0).ivCell1;
        // The first thumbnail must be drawn, and so cached by Glide, before the link goes.
        waitFor(() -> firstCell.getDrawable() != null);
        List<Long> shown = ids(cells());
        CameraLink.disconnect();
        HostStandIns.settle(); // requests still open from before the link went
        // Cleared after settling, so only requests made without the link are counted.
        h.requests.clear();
        drag(100, 800);
        // Two seconds of looper time give the refresh room to run and to fetch anything it would.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown, ids(cells()));
        // thumbnails only from Glide's cache, nothing asked of the camera
        waitFor(() -> holder(0).ivCell1.getDrawable() != null);
        assertTrue(h.requests.toString(), cameraRequests().isEmpty());

        ToolbarDialog toolbar = select(holder(0).rlCell1);
        toolbar.findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.em_no_device_connect_g5a6r7p8r9o), ShadowToast.getTextOfLatestToast());
        // Reset, so the toast checked next comes from delete and not the one left by download.
        ShadowToast.reset();
        toolbar.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.em_no_device_connect_g5a6r7p8r9o), ShadowToast.getTextOfLatestToast());
        assertTrue(h.requests.toString(), cameraRequests().isEmpty());
    }

    /** What reached the camera (other hosts, such as the firmware store, may be asked meanwhile). */
    private List<String> cameraRequests() {
        return h.requests.stream().filter(r -> r.contains("//192.168.8.1")).collect(java.util.stream.Collectors.toList());
    }

    /** A file entered in MediaStore and written, as the download job leaves it; returns its path. */
    private String download(android.net.Uri collection, String name) throws Exception {
        ContentValues values = new ContentValues();
        // The same DCIM folder in which the download test finds the app's files.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/GardePro Mobile/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        android.net.Uri uri = main.getContentResolver().insert(collection, values);
        try (Cursor c = main.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            // The folder may not exist yet on the test's file system.
            file.getParentFile().mkdirs();
            // The first camera file's thumbnail bytes serve as content, so the file is not empty.
            java.nio.file.Files.write(file.toPath(), h.camera.media().get(0).thumb);
            return file.getPath();
        }
    }

    /** The file is deleted on the camera by other means (its own buttons, another phone); the camera then answers 404 for it. */
    private static void deleteOnTheCamera(Gallery g) throws Exception {
        // Sent with its own OkHttp client, outside the app; the response is closed at once, since
        // only the deletion matters.
        new OkHttpClient().newCall(new Request.Builder().url("http://192.168.8.1:8080/cmd/delete/" + g.getId() + "/" + ext(g))
                .post(RequestBody.create(new byte[0])).build()).execute().close();
    }

    /**
     * Long-presses the first cell to enter selection, then taps every given cell, the first
     * included, since the long press selects nothing.
     */
    private ToolbarDialog select(View... cells) {
        cells[0].performLongClick();
        ShadowLooper.idleMainLooper();
        for (View cell : cells) {
            tap(cell);
        }
        // The latest dialog is the selection toolbar the long press opened.
        return (ToolbarDialog) ShadowDialog.getLatestDialog();
    }

    /** The user allows the system's consent request the activity started last. */
    private void allow(Activity activity) {
        // The request is read before allowing, then answered with RESULT_OK under its own request
        // code, as the system returns it.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        mediaStore.allow();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
    }

    /** The user allows the permission dialog the activity opened last; the result comes back as the system returns it. */
    private void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted first, so checks the app makes while handling the answer find the permissions
        // held.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]);
        // Activity routes a result whose who string begins with the requestPermissions prefix to
        // onRequestPermissionsResult, so this delivers the answer the way the framework does.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "grant"));
        ShadowLooper.idleMainLooper();
    }

    private static List<Long> ids(List<Gallery> cells) {
        List<Long> out = new ArrayList<>();
        for (Gallery g : cells) {
            out.add(g.getId());
        }
        return out;
    }

    /** The first row holding at least two files, scrolled to the top of the list. */
    private int pairRow() {
        int i = 0;
        while (row(i).getGallery2() == null) {
            i++;
        }
        // setSelection puts row i at the top, so holder(i) finds it as child 0.
        list.setSelection(i);
        return i;
    }

    private static String ext(Gallery g) {
        // The cell's type indexes the fragment's extension table.
        return GalleryWifiFragment.exts[g.getType()];
    }

    private int dayCount(int rowIndex) {
        int n = 0;
        // Row rowIndex counts whatever its title; after it, rows count until the next titled row
        // or the end. For example, a titled row of 3, an untitled row of 2, then a titled row
        // gives 5.
        for (int i = rowIndex; i < list.getAdapter().getCount() && (i == rowIndex || row(i).getTitle() == null); i++) {
            n += cells(row(i)).size();
        }
        return n;
    }

    private GalleryRow row(int i) {
        return (GalleryRow) list.getAdapter().getItem(i);
    }

    private GalleryAdapter.ViewHolder holder(int i) {
        // Idles first so a scroll just made by setSelection is laid out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Children are indexed from the first visible row: after setSelection(4), row 4 is child
        // 0.
        return (GalleryAdapter.ViewHolder) list.getChildAt(i - list.getFirstVisiblePosition()).getTag();
    }

    private static List<Gallery> cells(GalleryRow r) {
        List<Gallery> out = new ArrayList<>();
        for (Gallery g : new Gallery[] {r.getGallery1(), r.getGallery2(), r.getGallery3()}) {
            if (g != null) out.add(g);
        }
        return out;
    }

    private List<Gallery> cells() {
        List<Gallery> out = new ArrayList<>();
        // Checks the adapter each round, since waitFor may call this before the list has one.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(cells(row(i)));
        }
        return out;
    }

    /** A press held past 200 ms on a cell, the way select mode toggles cells. */
    private void tap(View cell) {
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        // The cell's centre in screen coordinates, sent to the list so its own touch handling sees
        // the press.
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds for 250 ms of looper time, past the 200 ms a toggle needs, before lifting.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A vertical drag over the refresh layout: downwards refreshes, upwards loads more. */
    private void drag(float fromY, float toY) {
        View srl = main.findViewById(R.id.srlSyncGallery);
        long t = SystemClock.uptimeMillis();
        // Down at fromY, a move to the midpoint and up at toY, 10 ms apart, with no idling between
        // them.
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock limit; each round advances the main looper 50 ms so posted work,
        // delays and replies run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
