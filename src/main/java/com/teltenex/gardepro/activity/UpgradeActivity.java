/*
 * Updates a camera's firmware in three visible stages: download the file from firmwareUrl, upload
 * it to the device over its Wi-Fi, then send an upgrade command and poll for the result. Each
 * stage has its own row (the ll/tv/skv fields numbered 1 to 3), and any failure shows
 * llUpgradeFail with a message. The steps are chained by callbacks: onHttpFileResponse starts the
 * upload, and onHttpResponse dispatches on the request code to start the upgrade or the polling.
 * Polling runs through MyTimerTask, whose task posts a message to handler, so getUpgradeResult
 * runs on the handler's thread rather than the timer's.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.UpgradeVo;
import com.teltenex.gardepro.util.HttpUtils;
import com.teltenex.gardepro.util.MyTimerTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpFileResponseListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

public class UpgradeActivity extends BaseActivity
        implements View.OnClickListener, OnHttpFileResponseListener, OnHttpResponseListener {
    private static final String TAG = "UpgradeActivity";
    private static final int HANDLER_GET_UPGRADE_RESULT = 1;

    public static final String CURRENT_VERSION = "CURRENT_VERSION";
    public static final String LATEST_VERSION = "LATEST_VERSION";
    public static final String FIRMWARE_URL = "FIRMWARE_URL";
    private Button btnUpgrade;
    private Button btnOk;
    private LinearLayout llUpgradeFail;
    private LinearLayout llUpgrade1;
    private LinearLayout llUpgrade2;
    private LinearLayout llUpgrade3;
    private TextView tvUpgrade1;
    private TextView tvUpgrade2;
    private TextView tvUpgrade3;
    private TextView tvCurrentVersion;
    private TextView tvLatestVersion;
    private TextView tvFailed;
    private SpinKitView skvUpgrade1;
    private SpinKitView skvUpgrade2;
    private SpinKitView skvUpgrade3;
    private String currentVersion;
    private String latestVersion;
    private String firmwareUrl;
    private String filename;
    private String filepath;
    private byte[] filebytes = null;
    /**
     * Holds the single active poll timer, or null when polling is stopped; startTimer and
     * stopTimer keep at most one alive.
     */
    MyTimerTask myTimerTask;

    /**
     * Built without an explicit looper, so it binds to the looper of the thread that constructs
     * the activity. Messages from the timer thread therefore run getUpgradeResult there.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDLER_GET_UPGRADE_RESULT)
                getUpgradeResult();
        }
    };

    /**
     * Keeps the context passed to the most recent createIntent call; it is static, so it is shared
     * by all instances.
     */
    private static Context mContext = null;

    public static Intent createIntent(Context context, String currentVer, String latestVer, String firmwareUrl) {
        mContext = context;
        return new Intent(context, UpgradeActivity.class)
                .putExtra(CURRENT_VERSION, currentVer)
                .putExtra(LATEST_VERSION, latestVer)
                .putExtra(FIRMWARE_URL, firmwareUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);

        currentVersion = getIntent()
                .getStringExtra(CURRENT_VERSION);

        latestVersion = getIntent()
                .getStringExtra(LATEST_VERSION);

        firmwareUrl = getIntent()
                .getStringExtra(FIRMWARE_URL);

        // The file name is the last path segment of the URL, e.g. "a/b/rom.bin" gives "rom.bin". A
        // trailing slash yields the segment before it, because split drops trailing empty strings.
        // A missing FIRMWARE_URL extra makes this line throw.
        String[] parts = firmwareUrl.split("/");
        filename = parts[parts.length-1];
        // The firmware is stored under the app's external files directory, so downloadFirmware can
        // find and reuse a file from an earlier run.
        filepath = this.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();

        initView();
        initData();
        initEvent();

    }

    //初始化
    @Override
    public void initView() {
        btnUpgrade = findView(R.id.btn_upgrade );
        btnOk = findView(R.id.btn_upgrade_completed);
        btnOk.setVisibility(View.GONE);
        llUpgradeFail = findView(R.id.ll_upgrade_fail);
        llUpgrade1 = findView(R.id.ll_upgrade_1);
        llUpgrade2 = findView(R.id.ll_upgrade_2);
        llUpgrade3 = findView(R.id.ll_upgrade_3);
        tvUpgrade1 = findView(R.id.tv_upgrade_1);
        tvUpgrade2 = findView(R.id.tv_upgrade_2);
        tvUpgrade3 = findView(R.id.tv_upgrade_3);
        skvUpgrade1 = findView(R.id.sk_upgrade_1);
        skvUpgrade2 = findView(R.id.sk_upgrade_2);
        skvUpgrade3 = findView(R.id.sk_upgrade_3);
        tvCurrentVersion = findView(R.id.tv_version_current);
        tvLatestVersion = findView(R.id.tv_version_latest);
        tvFailed = findView(R.id.tv_upgrade_fail);


        // All stage rows start hidden and are revealed one by one as each stage begins.
        llUpgrade1.setVisibility(View.INVISIBLE);
        llUpgrade2.setVisibility(View.INVISIBLE);
        llUpgrade3.setVisibility(View.INVISIBLE);

        // Shows only the text before the first space, e.g. "1.2.3 build5" shows "1.2.3".
        if(currentVersion!=null)
            tvCurrentVersion.setText(currentVersion.split(" ")[0]);

        if(latestVersion!=null)
            tvLatestVersion.setText(latestVersion);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        btnUpgrade.setOnClickListener(this);

        btnOk.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Cancels any upload still running on the upload client under TAG_UPLOAD before closing,
        // so its callback does not arrive for a finished screen.
        HttpManager.cancelCall(HttpManager.uploadClient, HttpManager.TAG_UPLOAD);
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so the timer no longer posts to the handler after the activity is
        // destroyed.
        stopTimer();
    }

    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_upgrade:
                downloadFirmware();
                // Disabling the button keeps a second tap from starting another download chain.
                // Nothing in this class enables it again.
                btnUpgrade.setEnabled(false);
                break;

            case R.id.btn_upgrade_completed:
                finish();
                break;

            default:
                break;
        }

    }


    /**网络请求回调
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

        JSONObject sonObject;
        try {
            // A null or non-JSON body, or a body without an integer "code", throws here and is
            // handled by the catch block for the matching stage.
            sonObject = new JSONObject(resultJson);
            int code = sonObject.getInt("code");

            // 2026: firmware upload, 2027: upgrade start, 2028: upgrade result polling
            if(requestCode == HttpRequest.CODE_UPLOAD_FIRMWARE){
                // Only code 0 moves on to the upgrade command; any other code ends the upload
                // stage with a failure.
                if(code == 0){
                    skvUpgrade2.setVisibility(View.INVISIBLE);
                    tvUpgrade2.setText(getString(R.string.uploaded_firmware_g5a6r7p8r9o));

                    upgrade();
                }
                else{
                    skvUpgrade2.setVisibility(View.INVISIBLE);
                    llUpgradeFail.setVisibility(View.VISIBLE);
                    tvFailed.setText(getString(R.string.upload_firmware_fail_g5a6r7p8r9o));
                }

            }
            else if(requestCode == HttpRequest.CODE_UPGRADE_START){
                // Codes 1 to 4, -2 and -3 each show their own toast and then the same upgrade
                // failure. Code 0 starts polling, and any other code changes nothing, which leaves
                // the spinner running.
                if(code == 1){//无SD卡
                    showShortToast(R.string.tips_no_sd_card_g5a6r7p8r9o);
                    skvUpgrade3.setVisibility(View.INVISIBLE);
                    llUpgradeFail.setVisibility(View.VISIBLE);
                    tvFailed.setText(getString(R.string.upgrading_fail_g5a6r7p8r9o));
                }
                else if(code == 2){//录像中不操作
                    showShortToast(R.string.tips_recording_no_operate_g5a6r7p8r9o);
                    skvUpgrade3.setVisibility(View.INVISIBLE);
                    llUpgradeFail.setVisibility(View.VISIBLE);
                    tvFailed.setText(getString(R.string.upgrading_fail_g5a6r7p8r9o));
                }
                else if(code == 3){//拍照中不操作
                    showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
                    skvUpgrade3.setVisibility(View.INVISIBLE);
                    llUpgradeFail.setVisibility(View.VISIBLE);
                    tvFailed.setText(getString(R.string.upgrading_fail_g5a6r7p8r9o));
                }
                else if(code == 4){//格式化中不操作
                    showShortToast(R.string.tips_formatting_no_operate_g5a6r7p8r9o);
                    skvUpgrade3.setVisibility(View.INVISIBLE);
                    llUpgradeFail.setVisibility(View.VISIBLE);
                    tvFailed.setText(getString(R.string.upgrading_fail_g5a6r7p8r9o));
                }
                else if(code == -2 || code == -3){
                    showShortToast(R.string.tips_input_format_error_g5a6r7p8r9o);
                    skvUpgrade3.setVisibility(View.INVISIBLE);
                    llUpgradeFail.setVisibility(View.VISIBLE);
                    tvFailed.setText(getString(R.string.upgrading_fail_g5a6r7p8r9o));
                }
                else if(code == 0){
                    // The upgrade runs on the device, so the result is fetched by repeated
                    // requests instead of in this response.
                    startTimer();
                }
            }
            else if(requestCode == HttpRequest.CODE_UPGRADE_RESULT){
                // Success shows the latest version as current and deletes the local firmware file,
                // so a later upgrade downloads afresh. It then reveals the OK button and ends
                // polling.
                if(code == 0){
                    skvUpgrade3.setVisibility(View.INVISIBLE);
                    tvUpgrade3.setText(getString(R.string.upgrade_complete_g5a6r7p8r9o));
                    tvCurrentVersion.setText(latestVersion);

                    ToolUtil.deleteFile(filepath + File.separator + filename);
                    btnOk.setVisibility(View.VISIBLE);
                    stopTimer();
                }
                else if(code != 1 && (code == 131084 || resultJson.contains("system error"))){//没连接到设备
                    skvUpgrade3.setVisibility(View.INVISIBLE);
                    llUpgradeFail.setVisibility(View.VISIBLE);
                    tvFailed.setText(getString(R.string.upgrading_fail_g5a6r7p8r9o));
                    stopTimer();
                }
            }

        } catch (Exception e1) {
            Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n"+e1.getMessage());
            // On a parse failure, the spinner and message of the stage that made the request are
            // replaced with its failure text. Polling is stopped for the upgrade stages.
            if(requestCode == HttpRequest.CODE_UPLOAD_FIRMWARE){
                skvUpgrade2.setVisibility(View.INVISIBLE);
                llUpgradeFail.setVisibility(View.VISIBLE);
                tvFailed.setText(getString(R.string.upload_firmware_fail_g5a6r7p8r9o));
            }
            else if(requestCode == HttpRequest.CODE_UPGRADE_START || requestCode == HttpRequest.CODE_UPGRADE_RESULT){
                skvUpgrade3.setVisibility(View.INVISIBLE);
                llUpgradeFail.setVisibility(View.VISIBLE);
                tvFailed.setText(getString(R.string.upgrading_fail_g5a6r7p8r9o));
                stopTimer();
            }
            return;
        }

    }

    /**
     * Left empty; all responses are handled in onHttpResponse.
     */
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }

    public void onHttpSuccess(int requestCode, int resultCode, String resultMsg) {

    }

    public void onHttpError(int requestCode, Exception e) {

    }

    /**网络请求下载文件回调
     */
    @Override
    public void onHttpFileResponse(int requestCode, File response, Exception e) {
        // Drops a download result that arrives after the activity is no longer alive, so no views
        // are touched.
        if (!isAlive()) {
            return;
        }

        // A null file means the download failed, and the chain stops at stage one.
        if(response == null){
            skvUpgrade1.setVisibility(View.INVISIBLE);
            llUpgradeFail.setVisibility(View.VISIBLE);
            tvFailed.setText(getString(R.string.download_firmware_fail_g5a6r7p8r9o));
            return;
        }

        // Routes traffic back to the device's Wi-Fi network, because the download went through the
        // cellular network and the upload must reach the camera.
        HttpUtils.switchNetwork(context, MyApplication.deviceWifiNetwork);

        if(requestCode == HttpRequest.CODE_DOWNLOAD_FIRMWARE){
            tvUpgrade1.setText(getString(R.string.downloaded_firmware_g5a6r7p8r9o));
            skvUpgrade1.setVisibility(View.INVISIBLE);

            uploadFileToCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * 下载固件文件
     */
    private void downloadFirmware() {

        llUpgrade1.setVisibility(View.VISIBLE);
        tvUpgrade1.setText(getString(R.string.downloading_firmware_g5a6r7p8r9o));

        // An existing file from an earlier run skips the download and goes straight to the upload.
        File file = new File( filepath + File.separator + filename);
        if(file.exists()){
            tvUpgrade1.setText(getString(R.string.downloaded_firmware_g5a6r7p8r9o));
            skvUpgrade1.setVisibility(View.INVISIBLE);
            uploadFileToCamera();
            return;
        }

        // Routes the download through MyApplication.cellularNetwork. The result comes back in
        // onHttpFileResponse with CODE_DOWNLOAD_FIRMWARE.
        HttpUtils.switchNetwork(context, MyApplication.cellularNetwork);

        HttpManager.getInstance().downloadFile(firmwareUrl, HttpRequest.CODE_DOWNLOAD_FIRMWARE, filepath, filename, this);
    }

    /**
     * 上传固件文件到摄像机
     *
     */
    private void uploadFileToCamera(){

        HttpUtils.switchNetwork(context, MyApplication.deviceWifiNetwork);

        // Both checks must pass before uploading: the phone's IP must be in the 192.168.8 range,
        // and the connected device must match the current device. On failure, a toast is shown and
        // the stage-two row stays hidden.
        if(!ToolUtil.getIP(context).contains("192.168.8") ) {//连接设备WIFI，请求文件
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }
        if(!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {//连接设备WIFI，请求文件
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }

        llUpgrade2.setVisibility(View.VISIBLE);
        tvUpgrade2.setText(getString(R.string.upload_firmware_g5a6r7p8r9o));
        // The target is the device's upload path with the file name appended; the success or
        // failure arrives in onHttpResponse under CODE_UPLOAD_FIRMWARE.
        String url = String.format("http://192.168.8.1:8080/upload/%1$s",
                filename);
        File file = new File(filepath + File.separator + filename);
        HttpRequest.uploadFile(file, url, "application/octet-stream", HttpRequest.CODE_UPLOAD_FIRMWARE, this);

    }

    /**
     * 固件上传成功后，执行升级指令
     *
     */
    private void upgrade(){
        // Repeats the upload's network and device checks, because the connection may have changed
        // while the file was being sent.
        if(!ToolUtil.getIP(context).contains("192.168.8") ) {//连接设备WIFI，请求文件
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }
        if(!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {//连接设备WIFI，请求文件
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }

        llUpgrade3.setVisibility(View.VISIBLE);
        tvUpgrade3.setText(getString(R.string.upgrading_g5a6r7p8r9o));

        // The command body is an UpgradeVo of type "rom_app", naming the uploaded file and wrapped
        // under the "data" key.
        UpgradeVo upgradeVo = new UpgradeVo();
        upgradeVo.setType("rom_app");
        upgradeVo.setFile(filename);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", upgradeVo );
        HttpRequest.post(params, "http://192.168.8.1:8080/cmd/upgrade/start", HttpRequest.CODE_UPGRADE_START, this);
    }

    /**
     * 轮询升级结果
     *
     */
    private void getUpgradeResult(){

        // When the connected device no longer matches, this tick is skipped silently and the timer
        // keeps polling.
        if(!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {//连接设备WIFI，请求文件
            return;
        }
        HttpRequest.post(null, "http://192.168.8.1:8080/cmd/upgrade/result", HttpRequest.CODE_UPGRADE_RESULT, this);
    }

    private void startTimer() {

        // Stops any earlier timer first, so a repeated start never leaves two poll tasks running.
        if(myTimerTask!=null)
            stopTimer();
        // Each tick does no network work on the timer thread; it only sends
        // HANDLER_GET_UPGRADE_RESULT to handler.
        myTimerTask = new MyTimerTask(500, new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLER_GET_UPGRADE_RESULT);
            }
        });
        myTimerTask.start();
    }

    private void stopTimer() {
        if(myTimerTask != null) {
            myTimerTask.stop();
            // Clearing the field makes repeated stopTimer calls harmless and lets startTimer tell
            // that no timer is active.
            myTimerTask = null;
        }
    }

}
