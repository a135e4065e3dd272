package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.CloudPhone.await;
import static com.teltenex.gardepro.CloudPhone.h;
import static com.teltenex.gardepro.CloudPhone.started;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenex.gardepro.CloudPhone;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.service.BluetoothLeService;
import com.teltenex.gardepro.view.ConfirmWindow;
import com.teltenex.gardepro.view.TokenIncorrectWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

    @After
    public void close() {
        CloudPhone.close();
    }

    private CloudStandIn.Account me;

    @Test
    public void listsTheCloudCamerasSwitchesAndUnbinds() {
        me = CloudPhone.signIn();
        // Robolectric hands this service's binder to any bindService call for BluetoothLeService,
        // so the app connects to a service built here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        String first = CloudPhone.sn(), second = CloudPhone.sn();
        h.cloud.bind(me, first, "Meidase");
        h.cloud.bind(me, second, "Meidase");
        MainTabActivity main = CloudPhone.start();
        TextView current = main.findViewById(R.id.tv_device_current);
        // The first camera bound is the one the bar shows first; awaited because the list comes
        // from the cloud.
        await(() -> current.getText().toString().startsWith("Meidase_" + first.substring(11)));

        DeviceManageActivity manage = open(main);
        ListView list = manage.findViewById(R.id.lv_device_list);
        // Row 1 holds the second camera; tapping it selects that camera.
        assertEquals("Meidase_" + second.substring(11), name(list, 1));
        list.performItemClick(row(list, 1), 1, 1);
        // The main screen sees the switch only once the list screen's result is delivered by hand.
        back(main, manage);
        assertEquals("Meidase_" + second.substring(11) + "(" + main.getString(R.string.online_g5a6r7p8r9o) + ")", current.getText().toString());

        DeviceManageActivity again = open(main);
        ListView rows = again.findViewById(R.id.lv_device_list);
        // a scroll that starts on the delete button asks nothing; a tap on it asks to unbind
        View delete = rows.getChildAt(1).findViewById(R.id.btn_delete);
        // Centre of the delete button relative to the list: its screen position minus the list's,
        // plus half its size; a button at (500, 300) sized 100×60 in a list at (0, 200) gives
        // (550, 130).
        int[] at = new int[2], origin = new int[2];
        delete.getLocationOnScreen(at);
        rows.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + delete.getWidth() / 2f, y = at[1] - origin[1] + delete.getHeight() / 2f;
        // Down on the button, then a move and an up 200 px higher: a scroll, after which no
        // ConfirmWindow must be started.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y - 200, 0));
        ShadowLooper.idleMainLooper();
        assertNull(started(again, ConfirmWindow.class));
        // Down and up at the same point, 50 ms apart: a tap, which starts the ConfirmWindow.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent confirm = started(again, ConfirmWindow.class);
        Activity window = Robolectric.buildActivity(ConfirmWindow.class, confirm).setup().get();
        window.findViewById(R.id.btn_ok).performClick();
        // The OK result goes back to the list screen, which then unbinds and finishes.
        shadowOf(again).receiveResult(confirm, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        await(again::isFinishing);
        back(main, again);

        assertEquals(0, h.cloud.devices.get(second).ownerId);
        // With the current camera gone, the bar falls back to the first one.
        assertEquals("Meidase_" + first.substring(11) + "(" + main.getString(R.string.online_g5a6r7p8r9o) + ")", current.getText().toString());
        ListView left = open(main).findViewById(R.id.lv_device_list);
        assertEquals(1, left.getAdapter().getCount());
        assertEquals("Meidase_" + first.substring(11), name(left, 0));
    }

    @Test
    public void aCameraTappedAfterARefusedTokenSignedTheUserOutClosesTheList() {
        me = CloudPhone.signIn();
        h.cloud.bind(me, CloudPhone.sn(), "Meidase");
        MainTabActivity main = CloudPhone.start();
        await(() -> main.findViewById(R.id.ll_device_chooser).getVisibility() == View.VISIBLE);
        // Replaces the stored token so the next request to the cloud is refused, and the main
        // screen starts TokenIncorrectWindow.
        MyApplication.getInstance().saveToken("expired");

        main.findViewById(R.id.ll_device_chooser_bar).performClick();
        DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class, started(main, DeviceManageActivity.class)).setup().get();
        Intent[] refused = new Intent[1];
        await(() -> (refused[0] = started(main, TokenIncorrectWindow.class)) != null);
        // Leaves the token window with back before the row tap.
        Robolectric.buildActivity(TokenIncorrectWindow.class, refused[0]).setup().get().onBackPressed();
        ListView list = manage.findViewById(R.id.lv_device_list);
        list.performItemClick(row(list, 0), 0, 0);
        // After the refusal, a row tap finishes the list screen instead of switching cameras.
        assertTrue(manage.isFinishing());
    }

    /** Device bar tap: the management screen, once the cloud's list is in. */
    private DeviceManageActivity open(MainTabActivity main) {
        // The bar tap starts DeviceManageActivity, built below from that intent.
        main.findViewById(R.id.ll_device_chooser_bar).performClick();
        DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class, started(main, DeviceManageActivity.class)).setup().get();
        ListView list = manage.findViewById(R.id.lv_device_list);
        await(() -> list.getAdapter().getCount() == h.cloud.devices.values().stream().filter(d -> d.ownerId == me.id).count());
        return manage;
    }

    private static void back(MainTabActivity main, Activity manage) {
        // The list screen's own intent is the request matched, so the main screen gets the request
        // code it started the list with.
        shadowOf(main).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, not attached to the list, used
        // only to read its name or to pass to performItemClick.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_device_name)).getText().toString();
    }
}
