/*
 * Binds a 4G camera by scanning a QR code. The helper scan follows the app from its start through
 * the bind guide to the scanner, encodes the code with ZXing into a 240×240 image, passes it to
 * the scanner's decodeFrame, and delivers the scanner's result to the main screen, which then
 * binds or starts an InfoWindow with an error. A variant goes scanner → manual entry → scanner and
 * checks that each page forwards the main screen's request. The tests check the device bar, which
 * bottom tabs show after a bind, and two error messages.
 */
package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.CloudPhone.await;
import static com.teltenex.gardepro.CloudPhone.h;
import static com.teltenex.gardepro.CloudPhone.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teltenex.gardepro.CloudPhone;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.view.BindGuideWindow;
import com.teltenex.gardepro.view.InfoWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindByQrTest {

    @After
    public void close() {
        CloudPhone.close();
    }

    @Test
    public void scannedCodeBindsTheCameraAndTheMainScreenShowsIt() throws Exception {
        CloudPhone.signIn();
        String sn = CloudPhone.sn();
        MainTabActivity main = scan(CloudStandIn.deviceCode(sn, "Meidase", 7));

        await(() -> main.findViewById(R.id.ll_device_chooser).getVisibility() == View.VISIBLE);
        // The success toast is read once the device chooser is visible, by which time the bind
        // reply has been handled.
        assertEquals(main.getString(R.string.tips_bind_device_success_g5a6r7p8r9o), ShadowToast.getTextOfLatestToast());
        assertEquals("Meidase_" + sn.substring(11) + "(" + main.getString(R.string.online_g5a6r7p8r9o) + ")",
                ((TextView) main.findViewById(R.id.tv_device_current)).getText().toString());
        // After a 4G camera is bound, tabs 0, 2, 3 and 4 are visible and tabs 1 and 5 gone; with
        // no camera, AppStartTest finds tab 5 shown.
        int[] shown = {R.id.llBottomTabTab0, R.id.llBottomTabTab2, R.id.llBottomTabTab3, R.id.llBottomTabTab4};
        for (int id : shown) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.llBottomTabTab1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llBottomTabTab5).getVisibility());
    }

    @Test
    public void scannerOpenedAgainFromTheManualEntryBindsTheCamera() throws Exception {
        CloudPhone.signIn();
        String sn = CloudPhone.sn();
        // viaManual is true: the code reaches the scanner only after the round trip through the
        // manual entry page.
        MainTabActivity main = scan(CloudStandIn.deviceCode(sn, "Meidase", 5), true);

        await(() -> main.findViewById(R.id.ll_device_chooser).getVisibility() == View.VISIBLE);
        assertEquals("Meidase_" + sn.substring(11) + "(" + main.getString(R.string.online_g5a6r7p8r9o) + ")",
                ((TextView) main.findViewById(R.id.tv_device_current)).getText().toString());
    }

    @Test
    public void codeWithAWrongSignShowsTheCodeError() throws Exception {
        CloudPhone.signIn();
        String code = CloudStandIn.deviceCode(CloudPhone.sn(), "Meidase", 7);
        // Same last-character change as in BindByCodeTest, so the code no longer matches.
        MainTabActivity main = scan(code.substring(0, code.length() - 1) + (code.endsWith("0") ? "1" : "0"));

        // Not awaited: the InfoWindow must already be started when scan returns; if it is not,
        // started returns null and getStringExtra throws.
        Intent info = started(main, InfoWindow.class);
        assertEquals(main.getString(R.string.em_scan_code_error_g5a6r7p8r9o), info.getStringExtra(InfoWindow.CONFIRM_MSG));
    }

    @Test
    public void cameraBoundToAnotherAccountShowsAlreadyBound() throws Exception {
        CloudPhone.signIn();
        String sn = CloudPhone.sn();
        h.cloud.bind(h.cloud.addAccount("other" + sn + "@mail.example", "x"), sn, "Meidase");
        MainTabActivity main = scan(CloudStandIn.deviceCode(sn, "Meidase", 3));

        Intent[] info = new Intent[1];
        // Awaited, because this refusal depends on the cloud's reply.
        await(() -> (info[0] = started(main, InfoWindow.class)) != null);
        assertEquals(main.getString(R.string.em_device_bound_g5a6r7p8r9o), info[0].getStringExtra(InfoWindow.CONFIRM_MSG));
    }

    /** From the app's start with no camera: the bind guide, the 4G model, the camera permission, the scanner on a QR image of code. */
    private static MainTabActivity scan(String code) throws Exception {
        return scan(code, false);
    }

    /** As scan(code); viaManual: the scanner's manual entry first, and from it the scanner again. */
    private static MainTabActivity scan(String code, boolean viaManual) throws Exception {
        // Granted before the app starts, since the path runs through the scanner screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity main = CloudPhone.start();
        Intent[] guide = new Intent[1];
        await(() -> (guide[0] = started(main, BindGuideWindow.class)) != null);
        Activity window = Robolectric.buildActivity(BindGuideWindow.class, guide[0]).setup().get();
        window.findViewById(R.id.btn_new_device_4g).performClick();
        // Robolectric does not pass the guide's result on by itself; the main screen gets it here
        // and starts the scanner in response.
        shadowOf(main).receiveResult(guide[0], shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());

        Intent scanIntent = started(main, DeviceBindScanActivity.class);
        // A missing scanner start fails here with a clear assertion instead of inside
        // buildActivity.
        assertNotNull(scanIntent);
        DeviceBindScanActivity scanner = Robolectric.buildActivity(DeviceBindScanActivity.class, scanIntent).setup().get();
        if (viaManual) {
            // each page hands the main screen's request on to the one that replaces it
            scanner.findViewById(R.id.btn_bind_manual).performClick();
            // forwarded checks that the manual page was started to forward its result, so the
            // scanner's later result is meant for the main screen.
            Activity manual = Robolectric.buildActivity(DeviceBindManualActivity.class,
                    forwarded(started(scanner, DeviceBindManualActivity.class))).setup().get();
            manual.findViewById(R.id.iv_bind_scan).performClick();
            scanner = Robolectric.buildActivity(DeviceBindScanActivity.class,
                    forwarded(started(manual, DeviceBindScanActivity.class))).setup().get();
        }
        // ZXing builds a 240 by 240 module matrix for the code, sized to match the pixel array
        // below.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels go row by row, as createBitmap reads them: index i is column i % 240 and row
            // i / 240, so i = 241 is (1, 1); set modules are opaque black, others opaque white.
            pixels[i] = matrix.get(i % 240, i / 240) ? 0xff000000 : 0xffffffff;
        }
        // The image is handed to decodeFrame directly, with no camera preview involved.
        scanner.decodeFrame(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888));
        if (viaManual) {
            // the result reaches the main screen under its scan request (Robolectric, which keeps request codes by
            // intent, took the manual page's start of the same scanner intent for a start without one)
            shadowOf(main).callOnActivityResult(MainTabActivity.REQUEST_TO_QRCODE_SCAN, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } else {
            // receiveResult matches the scanner intent the main screen started, so its
            // onActivityResult gets the request code it used for the scan.
            shadowOf(main).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        return main;
    }

    private static Intent forwarded(Intent page) {
        // The AND is nonzero only if FLAG_ACTIVITY_FORWARD_RESULT is set; the intent is returned
        // unchanged.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return page;
    }
}
