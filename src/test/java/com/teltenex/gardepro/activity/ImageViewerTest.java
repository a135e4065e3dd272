/*
 * Exercises ImageViewerActivity with three sources: a file on the phone, a cloud gallery item and
 * a camera file. Each one is opened directly through createIntent, and share and delete are driven
 * through the top-bar menu and the confirm window. The share and delete helpers both go through
 * menu, which answers the BottomMenuWindow with an action code. The local file is expected to be
 * gone at once, while the cloud and camera cases finish only after their delete request is
 * answered. The static helpers are package-visible and reuse FeedbackTest's waitFor and lastToast.
 */
package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.FeedbackTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CameraStandIn;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.Device;
import zuo.biao.library.util.AESOperator;
import com.teltenex.gardepro.view.BottomMenuWindow;
import com.teltenex.gardepro.view.ConfirmWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

/** ImageViewerActivity, which no screen opens yet: its own createIntent, then share and delete from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /** Picks {@code action} (1 share, 2 delete) in the screen's top-bar menu. */
    static void menu(Activity screen, int action) {
        screen.findViewById(R.id.btn_topbar_first).performClick();
        Intent menu = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BottomMenuWindow.class.getName(), menu.getComponent().getClassName());
        // The chosen action travels back as the menu's result extra, as a tap in the menu would
        // return it.
        shadowOf(screen).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra(BottomMenuWindow.BOTTOM_MENU_ACTION, action));
    }

    /** Shares from the menu; returns the text handed to the share sheet. */
    static String share(Activity screen) {
        menu(screen, 1);
        // Share starts a plain activity rather than one for a result, carrying the text as
        // EXTRA_TEXT.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Deletes from the menu and confirms. */
    static void delete(Activity screen) {
        menu(screen, 2);
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmWindow.class.getName(), confirm.getComponent().getClassName());
        // Accepting the confirm window with RESULT_OK is what triggers the delete.
        shadowOf(screen).receiveResult(confirm, Activity.RESULT_OK, new Intent());
    }

    /** Signs in through the cloud API as the login screen does and returns the first bound device. */
    static CloudStandIn.Device signedInWithDevice(HostStandIns h) {
        // The nanoTime suffix keeps each address unique, so repeated calls never add the same
        // account twice.
        String email = "viewer" + System.nanoTime() + "@trail.example";
        // The same encrypted password is stored for the account and sent at login, so the two
        // match.
        String password = AESOperator.getInstance().encrypt("secret1");
        // Offsets the nanoTime remainder from 100000000000000. For non-negative nanoTime this
        // keeps the number at fifteen digits, from 100000000000000 up to 999999999999998.
        CloudStandIn.Device device = h.cloud.bind(h.cloud.addAccount(email, password), String.valueOf(100000000000000L + System.nanoTime() % 899999999999999L), "Meidase");
        // A one-element array lets the anonymous listener hand the token back to this method.
        String[] token = new String[1];
        HttpRequest.login(email, password, new OnHttpResponseListenerImpl(new OnHttpResponseListener() {
            @Override
            public void onHttpSuccess(int requestCode, int resultCode, String data) {
                token[0] = JSONObject.parseObject(data).getString("token");
            }

            @Override
            public void onHttpError(int requestCode, Exception e) {
                // Any login error fails the test by throwing from the listener.
                throw new AssertionError(e);
            }
        }));
        waitFor(() -> token[0] != null);
        // Later cloud requests read this saved token.
        MyApplication.getInstance().saveToken(token[0]);
        return device;
    }

    /** The phone on the camera's Wi-Fi, with that camera current and connected. */
    static void onCameraWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // An address on the camera's network, which the viewer needs before it sends a camera
        // delete.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.8.100"));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Device camera = new Device();
        camera.setModel("DEVICE_MODEL_WIFI");
        camera.setBleMac("C0:FF:EE:00:00:01");
        DataManager.getInstance().saveCurrentDevice(camera);
        // The same device is saved both as current and as connected.
        MyApplication.getInstance().setCurrentConntectedDevice(camera);
    }

    private static ImageViewerActivity open(String src, long id, String name) {
        Intent intent = ImageViewerActivity.createIntent(RuntimeEnvironment.getApplication(), src, id, name);
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    @Test
    public void localPictureSharesItsPathAndIsDeletedFromTheFileSystem() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "T20_20240101_0001.JPG");
        // Three bytes are enough, since only the path, title and removal are checked.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        ImageViewerActivity viewer = open(picture.getPath(), 0, picture.getName());
        assertEquals(picture.getName(), ((TextView) viewer.findViewById(R.id.topbar_title)).getText().toString());

        assertEquals(picture.getPath(), share(viewer));
        delete(viewer);
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void cloudPictureIsDeletedThroughTheCloud() {
        HostStandIns h = HostStandIns.start();
        CloudStandIn.Device device = signedInWithDevice(h);
        JSONObject item = device.gallery.get(0);
        // The viewer is given the plain-http form of the stored URL, together with the item's id
        // and name.
        ImageViewerActivity viewer = open(item.getString("s3Url").replace("https://", "http://"), item.getLongValue("id"),
                item.getString("name"));

        delete(viewer);
        waitFor(viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The result carries the deleted item's id under GALLERY_ID, for the screen that receives
        // it.
        assertEquals(item.getLongValue("id"), shadowOf(viewer).getResultIntent().getLongExtra(ImageViewerActivity.GALLERY_ID, 0));
        assertFalse(device.gallery.contains(item));
    }

    @Test
    public void cameraPictureIsDeletedThroughTheCamera() throws Exception {
        HostStandIns h = HostStandIns.start();
        // A new item of type 1, the type the camera's file URL below addresses as JPG.
        CameraStandIn.Media shot = h.camera.addMedia(1, new java.util.Date());
        String src = "http://192.168.8.1:8080/file/" + shot.id + "/JPG";
        ImageViewerActivity viewer = open(src, shot.id, shot.id + ".JPG");
        // Not on the camera's Wi-Fi yet, so this delete only shows the no-device toast and the
        // item stays.
        delete(viewer);
        // off the camera's network the delete is refused
        assertEquals(viewer.getString(R.string.em_no_device_connect_g5a6r7p8r9o), FeedbackTest.lastToast());

        onCameraWifi();
        // The same viewer is reused, since the refused delete left it open.
        delete(viewer);
        waitFor(viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertFalse(h.camera.media().contains(shot));
    }
}
