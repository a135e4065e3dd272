// Stand-in for the scanner module's com.zxing.activity.CaptureActivity, written from this app's calls: a
// base Activity whose subclass sets its layout, calls init(activity, surfaceView, viewfinderView), overrides
// handleDecode(result, barcode) (calling super first) and calls shutdown() when leaving.
// The camera is a device, so nothing here opens one: a camera frame is handed to decodeFrame(Bitmap), which
// decodes it with zxing core's QRCodeReader and passes the Result and the frame to handleDecode. Scanning
// runs from init until a code is decoded or shutdown() is called.
package com.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.view.ViewfinderView;

import java.util.Collections;

public class CaptureActivity extends Activity {

    private boolean scanning;

    public void init(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        scanning = true;
    }

    /** Decodes one camera frame; returns whether it held a QR code (then handed to handleDecode). */
    public boolean decodeFrame(Bitmap frame) {
        if (!scanning) {
            return false;
        }
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new QRCodeReader().decode(bitmap);
        } catch (ReaderException e) {
            // zxing's detector misses some codes even in a clean frame; a frame that holds only the
            // code is then read as such
            try {
                result = new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
            } catch (ReaderException again) {
                return false;
            }
        }
        handleDecode(result, frame);
        return true;
    }

    /** Called with each decoded code; scanning stops here. */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        scanning = false;
    }

    public void shutdown() {
        scanning = false;
    }
}
