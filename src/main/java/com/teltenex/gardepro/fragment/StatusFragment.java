/*
 * Shows and refreshes the status of the selected device (signal, battery, SD card, temperature,
 * photo and video counts, model, firmware and clock) and offers unbind, disconnect, clock sync, SD
 * card format and a firmware check. Devices of model DEVICE_MODEL_WIFI are asked over plain HTTP
 * at a fixed local address, and only while the phone holds a 192.168.8 address and the app's
 * connected device matches the selected one; other devices are asked from a cloud endpoint. Each
 * request names this fragment as listener with a numeric request code, and onHttpResponse
 * dispatches on that code, saves parsed status through DataManager and repaints through
 * renderStatus. Device switches and Wi-Fi state arrive as EventBus events while the fragment is
 * started, and confirm screens answer through onActivityResult. A format is followed by a timer
 * that polls for its result through the handler, and a firmware check moves traffic to the
 * cellular network until its reply moves it back to the device Wi-Fi.
 */
package com.teltenex.gardepro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.UpgradeActivity;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.DeviceStatus;
import com.teltenex.gardepro.model.UpgradeVo;
import com.teltenex.gardepro.model.VersionVo;
import com.teltenex.gardepro.util.HttpUtils;
import com.teltenex.gardepro.util.MyTimerTask;
import com.teltenex.gardepro.view.ConfirmWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.TimeUtil;
import zuo.biao.library.util.ToolUtil;

public class StatusFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, OnHttpResponseListener {
    private static final String TAG = "StatusFragment";

    //TextView > Start
    private TextView tvSignalValue;
    private TextView tvBatteryValue;
    private TextView tvSDCardValue;
    private TextView tvSDCardDetail;
    private TextView tvTemperatureValue;
    private TextView tvNumberOfPhoto;
    private TextView tvNumberOfVideo;
    private TextView tvModelValue;
    private TextView tvVersionValue;
    private TextView tvSNValue;
    private TextView tvSyncTime;
    private TextView tvFormatSDCard;
    private TextView tvUpgrade;
    private TextView tvClock;
    private TextView tvTimezone;
    //TextView < End

    //LinearLayout > Start
    private LinearLayout llSignalProgress;
    private LinearLayout llBatteryProgress;
    private LinearLayout llBrand;
    private LinearLayout llSN;
    private LinearLayout llSignalContainer;
    private LinearLayout llVersion;
    private LinearLayout llSDCard;
    private LinearLayout llClock;
    //LinearLayout < End

    //ImageView > Start
    private ImageView ivSettingHead;
    //ImageView < End

    private Button btnDisconnect;
    private Button btnUnbind;
    private Button btnSyncTime;

    private ImageView ivMoreUpgrade;

    public static StatusFragment createInstance() {
        return new StatusFragment();
    }

    /**
     * Request codes for the two confirm screens; onActivityResult compares them after masking the
     * returned code to its low 16 bits.
     */
    final static private int REQUEST_TO_UNBIND_DEVICE = 1;
    final static public int REQUEST_TO_FORMAT_SD_CARD = 2;

    /**
     * Outcome of the last firmware comparison: -1 not checked yet, 0 firmware is current, 1 a
     * newer version exists and currentVersion, latestVersion and firmwareUrl hold what
     * UpgradeActivity is opened with.
     */
    private int hasNew = -1;
    /**
     * Set only by a tap on the version row, so the next requestFirmware sends code 12024 and its
     * reply is shown to the user; requestFirmware clears it again.
     */
    private boolean clickToCheck = false;
    private String currentVersion = null;
    private String latestVersion = null;
    private String firmwareUrl = null;

    /**
     * Poll timer for the SD card format result; it is non-null only while a poll runs, and
     * stopTimer both stops and clears it.
     */
    MyTimerTask myTimerTask;
    private static final int HANDLER_FORMAT_SD_CARD_RESULT = 1;

    /**
     * Status built up from the info replies with code 2000; it lives as long as the fragment, so
     * each reply adds or overwrites only the fields it carries and the others keep earlier values.
     */
    private DeviceStatus currentStatus;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; the timer thread sends it messages and the poll request is then issued from that
     * thread instead of the timer's.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_FORMAT_SD_CARD_RESULT:// poll the SD card format result
                    formatSDCardResult();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The content view must be set before initView looks up views, and initEvent needs the
        // fields initView fills, so these calls stay in this order.
        setContentView(R.layout.status_fragment);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops any format poll, so the timer no longer sends messages that would issue requests
        // for a destroyed fragment.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Subscriber methods receive events only between onStart and onStop; events posted
        // while the fragment is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up every view the other methods touch; renderStatus, initStatus and the click handlers
     * all assume these fields are set.
     */
    @Override
    public void initView() {
        //TextView > Start
        tvSignalValue = findView(R.id.tv_signal_value);
        tvBatteryValue = findView(R.id.tv_battery_value);
        tvSDCardValue = findView(R.id.tv_sdcard_value);
        tvTemperatureValue = findView(R.id.tv_temperature_value);
        tvNumberOfPhoto = findView(R.id.tv_number_of_photo);
        tvNumberOfVideo = findView(R.id.tv_number_of_video);
        tvModelValue = findView(R.id.tv_model_value);
        tvVersionValue = findView(R.id.tv_version_value);
        tvSNValue = findView(R.id.tv_sn_value);
        tvSDCardDetail = findView(R.id.tv_sdcard_detail);
        tvBrandValue = findView(R.id.tv_brand_value);
        tvClock = findView(R.id.tv_date_time_value);
        tvTimezone = findView(R.id.tv_time_zone_value);
        //TextView < End
        //LinearLayout > Start
        llSignalProgress = findView(R.id.ll_signal_progress);
        llBatteryProgress = findView(R.id.ll_battery_progress);
        btnUnbind = findView(R.id.btn_unbind);
        btnDisconnect = findView(R.id.btn_disconnect);
        btnSyncTime = findView(R.id.btn_sync_time);
        llBrand = findView(R.id.ll_brand);
        llClock = findView(R.id.ll_clock);
        llSN = findView(R.id.ll_sn);
        llSignalContainer = findView(R.id.ll_signal_container);
        llVersion = findView(R.id.ll_version);
        llSDCard = findView(R.id.ll_sd_card);
        //LinearLayout < End
        tvUpgrade = findView(R.id.tv_upgrade);
        tvSyncTime = findView(R.id.tv_sync_time);
        tvFormatSDCard = findView(R.id.tv_format_sd_card);
        ivMoreUpgrade = findView(R.id.iv_more_upgrade);
    }

    private TextView tvBrandValue;

    /**
     * Runs on each DEVICE_SWITCH event; the Long payload is not read. While visible it paints the
     * cached status of the new current device, or placeholders, then asks for fresh data. The row
     * visibility at the end is applied even while hidden, so the layout already fits the model
     * when the tab is shown.
     */
    @Subscriber(tag = "DEVICE_SWITCH")
    public void deviceSwitch(Long data) {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        DeviceStatus deviceStatus = null;
        if (isVisible()) {
            if (currentDevice != null) {
                // Wi-Fi models keep their cached status under the BLE MAC, the key the 2000 parser
                // saves under; other models use the product code, as the 304 parser does.
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    deviceStatus = DataManager.getInstance().getDeviceStatus(currentDevice.getBleMac());
                    btnDisconnect.setVisibility(View.VISIBLE);
                    // Clock sync and disconnect only work over the device's own network: the phone
                    // must hold a 192.168.8 address and the app's connected device must match the
                    // selected one.
                    if (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                        btnSyncTime.setEnabled(true);
                        btnDisconnect.setEnabled(true);
                    } else {
                        btnSyncTime.setEnabled(false);
                        btnDisconnect.setEnabled(false);
                    }
                    tvFormatSDCard.setVisibility(View.GONE);
                    tvUpgrade.setVisibility(View.GONE);
                    tvSyncTime.setVisibility(View.VISIBLE);
                } else {
                    // For cloud devices the disconnect button and all three action labels are
                    // hidden, leaving only unbind.
                    deviceStatus = DataManager.getInstance().getDeviceStatus(currentDevice.getProductCode());
                    btnDisconnect.setVisibility(View.GONE);
                    tvFormatSDCard.setVisibility(View.GONE);
                    tvUpgrade.setVisibility(View.GONE);
                    tvSyncTime.setVisibility(View.GONE);
                }
            }
            // A cached status is painted at once so the tab is not blank while the refresh
            // requests are out.
            if (deviceStatus != null) {
                renderStatus(deviceStatus);
            } else {
                initStatus();
            }
            if (currentDevice != null) {
                getDeviceStatus();
            }
        }
        // Wi-Fi models show the clock row and hide SN and signal; other models do the opposite.
        // The brand row is hidden for both.
        if (currentDevice == null) {
            initStatus();
        } else if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            llBrand.setVisibility(View.GONE);
            llClock.setVisibility(View.VISIBLE);
            llSN.setVisibility(View.GONE);
            llSignalContainer.setVisibility(View.GONE);
        } else {
            llBrand.setVisibility(View.GONE);
            llClock.setVisibility(View.GONE);
            llSN.setVisibility(View.VISIBLE);
            llSignalContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The state flag enables or disables the three action labels together; deviceSwitch changes
     * their visibility but never their enabled state.
     */
    @Subscriber(tag = "WIFI_CONNECT_STATE")
    public void deviceConnectState(boolean state) {
        tvUpgrade.setEnabled(state);
        tvSyncTime.setEnabled(state);
        tvFormatSDCard.setEnabled(state);
    }

    /**
     * The sync button and the clock row share one onClick branch, so both lead to the same clock
     * sync.
     */
    @Override
    public void initEvent() {
        btnUnbind.setOnClickListener(this);
        btnDisconnect.setOnClickListener(this);
        btnSyncTime.setOnClickListener(this);
        llClock.setOnClickListener(this);
        llSDCard.setOnClickListener(this);
        llVersion.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The current device is read again on every tap, so a switch made since the last render is
        // honoured.
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        switch (v.getId()) {
            case R.id.btn_disconnect:
                if(currentDevice==null){
                    return;
                }
                // Any BLE link to the stored device address is dropped first; then, on the device
                // network, the Wi-Fi link too, and the two buttons stay disabled until
                // deviceSwitch finds the device connected again.
                if (MyApplication.currentDeviceAddress != null && MyApplication.sBluetoothLeService != null) {
                    if (MyApplication.sBluetoothLeService.isConnected(MyApplication.currentDeviceAddress)) {
                        MyApplication.sBluetoothLeService.disconnect(MyApplication.currentDeviceAddress);
                    }
                }
                if (ToolUtil.getIP(context).contains("192.168.8")) {
                    MyApplication.getInstance().disconnectCurrentNetwork();
                    btnSyncTime.setEnabled(false);
                    btnDisconnect.setEnabled(false);
                }
                break;
            case R.id.btn_sync_time:
            case R.id.ll_clock:
                if(currentDevice==null){
                    return;
                }
                // Clock sync needs a Wi-Fi model reached over 192.168.8 that is also the app's
                // connected device; any other case only shows the no-connection toast.
                if (ToolUtil.getIP(context).contains("192.168.8") && currentDevice.getModel().equals("DEVICE_MODEL_WIFI") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), currentDevice)) {
                    syncTime();
                } else {
                    showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                }
                break;
            case R.id.btn_unbind:
                if(currentDevice==null){
                    return;
                }
                // The tip names the device by product code, falling back to its name when that is
                // null; the user's answer comes back through onActivityResult with
                // REQUEST_TO_UNBIND_DEVICE.
                String tips = String.format(getString(R.string.tips_device_unbind_g5a6r7p8r9o),currentDevice.getProductCode() != null ? currentDevice.getProductCode() : currentDevice.getName());
                intent = ConfirmWindow.createIntent(context, getString(R.string.unbind_g5a6r7p8r9o), tips);
                toActivity(intent, REQUEST_TO_UNBIND_DEVICE, false);
                break;
            case R.id.ll_sd_card:
                // Formatting needs a Wi-Fi model, a 192.168.8 address and the selected device
                // connected; each failed check shows the same toast and stops before the confirm
                // screen.
                if (!currentDevice.getModel().equals("DEVICE_MODEL_WIFI") || !ToolUtil.getIP(context).contains("192.168.8")) {
                    showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                    break;
                } else if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),DataManager.getInstance().getCurrentDevice())) {
                    showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                    break;
                }
                intent = ConfirmWindow.createIntent(context, getString(R.string.format_sd_card_confirm_title_g5a6r7p8r9o), getString(R.string.format_sd_card_confirm_g5a6r7p8r9o));
                toActivity(intent, REQUEST_TO_FORMAT_SD_CARD, false);
                break;
            case R.id.ll_version:
                if (!currentDevice.getModel().equals("DEVICE_MODEL_WIFI") || !ToolUtil.getIP(context).contains("192.168.8")) {
                    showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                    break;
                } else if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                    showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                    break;
                }
                // Uses the result of the check that started when the firmware version item
                // arrived: -1 starts a check whose reply reports to the user, 0 means the firmware
                // is current, and 1 opens the upgrade screen with the saved details.
                if (hasNew == -1) {
                    showLoading();
                    clickToCheck = true;
                    checkUpgrade();
                    break;
                } else if (hasNew == 0) {
                    showShortToast(getString(R.string.latest_version_g5a6r7p8r9o));
                    break;
                }
                intent = UpgradeActivity.createIntent(context, currentVersion, latestVersion, firmwareUrl);
                toActivity(intent);
                break;
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeping only the low 16 bits lets a request code that comes back with higher bits set
        // still match 1 or 2.
        int requestType = (requestCode & 0xffff);
        // Only a confirmed screen (RESULT_OK) acts; a cancelled one leaves the device untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestType) {
                case REQUEST_TO_UNBIND_DEVICE:
                    unbindDevice();
                    break;
                case REQUEST_TO_FORMAT_SD_CARD:
                    formatSDCardStart();
                    break;
            }

        }
    }

    /**
     * All HTTP replies arrive here, and requestCode picks the parser: 304 cloud status, 2000 one
     * device info item, 303 cloud unbind, 2015 clock sync, 2017 format start, 2018 format poll,
     * 2024/12024 firmware list. A reply that arrives after the tab is destroyed (a format poll
     * already on its way, say) is dropped, so it starts no timer and touches no resource. Otherwise
     * hideLoading runs first, so the spinner closes on failure too.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        if (!isAlive()) {
            return;
        }
        hideLoading();

        if (requestCode == 304) {
            JSONObject sonObject = null;
            int code;
            String dataString = null;
            try {
                sonObject = new JSONObject(resultJson);
                code = sonObject.getInt("code");
                if (requestCode == 304) {
                    dataString = sonObject.getString("data");
                }
            } catch (Exception e1) {
                // Any reply that cannot be parsed, or lacks code or data, resets every field to
                // placeholders instead of leaving another device's values.
                initStatus();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
                return;
            }
            // 7100 is the only code taken as success here. Fields are reset first so values
            // renderStatus skips, a signal of 0 or a temperature of 0, show '-' instead of stale
            // text.
            if (code == 7100) {
                initStatus();
                DeviceStatus deviceStatus = JSON.parseObject(dataString, DeviceStatus.class);
                if (deviceStatus != null) {
                    Device currentDevice = DataManager.getInstance().getCurrentDevice();
                    // Saved under the product code, the key deviceSwitch reads for non-Wi-Fi
                    // models.
                    DataManager.getInstance().saveDeviceStatus(currentDevice.getProductCode(), deviceStatus);
                    renderStatus(deviceStatus);
                }
            }
        } else if (requestCode == 2000) {
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                int code = jsonObject.getInt("code");
                JSONObject data = jsonObject.getJSONObject("data");
                // Each info item carries only some keys, so every key is tested with has before it
                // is read and merged into currentStatus.
                if (code == 0 && data != null) {
                    if (currentStatus == null) {
                        currentStatus = new DeviceStatus();
                    }
                    if (data.has("brand")) {
                        String proCode = data.getString("brand");
                        currentStatus.setProductCode(proCode);
                    }
                    if (data.has("product")) {
                        String model = data.getString("product");
                        currentStatus.setModel(model);
                    }
                    if (data.has("ver")) {
                        String ver = data.getString("ver");
                        currentStatus.setFirmwareVersion(ver);
                        // A version arriving starts the automatic upgrade check; unless
                        // clickToCheck is set, its reply uses code 2024 and only updates hasNew
                        // and the saved details.
                        checkUpgrade();
                    }
                    if (data.has("temperature")) {
                        int temp = data.getInt("temperature");
                        currentStatus.setTemperature(temp);
                        // The unit is stored only together with a temperature, and becomes 2 when
                        // the reply has no unit key.
                        if (data.has("setTemperature_unit")) {
                            int unit = data.getInt("setTemperature_unit");
                            currentStatus.setTemperatureUnit(unit);
                        } else {
                            currentStatus.setTemperatureUnit(2);
                        }
                    }
                    if (data.has("voltage")) {
                        // The voltage value is stored as the battery figure, which renderStatus
                        // shows with a percent sign and also uses as the bar weight.
                        int percentage = data.getInt("voltage");
                        currentStatus.setBattery(percentage);
                    }
                    if (data.has("status")) {
                        int signal = data.getInt("status");
                        currentStatus.setSignals(signal);
                    }
                    if (data.has("total")) {
                        int total = data.getInt("total");
                        currentStatus.setSdTotal(total);
                    }
                    if (data.has("used")) {
                        int used = data.getInt("used");
                        currentStatus.setSdUsed(used);
                    }
                    if (data.has("photo")) {
                        int photo = data.getInt("photo");
                        currentStatus.setPicNum(photo);
                    }
                    if (data.has("video")) {
                        int video = data.getInt("video");
                        currentStatus.setVideoNum(video);
                    }
                    // The clock and the time zone come in the same item; the zone is stored as the
                    // raw string renderStatus later maps to a display name.
                    if (data.has("clock")) {
                        String date = data.getString("clock");
                        String timezone = data.getString("tz");
                        if (date != null) {
                            currentStatus.setDeviceTime(date);
                        }
                        if (timezone != null) {
                            currentStatus.setTimezone(timezone);
                        }

                    }
                    // Saved under the BLE MAC so deviceSwitch, requestFirmware and compareVersion
                    // read this same entry, with its product code, model and version.
                    Device currentDevice = DataManager.getInstance().getCurrentDevice();
                    DataManager.getInstance().saveDeviceStatus(currentDevice.getBleMac(), currentStatus);
                    renderStatus(currentStatus);
                }
            } catch (Exception e1) {
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
                return;
            }
        } else if (requestCode == 303) {
            int code;
            JSONObject sonObject = null;
            try {
                sonObject = new JSONObject(resultJson);
                code = sonObject.getInt("code");
            } catch (Exception e1) {
                showShortToast(getString(R.string.tips_device_unbind_error_g5a6r7p8r9o));
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
                return;
            }
            // 23330 is the only code treated as unbind success. It drops the device from the stored
            // list, clears the current device and asks for the device list to be synced.
            if (code == 23330) {
                showShortToast(R.string.tips_device_unbind_success_g5a6r7p8r9o);
                List<Device> devices = DataManager.getInstance().getDeviceList();
                // Devices are matched by id against the current device, which is cleared only
                // after the shortened list is saved.
                devices.removeIf(d -> d.getId() == DataManager.getInstance().getCurrentDevice().getId());
                DataManager.getInstance().saveDeviceList(devices);
                DataManager.getInstance().saveCurrentDevice(null);
                EventBus.getDefault().post(Integer.valueOf(1), "SYNC_DEVICE_LIST");
            } else {
                showShortToast(R.string.tips_device_unbind_error_g5a6r7p8r9o);
            }
        } else if (requestCode == 2015) {
            hideLoading();
            int code;
            JSONObject sonObject = null;
            try {
                sonObject = new JSONObject(resultJson);
                code = sonObject.getInt("code");
            } catch (Exception e1) {
                showShortToast(getString(R.string.tips_device_unbind_error_g5a6r7p8r9o));
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
                return;
            }
            // 0 means the clock was set, and info item 4 is read again so the shown status
            // follows; 2, 3 and 4 are refusals because the device is recording, taking a photo or
            // formatting.
            if (code == 0) {
                showShortToast(getString(R.string.sync_time_success_g5a6r7p8r9o));
                getDeviceStatusItem(4);
            } else if (code == 2) {
                showShortToast(getString(R.string.tips_recording_no_operate_g5a6r7p8r9o));
            } else if (code == 3) {
                showShortToast(getString(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o));
            } else if (code == 4) {
                showShortToast(getString(R.string.tips_formatting_no_operate_g5a6r7p8r9o));
            } else {
                showShortToast(getString(R.string.tips_system_error_g5a6r7p8r9o));
            }


        } else if (requestCode == 2017) { // 格式化sd卡，开始处理
            // code stays -1 when parsing fails, which falls through to the system error toast.
            int code = -1;
            try {
                code = JSON.parseObject(resultJson).getInteger("code");
            } catch (Exception e1) {
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
            }
            // 0 means formatting began; the spinner closed by hideLoading at the top is shown
            // again for the poll, and startTimer begins asking for the result.
            if (code == 0) {
                showLoading();
                startTimer();
            } else if (code == 2) {
                showShortToast(getString(R.string.tips_recording_no_operate_g5a6r7p8r9o));
            } else if (code == 3) {
                showShortToast(getString(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o));
            } else if (code == 4) {
                showShortToast(getString(R.string.tips_formatting_no_operate_g5a6r7p8r9o));
            } else {
                showShortToast(getString(R.string.tips_system_error_g5a6r7p8r9o));
            }
        } else if (requestCode == 2018) { // 格式化sd卡，轮询结果处理
            // Only code 0 ends the poll. A parse failure stops the timer; any other code leaves it
            // running until startTimer's count of 40 runs out.
            int code = -1;
            try {
                code = JSON.parseObject(resultJson).getInteger("code");
            } catch (Exception e1) {
                hideLoading();
                stopTimer();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
            }
            if (code == 0) {
                // The card was erased, so the saved media list is emptied and Glide's disk cache
                // cleared; Glide requires clearDiskCache off the main thread, hence the worker
                // thread.
                DataManager.getInstance().saveMediaVos(new ArrayList<>());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
                hideLoading();
                stopTimer();
                // Info item 3 is read again so the refreshed SD figures reach the screen through
                // the 2000 merge.
                getDeviceStatusItem(3);
                showShortToast(getString(R.string.format_sd_card_success_g5a6r7p8r9o));
            }
        } else if (requestCode == 2024 || requestCode == 12024) {
            hideLoading();
            // checkUpgrade moved requests to the cellular network; each firmware reply that gets
            // this far, failed or not, moves them back to the device Wi-Fi.
            HttpUtils.switchNetwork(context, MyApplication.deviceWifiNetwork);
            Log.i(TAG, resultJson + "");
            // Only 12024, the check the user started, reports failure; an automatic 2024 check
            // fails silently.
            if (resultJson == null) {
                if (requestCode == 12024) {
                    showShortToast(getString(R.string.unable_detect_new_version_g5a6r7p8r9o));
                }
                return;
            }
            int code = -1;
            String upgradeInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                code = jsonObject.getInt("code");
                upgradeInfo = jsonObject.getString("data");
            } catch (JSONException e1) {
                if (requestCode == 12024) {
                    showShortToast(getString(R.string.unable_detect_new_version_g5a6r7p8r9o));
                }
                e1.printStackTrace();
            }
            if (code == 0 && upgradeInfo != null) {
                UpgradeVo upgradeVo = JSON.parseObject(upgradeInfo, UpgradeVo.class);
                // The request code tells compareVersion whether to show its outcome, which is true
                // only for 12024.
                compareVersion(upgradeVo, requestCode == 12024);
            } else {
                if (requestCode == 12024) {
                    showShortToast(getString(R.string.unable_detect_new_version_g5a6r7p8r9o));
                }
            }
        }
    }

    /**
     * Writes '-' into every value field, empties the SD detail, and hides clock and time zone
     * until renderStatus has values for them.
     */
    private void initStatus() {
        this.tvSignalValue.setText("-");
        this.tvBatteryValue.setText("-");
        this.tvSDCardValue.setText("-");
        this.tvSDCardDetail.setText("");
        this.tvTemperatureValue.setText("-");
        this.tvNumberOfPhoto.setText("-");
        this.tvNumberOfVideo.setText("-");
        this.tvModelValue.setText("-");
        this.tvVersionValue.setText("-");
        this.tvSNValue.setText("-");
        this.tvClock.setText("");
        this.tvTimezone.setText("");
        this.tvClock.setVisibility(View.GONE);
        this.tvTimezone.setVisibility(View.GONE);
    }

    /**
     * Paints one status into the views; any field it skips keeps whatever text it had, which is
     * why callers reset to placeholders first.
     */
    private void renderStatus(DeviceStatus deviceStatus) {
        // The signal is shown out of 5 and only when above 0; the same number is the bar's layout
        // weight, so 3 gives '3/5' and weight 3.
        if(deviceStatus.getSignals() > 0) {
            this.tvSignalValue.setText("" + deviceStatus.getSignals() + "/5");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llSignalProgress.getLayoutParams();
            layoutParams.weight = deviceStatus.getSignals();
            llSignalProgress.setLayoutParams(layoutParams);
        }
        // The battery value is the bar weight as well as the text, so 60 gives '60%' and weight
        // 60.
        this.tvBatteryValue.setText("" + deviceStatus.getBattery() + "%");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llBatteryProgress.getLayoutParams();
        layoutParams.weight = deviceStatus.getBattery();
        llBatteryProgress.setLayoutParams(layoutParams);
        // An sdTotal of -1 marks a missing card; other negative values leave the SD text
        // unchanged.
        if (deviceStatus.getSdTotal() >= 0) {
            // With total 31457280 and used 15728640 the rate is 50%, and dividing each by 1024
            // twice gives 30 and 15 for the detail text.
            int useRate = (int) ((deviceStatus.getSdUsed() * 100.0F) / (float) deviceStatus.getSdTotal());
            this.tvSDCardValue.setText("" + useRate + "%");
            float total = ((float) deviceStatus.getSdTotal()) * 1 / 1024 / 1024;
            float used = ((float) deviceStatus.getSdUsed()) * 1 / 1024 / 1024;
            // Values are rounded to one decimal by round(x * 10) / 10, then '.0' is removed so
            // whole numbers print bare: 29.96 becomes 30.0 and then '30', while 7.5 stays '7.5'.
            String totalText = String.valueOf((float) Math.round(total * 10) / 10);
            String usedText = String.valueOf((float) Math.round(used * 10) / 10);
            if (totalText.contains(".0")) {
                totalText = totalText.replace(".0", "");
            }
            if (usedText.contains(".0")) {
                usedText = usedText.replace(".0", "");
            }
            this.tvSDCardDetail.setText(String.format(getString(R.string.value_sd_card_used_g5a6r7p8r9o), totalText, usedText));
            this.tvNumberOfPhoto.setText("" + deviceStatus.getPicNum());
            this.tvNumberOfVideo.setText("" + deviceStatus.getVideoNum());
        } else if (deviceStatus.getSdTotal() == -1) {
            this.tvSDCardDetail.setText("");
            this.tvSDCardValue.setText(getString(R.string.value_no_sd_card_g5a6r7p8r9o));
            this.tvNumberOfPhoto.setText("-");
            this.tvNumberOfVideo.setText("-");
        }
        // A temperature of 0 is taken as no reading and left as is; otherwise both scales are
        // shown, so 25 gives '25.0°C / 77.0°F' through 25 * 1.8 + 32.
        if(deviceStatus.getTemperature()!=0){
            String temperature = Float.valueOf(deviceStatus.getTemperature())+"\u00B0C";
            float temperatureT = Float.valueOf(String.valueOf(deviceStatus.getTemperature()*1.8+32));
            String convert = temperature.concat(" / ").concat(temperatureT+"\u00B0F");
            tvTemperatureValue.setText(convert);
            }
        // Wi-Fi models fill only what arrived, since their status is merged from separate items;
        // version, clock and zone stay as they were while still null.
        if (DataManager.getInstance().getCurrentDevice().getModel().equals("DEVICE_MODEL_WIFI")) {
            if(deviceStatus.getFirmwareVersion()!=null){
                tvVersionValue.setText(deviceStatus.getFirmwareVersion());
            }
            if(deviceStatus.getDeviceTime()!=null){
                tvClock.setVisibility(View.VISIBLE);
                tvClock.setText(deviceStatus.getDeviceTime());
            }
            if(deviceStatus.getTimezone()!=null){
                tvTimezone.setVisibility(View.VISIBLE);
                // SettingsFragment.getTimeZoneStringId turns the device's zone string into a
                // string resource id for the label.
                tvTimezone.setText(context.getString(SettingsFragment.getTimeZoneStringId(deviceStatus.getTimezone())));
            }
            // Model text is the product code and model joined by a space, with the code dropped
            // when it is 'General': 'AB' and 'X1' give 'AB X1', while 'General' and 'X1' give
            // 'X1'.
            String modelInfo = "";
            if (deviceStatus.getProductCode() != null)
                if (!deviceStatus.getProductCode().equals("General")) {
                    modelInfo = deviceStatus.getProductCode() + " ";
                }
            if (deviceStatus.getModel() != null) {
                modelInfo = modelInfo + deviceStatus.getModel();
            }
            if (!modelInfo.equals("")) {
                tvModelValue.setText(modelInfo);
            }
        } else {
            // Cloud devices write all three rows directly, and the product code fills the SN row.
            tvModelValue.setText(deviceStatus.getModel());
            tvVersionValue.setText(deviceStatus.getFirmwareVersion());
            tvSNValue.setText(deviceStatus.getProductCode());
        }
    }

    /**
     * Both paths below require the app's connected device to match the selected one.
     */
    private void getDeviceStatus() {
        // 过滤掉新设备,设备类型为空
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
            return;
        }

        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI") && ToolUtil.getIP(context).contains("192.168.8") && currentDevice.getType() == null) {
            if (Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                // Four separate requests, one per info item 1 to 4, share code 2000; their replies
                // are merged into currentStatus in whatever order they arrive.
                HttpRequest.get(null, String.format("http://192.168.8.1:8080/cmd/info/%1$s", 0x01), 2000, this);
                HttpRequest.get(null, String.format("http://192.168.8.1:8080/cmd/info/%1$s", 0x02), 2000, this);
                HttpRequest.get(null, String.format("http://192.168.8.1:8080/cmd/info/%1$s", 0x03), 2000, this);
                HttpRequest.get(null, String.format("http://192.168.8.1:8080/cmd/info/%1$s", 0x04), 2000, this);
            }
        } else if (!currentDevice.getModel().equals("DEVICE_MODEL_WIFI") && !ToolUtil.getIP(context).contains("192.168.8")) {
            // Non-Wi-Fi models are asked from the cloud by device id, and only while the phone is
            // off the 192.168.8 network; the reply arrives with code 304.
            HttpRequest.get(null, String.format("https://us.api.device-cloud.example/api/device/status/%1$s", currentDevice.getId()), 304, this);
        }
    }

    /**
     * Reads one info item again after an action changed it; the reply goes through the same 2000
     * merge, and nothing is sent unless the full local-connection checks pass.
     */
    private void getDeviceStatusItem(int item) {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI") && ToolUtil.getIP(context).contains("192.168.8") && currentDevice.getType() == null) {
            if (Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                HttpRequest.get(null, String.format("http://192.168.8.1:8080/cmd/info/%1$s", item), 2000, this);
            }
        }
    }

    /**
     * Runs after the unbind confirm. Wi-Fi models are only forgotten on the phone, while other
     * models are unbound on the cloud by user id and product code, finishing in the 303 reply.
     */
    private void unbindDevice() {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            DataManager.getInstance().removeDeviceWifi(currentDevice.getBleMac());
            if(Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), currentDevice)){
                // The app's connected device is cleared only when it is the device being removed,
                // so another live connection stays.
                MyApplication.getInstance().setCurrentConntectedDevice(null);
            }

            DataManager.getInstance().saveCurrentDevice(null);
            // Listeners of SYNC_DEVICE_LIST_WIFI rebuild the Wi-Fi device list now that the
            // current device is cleared.
            EventBus.getDefault().post(Integer.valueOf(1), "SYNC_DEVICE_LIST_WIFI");

        } else {
            HttpRequest.delete(null, String.format("https://us.api.device-cloud.example/api/device/unbind/%1$s/%2$s", MyApplication.getInstance().getCurrentUserId(), currentDevice.getProductCode()), 303, this);
            showLoading();
        }
    }

    /**
     * Sends the phone's current time, formatted as GMT, under the key 'data'; the 2015 reply
     * closes the spinner and reports the outcome.
     */
    private void syncTime() {
        Map<String, Object> map = new HashMap<String, Object>();
        String gmtTime = TimeUtil.formatGMTDate(new Date());
        map.put("data", gmtTime);
        HttpRequest.post(map, "http://192.168.8.1:8080/cmd/setGmtClock", 2015, this);
        showLoading();
    }

    /**
     * Runs after the format confirm; for a Wi-Fi model it posts the start request, and the 2017
     * reply starts polling on code 0.
     */
    private void formatSDCardStart() {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI") && !ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }
        // Non-Wi-Fi models send nothing here, so the confirm has no effect for them.
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            HttpRequest.post(null, "http://192.168.8.1:8080/cmd/format/start", 2017, this);
            showLoading();
        }
    }

    /**
     * One poll, sent from the handler on each timer tick; its reply comes back with code 2018.
     */
    private void formatSDCardResult() {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            HttpRequest.post(null, "http://192.168.8.1:8080/cmd/format/result", 2018, this);
        }
    }

    /**
     * Gives up on polling: stops the timer, closes the spinner and reports the failure to the
     * user.
     */
    private void formatSDCardError() {
        stopTimer();
        hideLoading();
        showShortToast(getString(R.string.format_sd_card_error_g5a6r7p8r9o));
    }

    /**
     * A Wi-Fi model while the phone is off the 192.168.8 network gets a toast instead of a check.
     */
    private void checkUpgrade() {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        // 192.168.8
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI") && !ToolUtil.getIP(context).contains("192.168.8")) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }
        // Requests move to the cellular network first; requestFirmware is posted to the main
        // looper and runs 1000 ms later, and its reply handler switches back to the device Wi-Fi.
        HttpUtils.switchNetwork(context, MyApplication.cellularNetwork);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {

                requestFirmware();
            }
        }, 1000);
    }

    /**
     * The version file's name is built from the product code and model of the status saved under
     * the BLE MAC, so a check needs a status stored by the 2000 parser.
     */
    private void requestFirmware() {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        DeviceStatus deviceStatus = DataManager.getInstance().getDeviceStatus(currentDevice.getBleMac());
        String url = String.format("https://mobile.s3.cn-northwest-1.amazonaws.com.cn/release/ver_info/%1$s_%2$s.json", deviceStatus.getProductCode(), deviceStatus.getModel());
        int code;
        // The code records whether the user asked; clickToCheck is reset here so later automatic
        // checks stay quiet.
        if (clickToCheck) {
            code = 12024;
            clickToCheck = false;
        } else {
            code = 2024;
        }
        HttpRequest.get(null, url, code, this);
    }

    /**
     * A version list for another brand or product is ignored. When the firmware string contains
     * the last entry's version, 'XY-1.4.2' against '1.4.2' for example, it counts as current. Only
     * a user-started check opens UpgradeActivity or shows the 'latest' toast; an automatic one
     * only records hasNew and the details.
     */
    private void compareVersion(UpgradeVo upgradeVo, boolean giveUserResult) {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        DeviceStatus deviceStatus = DataManager.getInstance().getDeviceStatus(currentDevice.getBleMac());
        if (!(upgradeVo.getBrand().equals(deviceStatus.getProductCode()) && upgradeVo.getProduct().equals(deviceStatus.getModel()))) {
            return;
        }
        if (upgradeVo.getVer_list() != null && upgradeVo.getVer_list().size() > 0) {
            // 获取最新版本信息
            VersionVo versionVo = upgradeVo.getVer_list().get(upgradeVo.getVer_list().size() - 1);
            // 如果当前版本不包含最新版本的版本号，代表固件不是最新
            if (!deviceStatus.getFirmwareVersion().contains(versionVo.getVer())) {
                hasNew = 1;
                currentVersion = deviceStatus.getFirmwareVersion();
                latestVersion = versionVo.getVer();
                firmwareUrl = versionVo.getUrl();
                if (giveUserResult) {
                    intent = UpgradeActivity.createIntent(context, currentVersion, latestVersion, firmwareUrl);
                    toActivity(intent);
                }
            } else {
                hasNew = 0;
                if (giveUserResult) {
                    showShortToast(getString(R.string.latest_version_g5a6r7p8r9o));
                }
            }
        }
    }

    /**
     * Ticks since the poll timer started; startTimer resets it to 0 and the timer task reads and
     * increments it.
     */
    int num = 0;

    /**
     * Replaces any earlier timer so only one poll runs at a time, and restarts the tick count.
     */
    private void startTimer() {
        if (myTimerTask != null) {
            stopTimer();
        }
        num = 0;
        myTimerTask = new MyTimerTask(500L, new TimerTask() {
            @Override
            public void run() {
                // From the 40th run on formatSDCardError is called, which stops the timer, though
                // that run still sends its poll message.
                if (num >= 40) {
                    formatSDCardError();
                }
                // The tick only posts a message; the request itself is issued by the handler's
                // thread through formatSDCardResult.
                handler.sendEmptyMessage(HANDLER_FORMAT_SD_CARD_RESULT);
                num++;
            }
        });
        myTimerTask.start();
    }

    /**
     * With no timer this does nothing, so onDestroy and the reply handlers can call it whether or
     * not a poll is running.
     */
    private void stopTimer() {
        if (myTimerTask != null) {
            myTimerTask.stop();
            myTimerTask = null;
        }
    }

}
