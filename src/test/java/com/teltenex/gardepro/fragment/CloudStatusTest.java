package com.teltenex.gardepro.fragment;

import static com.teltenex.gardepro.CloudPhone.await;
import static com.teltenex.gardepro.CloudPhone.h;
import static com.teltenex.gardepro.CloudPhone.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.CloudPhone;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.view.ConfirmWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudStatusTest {

    @After
    public void close() {
        CloudPhone.close();
    }

    @Test
    public void statusTabShowsTheCloudStatus() {
        String sn = CloudPhone.sn();
        CloudStandIn.Account me = CloudPhone.signIn();
        JSONObject status = h.cloud.bind(me, sn, "Meidase").status;
        MainTabActivity main = CloudPhone.start();

        // Waiting for the serial number shows the status has been drawn, so the other fields can
        // be read at once.
        await(() -> sn.equals(text(main, R.id.tv_sn_value)));
        assertEquals(status.getString("model"), text(main, R.id.tv_model_value));
        assertEquals(status.getString("firmwareVersion"), text(main, R.id.tv_version_value));
        assertEquals(status.getIntValue("signals") + "/5", text(main, R.id.tv_signal_value));
        assertEquals(status.getIntValue("battery") + "%", text(main, R.id.tv_battery_value));
        // SD use is shown as a truncated percentage: 3 used of 8 total gives 37.5, cast to 37, so
        // the text is 37%.
        assertEquals((int) (status.getLongValue("sdUsed") * 100f / status.getLongValue("sdTotal")) + "%", text(main, R.id.tv_sdcard_value));
        assertEquals(status.getString("picNum"), text(main, R.id.tv_number_of_photo));
        assertEquals(status.getString("videoNum"), text(main, R.id.tv_number_of_video));
        assertTrue(h.requests.contains("GET https://us.api.device-cloud.example/api/device/status/" + h.cloud.devices.get(sn).id));
    }

    @Test
    public void unbindsTheCameraAfterConfirming() {
        String sn = CloudPhone.sn();
        CloudStandIn.Account me = CloudPhone.signIn();
        h.cloud.bind(me, sn, "Meidase");
        MainTabActivity main = CloudPhone.start();
        await(() -> sn.equals(text(main, R.id.tv_sn_value)));

        main.findViewById(R.id.btn_unbind).performClick();
        // The unbind button opens ConfirmWindow for a result; the test builds that window, presses
        // OK and returns its result to the main screen.
        Intent confirm = started(main, ConfirmWindow.class);
        Activity window = Robolectric.buildActivity(ConfirmWindow.class, confirm).setup().get();
        window.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(confirm, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        await(() -> main.findViewById(R.id.ll_no_device).getVisibility() == View.VISIBLE);
        assertEquals(0, h.cloud.devices.get(sn).ownerId);
    }

    private static String text(MainTabActivity main, int id) {
        // No null check here: a view missing from the screen throws rather than reading as empty.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
