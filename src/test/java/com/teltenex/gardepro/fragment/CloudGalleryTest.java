/*
 * Tests the gallery tab of MainTabActivity for a cloud-bound camera against the CloudStandIn.
 * open() signs in, binds a camera with 8 items on one shooting day and, optionally, more items
 * dated the day before. It then starts the main screen, waits until that camera is current and
 * switches to tab 4. main, camera and list are kept in fields that every helper reads. Input is
 * given as real touches: pullUp drags over the refresh layout, and tap goes through the activity's
 * dispatchTouchEvent. Rows are read by asking the adapter for fresh views. close() shuts down
 * CloudPhone and every screen after each test.
 */
package com.teltenex.gardepro.fragment;

import static com.teltenex.gardepro.CloudPhone.await;
import static com.teltenex.gardepro.CloudPhone.h;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.BuildConfig;
import com.teltenex.gardepro.CloudPhone;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.Screens;
import com.teltenex.gardepro.activity.GalleryViewerActivity;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.model.GalleryRow;
import com.teltenex.gardepro.view.ConfirmWindow;
import com.teltenex.gardepro.view.DownloadProgressWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudGalleryTest {

    @After
    public void close() {
        CloudPhone.close();
        Screens.closeAll();
    }

    private MainTabActivity main;
    private ListView list;
    private CloudStandIn.Device camera;

    @Test
    public void pagesOfThirtyGroupedByDay() {
        // Rows hold three cells, and each day's first row carries that day's total. The first page
        // of 30 is 8 items of one day, which fill 3 rows, and 22 of the day before, which fill 8
        // rows: 11 rows, with day two starting at row 3. Loading the remaining 8 items brings day
        // two to 30 items in 10 rows, 13 rows in all, through a request for page 1 of size 30.
        open(30);
        await(() -> list.getAdapter().getCount() == 11);
        assertEquals(String.format(main.getString(R.string.total_galleries_g5a6r7p8r9o), "8"), text(0, R.id.tv_title_sub));
        assertEquals(String.format(main.getString(R.string.total_galleries_g5a6r7p8r9o), "22"), text(3, R.id.tv_title_sub));

        // Selecting the last row puts the list at its end, so the upward drag counts as a request
        // for more.
        list.setSelection(10);
        pullUp();
        await(() -> list.getAdapter().getCount() == 13);
        assertEquals(String.format(main.getString(R.string.total_galleries_g5a6r7p8r9o), "30"), text(3, R.id.tv_title_sub));
        assertTrue(h.requests.contains("GET https://cloud-service.example/api/device/gallery/" + camera.id + "/all/1/30"));
    }

    @Test
    public void theEndOfTheGalleryLeavesTheTabsEnabled() {
        open(0);
        await(() -> list.getAdapter().getCount() == 3);
        // Running two seconds first lets the delayed re-enabling from the earlier loads finish.
        // The later wait on rb_in_local then depends on the load that finds nothing more.
        HostStandIns.settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the tabs, enabled again a second after each load
        pullUp();
        await(() -> h.requests.contains("GET https://cloud-service.example/api/device/gallery/" + camera.id + "/all/1/30"));
        await(() -> main.findViewById(R.id.rb_in_local).isEnabled());
    }

    @Test
    public void tapsSelectAndUnselectCells() {
        open(0);
        await(() -> list.getAdapter().getCount() == 3);
        // Cell 2 is tapped twice, so it ends unchecked while cell 1 stays checked. With one item
        // selected, both toolbar buttons are enabled; untapping cell 1 leaves none selected and
        // disables both.
        select(1, 2, 2);
        Dialog toolbar = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.checkbox_secondary_checked, tick(R.id.iv_checkbox_1));
        assertEquals(R.drawable.checkbox_secondary_unchecked, tick(R.id.iv_checkbox_2));
        assertTrue(toolbar.findViewById(R.id.btn_original).isEnabled() && toolbar.findViewById(R.id.btn_delete).isEnabled());

        tap(1);
        assertEquals(R.drawable.checkbox_secondary_unchecked, tick(R.id.iv_checkbox_1));
        assertFalse(toolbar.findViewById(R.id.btn_original).isEnabled() || toolbar.findViewById(R.id.btn_delete).isEnabled());
    }

    @Test
    public void deletesTheSelectedInTheCloudAndOnThePhone() throws Exception {
        open(0);
        await(() -> list.getAdapter().getCount() == 3);
        // Gallery item 0 sits in cell 1 of the first row, so selecting cell 1 deletes it, and item
        // 1 then becomes the first row's first cell.
        JSONObject gone = camera.gallery.get(0), kept = camera.gallery.get(1);
        select(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmWindow.class.getName(), confirm.getComponent().getClassName());
        shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        await(() -> !camera.gallery.contains(gone) && list.getAdapter().getCount() > 0 && row(0).getGallery1().getId() == kept.getLongValue("id"));
        // 8 items less the one deleted leaves 7 in the cloud, and the selection toolbar must be
        // closed.
        assertEquals(7, camera.gallery.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a photo downloaded before, on the local tab (Android 11+: deleted without ConfirmWindow)
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/" + BuildConfig.GALLERY_FOLDER + "/" + camera.sn + "_20240503_" + kept.getLongValue("id") + ".jpg");
        // The file is named after the camera's serial number, a date and the kept item's id, in
        // the same pattern the download test later expects. The local tab lists it as one row.
        // Deleting it removes the file and leaves the cloud's 7 items as they were.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        main.findViewById(R.id.rb_in_local).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        select(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertFalse(file.exists());
        assertEquals(7, camera.gallery.size());
    }

    @Test
    public void theViewerOfACloudPhotoDeletesItInTheCloud() {
        open(0);
        await(() -> list.getAdapter().getCount() == 3);
        JSONObject gone = camera.gallery.get(0);
        // Outside selection mode, a tap on a cell opens GalleryViewerActivity for result instead
        // of selecting.
        list.getChildAt(0).findViewById(R.id.rl_cell_1).performClick();
        CloudPhone.await(() -> true);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GalleryViewerActivity.class.getName(), opened.getComponent().getClassName());
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class, opened).setup().get();
        TextView title = viewer.findViewById(R.id.topbar_title);
        String shown = title.getText().toString();
        viewer.findViewById(R.id.btn_delete).performClick();
        Intent confirm = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmWindow.class.getName(), confirm.getComponent().getClassName());
        shadowOf(viewer).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        // the next item is shown
        await(() -> !camera.gallery.contains(gone) && !title.getText().toString().equals(shown));

        ((ViewGroup) title.getParent()).getChildAt(0).performClick();
        // The title bar's first child closes the viewer with RESULT_OK. That result is handed to
        // main by hand, and main's list must reload so that row 0 shows the cloud's new first
        // item.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        await(() -> list.getAdapter().getCount() > 0 && row(0).getGallery1().getId() == camera.gallery.get(0).getLongValue("id"));
        assertEquals(7, camera.gallery.size());
    }

    @Test
    public void originalsRequestedCancelledAndDownloadedToThePhone() {
        open(0);
        await(() -> list.getAdapter().getCount() == 3);

        select(1, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_original).performClick();
        await(() -> badge(1) == View.VISIBLE && badge(2) == View.VISIBLE);
        assertEquals(1, camera.gallery.get(0).getIntValue("status"));
        assertEquals(1, camera.gallery.get(1).getIntValue("status"));

        select(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_original).performClick();
        await(() -> badge(1) == View.GONE);
        assertEquals(0, camera.gallery.get(0).getIntValue("status"));

        h.cloud.deliverOriginals();
        main.findViewById(R.id.rb_in_device).performClick();
        await(() -> list.getAdapter().getCount() == 3 && ((GalleryRow) list.getAdapter().getItem(0)).getGallery2().getStatus() == 2);
        assertEquals(View.VISIBLE, badge(2));
        select(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
        Intent window = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DownloadProgressWindow.class.getName(), window.getComponent().getClassName());
        View bar = Robolectric.buildActivity(DownloadProgressWindow.class, window).setup().get().findViewById(R.id.ll_progress);
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/" + BuildConfig.GALLERY_FOLDER);
        // The file name joins the serial number, the first eight characters of createTime with
        // dashes removed, and the id; a createTime beginning 2024-05-03 gives 20240503.
        File file = new File(folder, camera.sn + "_" + camera.gallery.get(1).getString("createTime").replace("-", "").substring(0, 8)
                + "_" + camera.gallery.get(1).getLongValue("id") + ".jpg");
        await(() -> file.length() == camera.gallery.get(1).getLongValue("fileSize"));
        // the bar is full: the bytes received make up the file's size
        await(() -> ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight == 100);

        main.findViewById(R.id.rb_in_local).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        // The local tab lists the downloaded file, with its phone path kept as the S3 url.
        assertEquals(file.getPath(), ((GalleryRow) list.getAdapter().getItem(0)).getGallery1().getS3Url());
    }

    @Test
    public void emptyGalleryShowsNoPhotoOrVideo() {
        // A negative count clears the gallery entirely, so the empty notice must show over an
        // empty list.
        open(-1);
        await(() -> main.findViewById(R.id.tv_no_photo_video).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A signed-in user's camera with its 8 gallery items of one day and more of the day before (none at all if more < 0); the gallery tab. */
    private void open(int more) {
        // Storage permissions are granted so the local tab can read and write the DCIM folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CloudStandIn.Account me = CloudPhone.signIn();
        camera = h.cloud.bind(me, CloudPhone.sn(), "Meidase");
        // Every base item gets the same shooting time, so all 8 form one day's group.
        for (JSONObject g : camera.gallery) {
            g.put("shootingTime", "2024-05-03 10:00:00");
        }
        if (more < 0) {
            camera.gallery.clear();
        }
        for (int i = 0; i < more; i++) {
            // Each copy of the first item gets new id, mediaId and uniqueId values from 1000
            // upwards and a time one day earlier, so the copies form the second group.
            JSONObject g = (JSONObject) camera.gallery.get(0).clone();
            g.put("id", 1000 + i);
            g.put("mediaId", 1000 + i);
            g.put("uniqueId", camera.sn + "-x" + i);
            g.put("shootingTime", "2024-05-02 10:00:00");
            camera.gallery.add(g);
        }
        main = CloudPhone.start();
        // the camera chosen from the fetched list: its DEVICE_SWITCH, like the tab's own, refreshes the gallery 300 ms later
        await(() -> ((TextView) main.findViewById(R.id.tv_device_current)).getText().toString().startsWith("Meidase"));
        // Tab 4 holds the gallery.
        main.findViewById(R.id.llBottomTabTab4).performClick();
        // the tab's own DEVICE_SWITCH, 300 ms after the click, refreshes the gallery once more
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // list is assigned inside the condition, so the field is set once the gallery list exists.
        await(() -> (list = main.findViewById(R.id.lv_gallery)) != null);
    }

    /** A finger's drag upwards over the refresh layout, at the end of the list: load more. */
    private void pullUp() {
        // All four events share time t. The finger moves from y 400 to 100 at x 100, an upward
        // drag of 300 pixels.
        CloudPhone.await(() -> true);
        View refresh = main.findViewById(R.id.srlSyncGallery);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Selection mode from the top bar, then taps on cells of the first row. */
    private void select(int... cells) {
        main.findViewById(R.id.btn_topbar_first).performClick();
        CloudPhone.await(() -> true);
        for (int cell : cells) {
            tap(cell);
        }
    }

    /** A finger's tap at the centre of a cell of the first row, through the screen. */
    private void tap(int cell) {
        // Index 0 is a placeholder, so cell numbers 1 to 3 map straight to the three cell ids.
        View v = list.getChildAt(0).findViewById(new int[] {0, R.id.rl_cell_1, R.id.rl_cell_2, R.id.rl_cell_3}[cell]);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // getLocationOnScreen gives the top-left corner, so half the width and height are added to
        // reach the cell's centre.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 100 ms after it lands at the same point, so the gesture reads as a
        // short tap rather than a long press.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        CloudPhone.await(() -> true);
    }

    /** The drawable a check box of the first row shows. */
    private int tick(int id) {
        // The Robolectric shadow reports the resource the drawable was created from, which tells
        // checked and unchecked apart.
        return shadowOf(((ImageView) list.getChildAt(0).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private GalleryRow row(int i) {
        return (GalleryRow) list.getAdapter().getItem(i);
    }

    /** Visibility of the original-file badge on a cell of the first row. */
    private int badge(int cell) {
        int[] ids = {0, R.id.iv_original_1, R.id.iv_original_2, R.id.iv_original_3};
        // A fresh view from the adapter shows the current badge state, not that of a view bound
        // earlier.
        return list.getAdapter().getView(0, null, list).findViewById(ids[cell]).getVisibility();
    }

    private String text(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
