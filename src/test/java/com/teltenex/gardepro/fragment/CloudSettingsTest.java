package com.teltenex.gardepro.fragment;

import static com.teltenex.gardepro.CloudPhone.await;
import static com.teltenex.gardepro.CloudPhone.h;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.CloudPhone;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.activity.SettingVideoLengthActivity;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.manage.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest {

    @After
    public void close() {
        CloudPhone.close();
    }

    @Test
    public void settingsTabShowsPicksTogglesAndReportsARefusal() {
        String sn = CloudPhone.sn();
        CloudStandIn.Account me = CloudPhone.signIn();
        CloudStandIn.Device camera = h.cloud.bind(me, sn, "Meidase");
        JSONObject settings = camera.settings;
        MainTabActivity main = CloudPhone.start();
        main.findViewById(R.id.llBottomTabTab3).performClick();
        // The tab fills in after the click; once the device name shows, the settings have arrived
        // and the length row can be read.
        await(() -> settings.getString("name").equals(text(main, R.id.tv_device_name)));
        TextView length = main.findViewById(R.id.tv_video_length);
        // A freshly bound camera shows the label SettingsFragment makes for a length of 10.
        assertEquals(SettingsFragment.getVideoLenLabel(main, 10), length.getText().toString());
        assertNotNull(DataManager.getInstance().getDeviceSettings(sn));

        // Row 2 of the picker is the one the test expects to store 20.
        pickVideoLength(main, 2);
        await(() -> SettingsFragment.getVideoLenLabel(main, 20).equals(length.getText().toString()));
        assertEquals(20, settings.getIntValue("videoLength"));

        main.findViewById(R.id.cb_video_sound).performClick();
        await(() -> settings.getIntValue("videoSound") == 0);

        camera.ownerId = 0;
        pickVideoLength(main, 3);
        String refused = main.getString(R.string.tips_update_device_settings_failed_g5a6r7p8r9o);
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The video length row's picker screen, its row at position tapped, its result handed back. */
    private static void pickVideoLength(MainTabActivity main, int position) {
        main.findViewById(R.id.ll_video_length).performClick();
        // The click starts the picker for a result, but Robolectric only records it, so the test
        // builds the picker itself from the recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SettingVideoLengthActivity.class, pick.intent).setup().get();
        ListView rows = picker.findViewById(R.id.lv_video_length);
        // performItemClick needs a row view, so one is made by the picker's adapter for that
        // position.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // The picker's result code and intent are handed to the main screen the way the system
        // would deliver them.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String text(MainTabActivity main, int id) {
        TextView view = main.findViewById(id);
        // An empty string while the view does not exist yet lets await keep polling instead of
        // failing on null.
        return view == null ? "" : view.getText().toString();
    }
}
