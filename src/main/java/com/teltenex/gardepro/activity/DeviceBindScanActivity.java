/*
 * Camera scanning page built on the capture base class. onCreate sets the layout, hands the
 * preview and finder views to init and wires the light and manual buttons. A decoded code goes to
 * handleDecode. Non-empty text is returned to the caller as RESULT_OK under the extra
 * "RESULT_QRCODE_STRING" before the page closes. Empty text shows a message and closes without a
 * result. The manual button swaps this page for manual entry.
 */
package com.teltenex.gardepro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.Result;
import com.teltenex.gardepro.R;
import com.zxing.activity.CaptureActivity;

import zuo.biao.library.interfaces.ActivityPresenter;

public class DeviceBindScanActivity extends CaptureActivity implements ActivityPresenter, View.OnClickListener {

    private static final String TAG = "DeviceBindActivity";
    /**
     * Set in onCreate and used to build the manual-entry intent, so it is null before onCreate
     * runs.
     */
    private Context context;
    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceBindScanActivity.class);
    }

    private ImageButton ivCameraScanLight;
    private Button btnManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setContentView也不要删
        setContentView(R.layout.device_bind_scan_activity);
        context = this;
        //初始化扫描相关配置参数
        init(this, findViewById(R.id.sv_camera_scan), findViewById(R.id.vfv_camera_scan));

        // initView runs after init and after the layout is set, so the buttons it looks up exist.
        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {
        ivCameraScanLight = findViewById(R.id.ivCameraScanLight);
        btnManual = findViewById(R.id.btn_bind_manual);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ivCameraScanLight.setOnClickListener(this);
        btnManual.setOnClickListener(this);
    }

    @Override
    public void onReturnClick(View v) {
        // shutdown is called before finish, so the capture base stops before the page closes.
        shutdown();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bind_manual:
                // Manual entry replaces this page, so finish keeps only one bind page on the
                // stack; it takes over the request, which a scan opened from it hands on.
                startActivity(DeviceBindManualActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
                break;
            default:
        }

    }

    @Override
    public void onForwardClick(View v) {

    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode)
    {
        super.handleDecode(rawResult, barcode);
        String resultString = rawResult.getText();
        // setResult is never called on this path, so the caller receives RESULT_CANCELED with no
        // data.
        if (resultString.equals(""))
        {
            Toast.makeText(this, getResources().getString(R.string.em_scan_error_g5a6r7p8r9o), Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // For example, the text "ABC" comes back as extras {RESULT_QRCODE_STRING: "ABC"} with
            // RESULT_OK, so the caller must read that exact key.
            bundle.putString("RESULT_QRCODE_STRING", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        // Returns this page for the presenter interface.
        return this;
    }


}
