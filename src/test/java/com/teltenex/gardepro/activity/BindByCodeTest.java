package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.CloudPhone.await;
import static com.teltenex.gardepro.CloudPhone.h;
import static com.teltenex.gardepro.CloudPhone.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltenex.gardepro.CloudPhone;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.view.BindGuideWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindByCodeTest {

    @After
    public void close() {
        CloudPhone.close();
    }

    /**
     * Set inside type, so the first test reads the device bar of the same main screen that started
     * the bind guide.
     */
    private MainTabActivity main;

    @Test
    public void typedCodeBindsTheCameraAndTheMainScreenShowsIt() {
        CloudPhone.signIn();
        String sn = CloudPhone.sn();
        DeviceBindManualActivity manual = type(CloudStandIn.deviceCode(sn, "Meidase", 4));

        Intent[] success = new Intent[1];
        // The one-slot array lets the lambda store the intent it found; await keeps running the
        // looper until the success screen appears among the manual page's started activities.
        await(() -> (success[0] = started(manual, DeviceBindSuccessActivity.class)) != null);
        Activity done = Robolectric.buildActivity(DeviceBindSuccessActivity.class, success[0]).setup().get();
        await(() -> main.findViewById(R.id.ll_device_chooser).getVisibility() == View.VISIBLE);
        // Expected name is model, underscore, the SN from index 11, then the online label in
        // brackets; for SN 861600001234567, substring(11) is "4567", giving "Meidase_4567(...)".
        assertEquals("Meidase_" + sn.substring(11) + "(" + main.getString(R.string.online_g5a6r7p8r9o) + ")",
                ((TextView) main.findViewById(R.id.tv_device_current)).getText().toString());
        done.findViewById(R.id.btn_bind_finish).performClick();
        assertEquals(true, done.isFinishing());
    }

    @Test
    public void codeWithAWrongSignIsRefused() {
        CloudPhone.signIn();
        String code = CloudStandIn.deviceCode(CloudPhone.sn(), "Meidase", 4);
        // Bind requests recorded before the code is sent; an equal count afterwards shows the app
        // sent no bind request for the altered code.
        long binds = binds();
        // Alters only the last character, and always to a different one: a trailing '0' becomes
        // '1', anything else becomes '0', so "...7" gives "...0".
        DeviceBindManualActivity manual = type(code.substring(0, code.length() - 1) + (code.endsWith("0") ? "1" : "0"));

        // Not awaited: the error toast must already be shown when the click returns.
        assertEquals(manual.getString(R.string.em_scan_code_error_g5a6r7p8r9o), ShadowToast.getTextOfLatestToast());
        assertEquals(binds, binds());
    }

    @Test
    public void cameraBoundToAnotherAccountIsRefused() {
        CloudPhone.signIn();
        String sn = CloudPhone.sn();
        h.cloud.bind(h.cloud.addAccount("other" + sn + "@mail.example", "x"), sn, "Meidase");
        DeviceBindManualActivity manual = type(CloudStandIn.deviceCode(sn, "Meidase", 4));

        String bound = manual.getString(R.string.em_device_bound_g5a6r7p8r9o);
        // Awaited, because this refusal follows the cloud's reply, which arrives off the main
        // thread.
        await(() -> bound.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static long binds() {
        return h.requests.stream().filter(r -> r.contains("/device/bind/")).count();
    }

    /** From the app's start with no camera: the bind guide, the 4G model, the scanner's manual entry, code typed and sent. */
    private DeviceBindManualActivity type(String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = CloudPhone.start();
        Intent[] guide = new Intent[1];
        // The main screen starts the bind guide itself when no camera is bound; awaited because it
        // may only follow a reply.
        await(() -> (guide[0] = started(main, BindGuideWindow.class)) != null);
        Activity window = Robolectric.buildActivity(BindGuideWindow.class, guide[0]).setup().get();
        window.findViewById(R.id.btn_new_device_4g).performClick();
        // Robolectric does not pass results between separately built activities, so the guide's
        // result code and intent are handed to the main screen, which then starts the scanner.
        shadowOf(main).receiveResult(guide[0], shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());

        Activity scanner = Robolectric.buildActivity(DeviceBindScanActivity.class, started(main, DeviceBindScanActivity.class)).setup().get();
        scanner.findViewById(R.id.btn_bind_manual).performClick();
        DeviceBindManualActivity manual = Robolectric.buildActivity(DeviceBindManualActivity.class,
                started(scanner, DeviceBindManualActivity.class)).setup().get();
        ((EditText) manual.findViewById(R.id.et_sn)).setText(code);
        // Only sends the code; each caller decides what to wait for and check.
        manual.findViewById(R.id.btn_bind_next).performClick();
        return manual;
    }
}
