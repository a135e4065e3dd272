/*
 * Shows DeviceChooserDialog over a bare Robolectric activity with three devices, then checks its
 * row texts and its callback. A row reads the device name, or a default for its model when the
 * name is blank or null. The two 4G devices here get a state in parentheses and the Wi-Fi one
 * none. Clicking a row reports the constructor's code, the position and the row text, then closes
 * the dialog. The two new-device rows report fixed positions.
 */
package com.teltenex.gardepro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DeviceChooserDialog, which nothing opens yet: one row per device with its state, and the two "new device" rows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChooserDialogTest {

    /**
     * Builds a Device with only the fields that differ between these rows: name, model, status and
     * online status.
     */
    private static Device device(String name, String model, int status, int online) {
        Device d = new Device();
        d.setName(name);
        d.setModel(model);
        d.setStatus(status);
        d.setOnlineStatus(online);
        return d;
    }

    @Test
    public void listsTheDevicesAndTheNewDeviceRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second device's name is a single space, so its row shows the 4G default name; with
        // status and online both 0 it reads as inactive.
        List<Device> devices = Arrays.asList(device("Ridge", "DEVICE_MODEL_4G", 1, 1), device(" ", "DEVICE_MODEL_4G", 0, 0),
                device(null, "DEVICE_MODEL_WIFI", 0, 0));
        List<Object[]> picked = new ArrayList<>();
        DeviceChooserDialog dialog = new DeviceChooserDialog(activity, devices, 7, (code, position, item) -> picked.add(new Object[] {code, position, item}));
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_device);
        assertEquals("Ridge(" + activity.getString(R.string.online_g5a6r7p8r9o) + ")", list.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.device_name_4gtc_g5a6r7p8r9o) + "(" + activity.getString(R.string.inactive_g5a6r7p8r9o) + ")",
                list.getItemAtPosition(1));
        assertEquals(activity.getString(R.string.device_name_wifitc_g5a6r7p8r9o), list.getItemAtPosition(2));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The callback gets the code passed to the constructor (7), the clicked position (2) and
        // that row's text.
        assertEquals(Arrays.asList(7, 2, list.getItemAtPosition(2)), Arrays.asList(picked.get(0)));
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.ll_new_device_4g).performClick();
        dialog.show();
        dialog.findViewById(R.id.ll_new_device_wifi).performClick();
        ShadowLooper.idleMainLooper();
        // The new-device rows report fixed positions instead of a list index: 9999 for 4G, with a
        // null item, and 9998 for Wi-Fi.
        assertEquals(9999, picked.get(1)[1]);
        assertNull(picked.get(1)[2]);
        assertEquals(9998, picked.get(2)[1]);
    }
}
