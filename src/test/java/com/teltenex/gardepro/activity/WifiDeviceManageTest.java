package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.WifiCameraApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CameraLink;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.view.BindWifiDeviceWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zuo.biao.library.util.ToolUtil;

/** Device management of Wi-Fi cameras: active/inactive from the Bluetooth scan, connect, disconnect, delete. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceManageTest {

    private MainTabActivity main;
    private ActivityController<DeviceManageActivity> controller;
    private DeviceManageActivity manage;

    @Before
    public void phone() {
        // These are static fields of MyApplication, so an earlier test's scan callback or scan
        // times could otherwise mark cameras active here.
        MyApplication.scanCallback = null;
        MyApplication.scanBleTimes.clear();
        CameraLink.phoneReady(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        HostStandIns.settle();
        // Every test calls openWithThreeCameras, so controller is set here; it is torn down before
        // WifiCameraApp.close handles the main screen.
        controller.pause().stop().destroy();
        WifiCameraApp.close();
    }

    /**
     * App started with camera 0001 connected (or, with phoneLeft, the phone since off its network), 0002 beside the
     * phone and 0003 away, both stored; device management opened.
     */
    private CameraLink openWithThreeCameras(boolean phoneLeft) {
        main = start().get();
        // Dropping the link before the scan lets connectsACameraThroughTheWindow start with no
        // camera connected.
        if (phoneLeft) {
            CameraLink.disconnect();
        }
        CameraLink.inRange("0001");
        CameraLink near = CameraLink.inRange("0002");
        store("0002", near.mac);
        store("0003", "C0:FF:EE:00:00:03");
        main.findViewById(R.id.ll_device_chooser_bar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(DeviceManageActivity.class, intent).setup();
        manage = controller.get();
        // Row 1 turning "Active" shows the scan has been applied before any test reads the rows.
        waitFor(() -> status(1).equals("Active"));
        return near;
    }

    private static void store(String name, String mac) {
        Device d = new Device();
        d.setName(name);
        d.setBleMac(mac);
        d.setModel("DEVICE_MODEL_WIFI");
        DataManager.getInstance().saveDeviceWifi(d);
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call, so each read reflects
     * the adapter's current data.
     */
    private View row(int i) {
        ListView list = manage.findViewById(R.id.lv_device_list);
        return list.getAdapter().getView(i, null, list);
    }

    private String status(int i) {
        return text(row(i), R.id.tv_device_status);
    }

    private Button connect(int i) {
        return row(i).findViewById(R.id.btn_connect);
    }

    @Test
    public void showsCamerasActiveOrInactiveFromTheScan() {
        openWithThreeCameras(false);
        assertEquals("Connected", status(0));
        assertEquals("Disconnect", connect(0).getText().toString());
        assertTrue(connect(1).isEnabled());
        assertEquals("Inactive", status(2));
        assertFalse(connect(2).isEnabled());
    }

    @Test
    public void disconnectPutsTheCameraOnStandbyThenDropsTheLink() {
        openWithThreeCameras(false);
        connect(0).performClick();
        waitFor(() -> hosts.camera.standby && MyApplication.getInstance().getCurrentConntectedDevice() == null);
        assertEquals("disconnecting", DataManager.getInstance().getCurrentDevice().getType());
    }

    @Test
    public void connectsACameraThroughTheWindow() {
        CameraLink near = openWithThreeCameras(true);
        connect(1).performClick();
        Intent windowIntent = shadowOf(manage).getNextStartedActivity();
        assertEquals(BindWifiDeviceWindow.class.getName(), windowIntent.getComponent().getClassName());
        BindWifiDeviceWindow window = Robolectric.buildActivity(BindWifiDeviceWindow.class, windowIntent).setup().get();
        // The bind window runs to completion by itself. Its result code and intent are then passed
        // to the manage screen by hand, after which the screen closes with 0002 as the current
        // device and the phone on CameraLink's address.
        waitFor(window::isFinishing);
        shadowOf(manage).receiveResult(windowIntent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());

        assertTrue(manage.isFinishing());
        assertEquals(near.mac, DataManager.getInstance().getCurrentDevice().getBleMac());
        assertEquals(CameraLink.PHONE_IP, ToolUtil.getIP(manage));
    }

    @Test
    public void deleteRemovesTheCameraLocally() {
        CameraLink near = openWithThreeCameras(false);
        row(1).findViewById(R.id.btn_delete).performClick();
        // After the OK from the confirm window, the manage screen finishes and only the two other
        // stored cameras remain, 0001 and 0003.
        confirm(manage);
        assertTrue(manage.isFinishing());
        assertNull(DataManager.getInstance().getDeviceWifiByAddress(near.mac));
        assertEquals(2, DataManager.getInstance().getDeviceListWifi().size());
    }
}
