/*
 * Shows and edits the settings of the currently selected camera device, reading and writing them
 * either directly on the device over its own local network (model "DEVICE_MODEL_WIFI") or through
 * a cloud settings endpoint for other models. A DEVICE_SWITCH event renders any cached settings
 * and then calls syncSettings, whose replies arrive in onHttpResponse; there they are parsed,
 * cached through DataManager under the BLE MAC or the product code, and drawn by renderSettings
 * and renderParams. Row taps open picker activities from onClick, and onActivityResult turns each
 * returned extra into an updateSettings request; a successful update reply triggers another sync.
 * renderParams rewrites the public static option arrays and masks from the device's parameter
 * JSON. SD card formatting sends a start command and then polls for the result from a timer until
 * it succeeds or the tick counter reaches 40.
 */
package com.teltenex.gardepro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.SettingCellularIntervalActivity;
import com.teltenex.gardepro.activity.SettingCellularStartTimeActivity;
import com.teltenex.gardepro.activity.SettingDateFormatActivity;
import com.teltenex.gardepro.activity.SettingDetectionDelayActivity;
import com.teltenex.gardepro.activity.SettingDeviceModeActivity;
import com.teltenex.gardepro.activity.SettingDeviceNameActivity;
import com.teltenex.gardepro.activity.SettingDevicePasswordActivity;
import com.teltenex.gardepro.activity.SettingFirstTransferActivity;
import com.teltenex.gardepro.activity.SettingFrameRateActivity;
import com.teltenex.gardepro.activity.SettingLanguageActivity;
import com.teltenex.gardepro.activity.SettingOperationHoursActivity;
import com.teltenex.gardepro.activity.SettingPIRSensitivityActivity;
import com.teltenex.gardepro.activity.SettingPhotoBurstActivity;
import com.teltenex.gardepro.activity.SettingPhotoQualityActivity;
import com.teltenex.gardepro.activity.SettingThumbQualityActivity;
import com.teltenex.gardepro.activity.SettingTimeFormatActivity;
import com.teltenex.gardepro.activity.SettingTimeZoneActivity;
import com.teltenex.gardepro.activity.SettingTransferFrequencyActivity;
import com.teltenex.gardepro.activity.SettingVideoFormatActivity;
import com.teltenex.gardepro.activity.SettingVideoLengthActivity;
import com.teltenex.gardepro.activity.SettingVideoLengthNightActivity;
import com.teltenex.gardepro.activity.SettingVideoQualityActivity;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.DeviceSettings;
import com.teltenex.gardepro.util.MyTimerTask;
import com.teltenex.gardepro.view.ConfirmWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.TimeUtil;
import zuo.biao.library.util.ToolUtil;

/**
 * Acts as its own listener for row clicks, checkbox changes, dialog buttons and every HTTP reply,
 * so each of those callbacks dispatches on a view id or a request code. Views are resolved once in
 * initView. All device data flows through currentSettings and the static option arrays, and both
 * are only refreshed from the replies handled in onHttpResponse or from the DataManager cache.
 */
public class SettingsFragment extends BaseFragment
        implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener,
        CompoundButton.OnCheckedChangeListener, OnHttpResponseListener {

    private static final String TAG = "SettingsFragment";


    /**
     * Request codes handed to toActivity and matched again in onActivityResult after the result
     * code is masked to its low 16 bits, so each value must stay unique and below 65536. The
     * factory reset and format SD card codes open a ConfirmWindow rather than a picker; an OK
     * result for them starts the device command instead of sending a setting.
     */
    public static final int REQUEST_TO_DEVICE_NAME = 1;
    public static final int REQUEST_TO_DEVICE_MODE = 2;
    public static final int REQUEST_TO_PHOTO_QUALITY = 3;
    public static final int REQUEST_TO_PHOTO_BURST = 4;
    public static final int REQUEST_TO_VIDEO_QUALITY = 5;
    public static final int REQUEST_TO_VIDEO_LENGTH = 6;
    public static final int REQUEST_TO_DETECTION_DELAY = 7;
    public static final int REQUEST_TO_PRI_SENSITIVITY = 8;
    public static final int REQUEST_TO_OPERATION_HOURS = 9;
    public static final int REQUEST_TO_FIRST_TRANSFER = 10;
    public static final int REQUEST_TO_TRANSFER_FREQUENCY = 11;
    public static final int REQUEST_TO_LANGUAGE = 12;
    public static final int REQUEST_TO_DEVICE_PASSWORD = 13;
    public static final int REQUEST_TO_VIDEO_FORMAT = 14;
    public static final int REQUEST_TO_FRAME_RATE = 15;
    public static final int REQUEST_TO_DATE_FORMAT = 16;
    public static final int REQUEST_TO_TIME_FORMAT = 17;
    public static final int REQUEST_TO_CELLULAR_INTERVAL = 18;
    public static final int REQUEST_TO_CELLULAR_START_TIME = 19;
    public static final int REQUEST_TO_FACTORY_RESET = 20;
    public static final int REQUEST_TO_FORMAT_SD_CARD= 21;
    public static final int REQUEST_TO_THUMB_QUALITY = 22;
    public static final int REQUEST_TO_TIME_ZONE = 23;
    public static final int REQUEST_TO_VIDEO_NIGHT_LENGTH = 25;


    /**
     * Public static option lists that renderParams overwrites from the device's parameter JSON.
     * Because they are static, the last device's lists stay in place across fragment instances
     * until another parameter reply is rendered; the literals here are what is used before any
     * reply.
     */
    public static String[] thumbQuality = {"320x180", "640x360", "960x540", "1280x720", "1600x900", "1920x1080"};
    public static String[] photoQuality = {"1MP", "2MP", "4MP", "5MP", "8MP", "12MP", "16MP", "18MP", "20MP", "24MP", "32MP"};
    public static String[] photoBurst = {"1P", "2P", "3P", "4P", "5P"};
    public static String[] videoQuality = {"1080P", "720P", "1296P", "1440P", "2160P"};
    public static String[] videoFormat = {"MP4", "MOV"};
    /**
     * Overwritten by renderParams from the "video_len" key; if that key is absent, getIntValue
     * makes it 0.
     */
    public static int videoMaxLen = 100;
    public static String[] frameRate = {"25fps", "30fps"};
    public static String[] pirSensitivity = {"High", "Medium", "Low"};
    /**
     * Set by renderParams from "side_pir", and that same value decides whether the side motion row
     * is shown.
     */
    public static boolean sidePir = true;
    /**
     * Display strings whose numeric codes come from getTransferFrequencyValue: 1, 2, 6 and 12 for
     * the daily counts and 0 for "End detection", so an entry's position is not its code.
     */
    public static String[] transferFrequency = {"1 time a day", "2 times a day", "6 times a day", "12 times a day", "End detection"};
    /**
     * Indexed by the device's language number. An entry's position here is also its bit in the
     * language mask (languageParam). supportedLanguages holds only the supported entries in the same
     * order, so a picker position is an index into supportedLanguages, not into this array.
     */
    public static String[] language = {"English", "French", "Germany", "Spanish", "Portuguese", "Japanese", "Russian", "Italian", "Simplified Chinese"};
    /**
     * Starts as nine null slots, one per entry in language, and stays that way until renderParams
     * replaces it with just the names whose bit is set in languageParam.
     */
    public static String[] supportedLanguages = new String[language.length];
    public static int videoLen = 10;
    /**
     * Lengths in seconds, as getVideoLenLabel formats them; renderParams replaces the array with
     * "video_len_list".
     */
    public static Integer[] videoLenArr = {3, 5, 10, 15, 20, 25, 30, 40, 50, 60, 120, 180, 300};
    /**
     * Empty until renderParams reads "night_video_len_list"; while it is empty, the night video
     * length row is hidden.
     */
    public static Integer[] videoLenNightArr = {};
    public static int detectionDelay = 0;
    /**
     * Replaced by renderParams from "pir_delay_list"; the values are labelled by
     * getDetectionDelayLabel.
     */
    public static Integer[] detectionDelayArr = new Integer[]{0, 5, 10, 15, 20, 30, 40, 50, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000, 3300, 3600};
    public static String[] dateFormat = new String[]{"D/M/Y", "M/D/Y", "Y/M/D"};
    public static String[] timeFormat = new String[]{"12h", "24h"};
    /**
     * Each name is also a key in timeZoneToResMap. renderParams may replace the array with the
     * device's own list, and initTimeZoneToRes compares the map size against this array's length
     * to decide whether to rebuild.
     */
    public static String[] timeZoneArr = new String[]{"US/Alaska", "US/Aleutian", "US/Arizona", "US/Central", "US/Eastern", "US/East-Indiana", "US/Hawaii", "US/Indiana-Starke", "US/Michigan", "US/Mountain", "US/Pacific", "US/Pacific-New", "US/Samoa",
                                                      "Canada/Atlantic", "Canada/Central", "Canada/Eastern", "Canada/Mountain", "Canada/Newfoundland", "Canada/Pacific", "Canada/Saskatchewan", "Canada/Yukon",
                                                      "Europe/London", "Europe/Paris", "Europe/Berlin", "Europe/Moscow", "Europe/Kirov", "Europe/Saratov", "Europe/Volgograd", "Europe/Rome", "Europe/Madrid", "Europe/Lisbon",
                                                      "Asia/Tokyo", "Asia/Shanghai",
    };
    /**
     * Maps a time zone name to its display string resource; getTimeZoneStringId fills it lazily,
     * and names it lacks fall back to the US Eastern string.
     */
    public static Map<String, Integer> timeZoneToResMap = new HashMap<String, Integer>();


    /**
     * Set by renderParams from the "mic" key, and it also decides whether the video sound row is
     * visible.
     */
    public static boolean mic = true;

    /**
     * Passed to the device name picker as its length argument; renderParams overwrites it from
     * "name_len", and a missing key gives 0.
     */
    public static int nameLen = 4;


    public static SettingsFragment createInstance() {
        return new SettingsFragment();
    }

    private ImageView ivSettingHead;
    private LinearLayout llCellularDetails;
    private ImageView ivDeviceName;
    private ImageView ivDevicePassword;
    private ImageView ivDeviceMode;
    private ImageView ivMediaType;
    private ImageView ivThumbQuality;
    private ImageView ivPhotoQuality;
    private ImageView ivPhotoBurst;
    private ImageView ivVideoQuality;
    private ImageView ivVideoLength;
    private ImageView ivVideoNightLength;
    private ImageView ivVideoSound;
    private ImageView ivVideoFormat;
    private ImageView ivFrameRate;
    private ImageView ivDetectionDelay;
    private ImageView ivPIRSensitivity;
    private ImageView ivSideMotion;
    private ImageView ivLoopRecording;
    private ImageView ivOperationHours;
    private ImageView ivFirstTransfer;
    private ImageView ivTransferFrequency;
    private ImageView ivInfoStrip;
    private ImageView ivDateFormat;
    private ImageView ivTimeFormat;
    private ImageView ivTimeZone;
    private ImageView ivCellular;
    private ImageView ivCellularSync;
    private ImageView ivCellularInterval;
    private ImageView ivCellularStartTime;
    private ImageView ivFactoryReset;
    private ImageView ivFormatSDCard;
    private ImageView ivLanguage;

    private TextView tvDeviceName;
    private TextView tvDevicePassword;
    private TextView tvDeviceMode;
    private TextView tvLanguage;
    private TextView tvThumbQuality;
    private TextView tvPhotoQuality;
    private TextView tvPhotoBurst;
    private TextView tvVideoQuality;
    private TextView tvVideoLength;
    private TextView tvVideoNightLength;
    private TextView tvTitleVideoLength;
    private TextView tvTitleVideoNightLength;
    private TextView tvVideoFormat;
    private TextView tvFrameRate;
    private TextView tvDetectionDelay;
    private TextView tvPIRSensitivity;
    private TextView tvOperationHours;
    private TextView tvFirstTransfer;
    private TextView tvTransferFrequency;
    private TextView tvDateFormat;
    private TextView tvTimeFormat;
    private TextView tvTimeZone;
    private TextView tvCellularInterval;
    private TextView tvCellularStartTime;

    private RadioButton rbPhoto;
    private RadioButton rbVideo;
    private RadioButton rbBoth;
    private RadioButton rbScheduled;
    private RadioButton rbInstant;
    private CheckBox cbVideoSound;
    private CheckBox cbSideMotion;
    private CheckBox cbLoopRecording;
    private CheckBox cbInfoStrip;
    private CheckBox cbCellular;
    private LinearLayout llNoSyncLegend;

    private LinearLayout llDeviceName;
    private LinearLayout llDevicePassword;
    private LinearLayout llDeviceMode;
    private LinearLayout llThumbQuality;
    private LinearLayout llPhotoQuality;
    private LinearLayout llPhotoBurst;
    private LinearLayout llVideoQuality;
    private LinearLayout llVideoLength;
    private LinearLayout llVideoNightLength;
    private LinearLayout llVideoFormat;
    private LinearLayout llFrameRate;
    private LinearLayout llDetectionDelay;
    private LinearLayout llPIRSensitivity;
    private LinearLayout llSideMotion;
    private LinearLayout llOperationHours;
    private LinearLayout llFirstTransfer;
    private LinearLayout llTransferFrequency;
    private LinearLayout llDateFormat;
    private LinearLayout llTimeFormat;
    private LinearLayout llTimeZone;
    private LinearLayout llCellular;
    private LinearLayout llCellularSync;
    private LinearLayout llCellularInterval;
    private LinearLayout llCellularStartTime;
    private LinearLayout llFactoryReset;
    private LinearLayout llFormatSDCard;
    private LinearLayout llLanguage;
    private LinearLayout llVideoSound;
    private LinearLayout llPhotoParam;
    private LinearLayout llVideoParam;

    /**
     * Null until a cached or fetched settings object arrives. onClick and onCheckedChanged ignore
     * every input while it is null. renderSettings mutates it in place by copying over any
     * waitToSync fields, so pickers then open with those pending values.
     */
    private DeviceSettings currentSettings;

    /**
     * Built once in initLableName; renderParams switches the video length title back to the
     * daytime label whenever the device reports night lengths.
     */
    private String lableVideoLenDaytime;
    private String lableVideoLenNight;

    // bit mask of languages supported by the device
    private int languageParam = 159;
    /**
     * The device language index from the latest language pick, after the picker position has been
     * mapped back through languageParam.
     */
    private int lang = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class must run before setContentView. initView must then run before initData,
        // because initLableName writes to title views that initView resolves, and initEvent
        // attaches listeners to those same views.
        super.onCreateView(inflater, container, savedInstanceState);

        setContentView(R.layout.settings_fragment);

        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops any SD card format polling, so no result query is sent after the fragment is
        // destroyed.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // DEVICE_SWITCH events reach deviceSwitch only between onStart and onStop; a switch made
        // while the fragment is stopped is not seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {

        // findView resolves ids in the layout set by setContentView. Each field assigned here is
        // used without a null check later, so every id must exist in settings_fragment.
        llDeviceName = findView(R.id.ll_device_name);
        llDevicePassword = findView(R.id.ll_device_password);
        llDeviceMode = findView(R.id.ll_device_mode);
        llLanguage = findView(R.id.ll_language);
        llThumbQuality = findView(R.id.ll_photo_thumb_quality);
        llPhotoQuality = findView(R.id.ll_photo_quality);
        llPhotoBurst = findView(R.id.ll_photo_burst);
        llVideoQuality = findView(R.id.ll_video_quality);
        llVideoLength = findView(R.id.ll_video_length);
        llVideoNightLength = findView(R.id.ll_video_night_length);
        llVideoFormat = findView(R.id.ll_video_format);
        llVideoSound = findView(R.id.ll_unsync_video_sound);
        llFrameRate = findView(R.id.ll_frame_rate);
        llDetectionDelay = findView(R.id.ll_detection_delay);
        llPIRSensitivity = findView(R.id.ll_pri_sensitivity);
        llSideMotion = findView(R.id.ll_unsync_side_motion);
        llOperationHours = findView(R.id.ll_operation_hours);
        llFirstTransfer = findView(R.id.ll_first_transfer);
        llTransferFrequency = findView(R.id.ll_transfer_frequency);
        llDateFormat = findView(R.id.ll_date_format);
        llTimeFormat = findView(R.id.ll_time_format);
        llTimeZone = findView(R.id.ll_time_zone);
        llCellular = findView(R.id.ll_cellular);
        llCellularSync = findView(R.id.ll_cellular_sync);
        llCellularDetails = findView(R.id.ll_cellular_detail);
        llCellularInterval = findView(R.id.ll_cellular_interval);
        llCellularStartTime = findView(R.id.ll_cellular_start_time);
        llCellularInterval = findView(R.id.ll_cellular_interval);
        llCellularStartTime = findView(R.id.ll_cellular_start_time);
        llFactoryReset = findView(R.id.ll_factory_reset);
        llFormatSDCard = findView(R.id.ll_format_sd_card);

        // Marker icons that renderSettings makes VISIBLE when waitToSync carries a value for that
        // setting, and INVISIBLE otherwise, which keeps their layout space.
        ivDeviceName = findView(R.id.iv_unsync_name);
        ivDevicePassword = findView(R.id.iv_unsync_password);
        ivDeviceMode = findView(R.id.iv_unsync_mode);
        ivLanguage = findView(R.id.iv_unsync_language);
        ivMediaType = findView(R.id.iv_unsync_photo_or_video);
        ivThumbQuality = findView(R.id.iv_unsync_photo_thumb_quality);
        ivPhotoQuality = findView(R.id.iv_unsync_photo_quality);
        ivPhotoBurst = findView(R.id.iv_unsync_photo_burst);
        ivVideoQuality = findView(R.id.iv_unsync_video_quality);
        ivVideoLength = findView(R.id.iv_unsync_video_length);
        ivVideoNightLength = findView(R.id.iv_unsync_video_night_length);
        ivVideoSound = findView(R.id.iv_unsync_video_sound);
        ivVideoFormat = findView(R.id.iv_unsync_video_format);
        ivFrameRate = findView(R.id.iv_unsync_frame_rate);
        ivDetectionDelay = findView(R.id.iv_unsync_detection_delay);
        ivPIRSensitivity = findView(R.id.iv_unsync_pri_sensitivity);
        ivSideMotion = findView(R.id.iv_unsync_side_motion);
        ivLoopRecording = findView(R.id.iv_unsync_loop_recording);
        ivOperationHours = findView(R.id.iv_unsync_operation_hours);
        ivFirstTransfer = findView(R.id.iv_unsync_first_transfer);
        ivTransferFrequency = findView(R.id.iv_unsync_transfer_frequency);
        ivInfoStrip = findView(R.id.iv_unsync_info_strip);
        ivDateFormat = findView(R.id.iv_unsync_date_format);
        ivTimeFormat = findView(R.id.iv_unsync_time_format);
        ivTimeZone = findView(R.id.iv_unsync_time_zone);
        ivCellular = findView(R.id.iv_unsync_cellular);
        ivCellularSync = findView(R.id.iv_unsync_cellular_sync);
        ivCellularInterval = findView(R.id.iv_unsync_cellular_interval);
        ivCellularStartTime = findView(R.id.iv_unsync_cellular_start_time);
        ivFactoryReset = findView(R.id.iv_factory_reset);
        ivFormatSDCard = findView(R.id.iv_format_sd_card);


        tvDeviceName = findView(R.id.tv_device_name);
        tvDevicePassword = findView(R.id.tv_device_password);
        tvDeviceMode = findView(R.id.tv_device_mode);
        tvLanguage = findView(R.id.tv_language);
        tvThumbQuality = findView(R.id.tv_photo_thumbnail_quality);
        tvPhotoQuality = findView(R.id.tv_photo_quality);
        tvPhotoBurst = findView(R.id.tv_photo_burst);
        tvVideoQuality = findView(R.id.tv_video_quality);
        tvVideoLength = findView(R.id.tv_video_length);
        tvVideoNightLength = findView(R.id.tv_video_night_length);
        tvTitleVideoNightLength = findView(R.id.tv_title_video_length_night);
        tvTitleVideoLength = findView(R.id.tv_title_video_length);
        tvVideoFormat = findView(R.id.tv_video_format);
        tvFrameRate = findView(R.id.tv_frame_rate);
        tvDetectionDelay = findView(R.id.tv_detection_delay);
        tvPIRSensitivity = findView(R.id.tv_pri_sensitivity);
        tvOperationHours = findView(R.id.tv_operation_hours);
        tvFirstTransfer = findView(R.id.tv_first_transfer);
        tvTransferFrequency = findView(R.id.tv_transfer_frequency);
        tvDateFormat = findView(R.id.tv_date_format);
        tvTimeFormat = findView(R.id.tv_time_format);
        tvTimeZone = findView(R.id.tv_time_zone);
        tvCellularInterval = findView(R.id.tv_cellular_interval);
        tvCellularStartTime = findView(R.id.tv_cellular_start_time);

        // The three media type radios and the two sync mode radios get plain click listeners, not
        // check listeners, so renderSettings can set them without sending a request.
        rbPhoto = findView(R.id.rb_photo);
        rbVideo = findView(R.id.rb_video);
        rbBoth = findView(R.id.rb_photo_video);
        rbScheduled = findView(R.id.rb_sync_scheduled);
        rbInstant = findView(R.id.rb_sync_instant);

        // These checkboxes use check-change listeners, so onCheckedChanged also fires when
        // renderSettings calls setChecked on them.
        cbVideoSound = findView(R.id.cb_video_sound);
        cbSideMotion = findView(R.id.cb_side_motion);
        cbLoopRecording = findView(R.id.cb_loop_recording);
        cbInfoStrip = findView(R.id.cb_info_strip);
        cbCellular = findView(R.id.cb_cellular);

        llPhotoParam = findView(R.id.ll_photo_params);
        llVideoParam = findView(R.id.ll_video_params);
        llNoSyncLegend = findView(R.id.ll_no_sync_legend);

    }

    @Override
    public void initData() {

        // Time zone labels are resolved lazily too, through getTimeZoneStringId, so this call only
        // pre-builds the map.
        initLableName();
        initTimeZoneToRes();
    }

    private void initLableName() {

        // Combines the generic video length string with the daytime or night qualifier, for
        // example "Video length (Night)", so the two rows can be told apart when the device
        // reports night lengths.
        lableVideoLenDaytime = getString(R.string.video_length) + " (" + getString(R.string.daytime) + ")";
        lableVideoLenNight = getString(R.string.video_length) + " (" + getString(R.string.night) + ")";;

        tvTitleVideoNightLength.setText(lableVideoLenNight);
        tvTitleVideoLength.setText(lableVideoLenDaytime);

    }

    private static void initTimeZoneToRes() {
        // Rebuilds only when the map size differs from timeZoneArr's length. With the 33 built-in
        // names both are 33, so later calls skip the rebuild; after renderParams installs a device
        // list of a different length, every call clears and refills the map.
        if (timeZoneToResMap.size() != timeZoneArr.length) {
            timeZoneToResMap.clear();
            timeZoneToResMap.put("US/Alaska", R.string.USA_Alaska);
            timeZoneToResMap.put("US/Aleutian", R.string.USA_Aleutian);
            timeZoneToResMap.put("US/Arizona", R.string.USA_Arizona);
            timeZoneToResMap.put("US/Central", R.string.USA_Central);
            timeZoneToResMap.put("US/Eastern", R.string.USA_Eastern);
            timeZoneToResMap.put("US/East-Indiana", R.string.USA_East_Indiana);
            timeZoneToResMap.put("US/Hawaii", R.string.USA_Hawaii);
            timeZoneToResMap.put("US/Indiana-Starke", R.string.USA_Indiana_Starke);
            timeZoneToResMap.put("US/Michigan", R.string.USA_Michigan);
            timeZoneToResMap.put("US/Mountain", R.string.USA_Mountain);
            timeZoneToResMap.put("US/Pacific", R.string.USA_Pacific);
            timeZoneToResMap.put("US/Pacific-New", R.string.USA_Pacific_New);
            timeZoneToResMap.put("US/Samoa", R.string.USA_Samoa);

            timeZoneToResMap.put("Canada/Atlantic", R.string.Canada_Atlantic);
            timeZoneToResMap.put("Canada/Central", R.string.Canada_Central);
            timeZoneToResMap.put("Canada/Eastern", R.string.Canada_Eastern);
            timeZoneToResMap.put("Canada/Mountain", R.string.Canada_Mountain);
            timeZoneToResMap.put("Canada/Newfoundland", R.string.Canada_Newfoundland);
            timeZoneToResMap.put("Canada/Pacific", R.string.Canada_Pacific);
            timeZoneToResMap.put("Canada/Saskatchewan", R.string.Canada_Saskatchewan);
            timeZoneToResMap.put("Canada/Yukon", R.string.Canada_Yukon);


            timeZoneToResMap.put("Europe/London", R.string.England_London);
            timeZoneToResMap.put("Europe/Paris", R.string.France_Paris);
            timeZoneToResMap.put("Europe/Berlin", R.string.Germany_Berlin);
            timeZoneToResMap.put("Europe/Moscow", R.string.Russia_Moscow);
            timeZoneToResMap.put("Europe/Kirov", R.string.Russia_Kirov);
            timeZoneToResMap.put("Europe/Saratov", R.string.Russia_Saratov);
            timeZoneToResMap.put("Europe/Volgograd", R.string.Russia_Volgograd);
            timeZoneToResMap.put("Europe/Rome", R.string.Italy_Rome);
            timeZoneToResMap.put("Europe/Madrid", R.string.Spain_Madrid);
            timeZoneToResMap.put("Europe/Lisbon", R.string.Portugal_Lisbon);
            timeZoneToResMap.put("Asia/Tokyo", R.string.Japan_Tokyo);
            timeZoneToResMap.put("Asia/Shanghai", R.string.China_Shanghai);


        }
    }

    @Override
    public void initEvent() {
        // Every row routes into onClick and every checkbox into onCheckedChanged. Listeners are
        // attached before any settings exist, which is why both handlers return early while
        // currentSettings is null.
        llDeviceName.setOnClickListener(this);
        llDevicePassword.setOnClickListener(this);
        llDeviceMode.setOnClickListener(this);
        llLanguage.setOnClickListener(this);

        llThumbQuality.setOnClickListener(this);
        llPhotoQuality.setOnClickListener(this);
        llPhotoBurst.setOnClickListener(this);
        llVideoQuality.setOnClickListener(this);
        llVideoLength.setOnClickListener(this);
        llVideoNightLength.setOnClickListener(this);
        llVideoFormat.setOnClickListener(this);
        llFrameRate.setOnClickListener(this);
        llDetectionDelay.setOnClickListener(this);
        llPIRSensitivity.setOnClickListener(this);
        llOperationHours.setOnClickListener(this);
        llFirstTransfer.setOnClickListener(this);
        llTransferFrequency.setOnClickListener(this);

        // The photo and video parameter groups get click listeners too, but onClick has no case
        // for their ids, so a tap on them only runs the connection checks.
        llVideoParam.setOnClickListener(this);
        llPhotoParam.setOnClickListener(this);

        llDateFormat.setOnClickListener(this);
        llTimeFormat.setOnClickListener(this);
        llTimeZone.setOnClickListener(this);
        llCellularInterval.setOnClickListener(this);
        llCellularStartTime.setOnClickListener(this);
        llFactoryReset.setOnClickListener(this);
        llFormatSDCard.setOnClickListener(this);

        rbVideo.setOnClickListener(this);
        rbPhoto.setOnClickListener(this);
        rbBoth.setOnClickListener(this);

        rbScheduled.setOnClickListener(this);
        rbInstant.setOnClickListener(this);

        // Because renderSettings calls setChecked on these boxes, each change here is compared
        // against currentSettings before a request is sent, so redrawing does not echo a value
        // back to the device.
        cbLoopRecording.setOnCheckedChangeListener(this);
        cbSideMotion.setOnCheckedChangeListener(this);
        cbVideoSound.setOnCheckedChangeListener(this);
        cbInfoStrip.setOnCheckedChangeListener(this);
        cbCellular.setOnCheckedChangeListener(this);

    }


    @Override
    public void onClick(View v) {
        // Nothing is editable until settings have been loaded, and every branch below reads
        // currentSettings.
        if (currentSettings == null) return;

        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        // A device of model DEVICE_MODEL_WIFI is reachable only while the phone's IP is on the
        // device's 192.168.8 network; otherwise a toast is shown and no picker opens. Other models
        // skip both checks.
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI") && !ToolUtil.getIP(context).contains("192.168.8")) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        } else if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            // Being on the device network is not enough on its own: the device the app is
            // connected to must also match the selected one, as judged by Device.compareTo.
            if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }
        }

        // Each case opens a picker seeded with the current value and records its request code, so
        // the chosen value comes back through onActivityResult.
        switch (v.getId()) {
            case R.id.ll_device_name:
                // nameLen comes from the device's "name_len" parameter, so the picker receives
                // whatever length the last parameter reply reported.
                intent = SettingDeviceNameActivity.createIntent(context, currentSettings.getName(), nameLen);
                toActivity(intent, REQUEST_TO_DEVICE_NAME, true);
                break;
            case R.id.ll_device_password:
                intent = SettingDevicePasswordActivity.createIntent(context, currentSettings.getPassword());
                toActivity(intent, REQUEST_TO_DEVICE_PASSWORD, true);
                break;
            case R.id.ll_device_mode:
                // Mode type and mode interval travel together; onActivityResult sends the interval
                // only when the returned mode is 1.
                intent = SettingDeviceModeActivity.createIntent(context, currentSettings.getModeType(), currentSettings.getModeInterval());
                toActivity(intent, REQUEST_TO_DEVICE_MODE, true);
                break;
            case R.id.ll_photo_thumb_quality:
                intent = SettingThumbQualityActivity.createIntent(context, currentSettings.getThumbnailQuality());
                toActivity(intent, REQUEST_TO_THUMB_QUALITY, true);
                break;
            case R.id.ll_photo_quality:
                intent = SettingPhotoQualityActivity.createIntent(context, currentSettings.getPhotoQuality());
                toActivity(intent, REQUEST_TO_PHOTO_QUALITY, true);
                break;
            case R.id.ll_photo_burst:
                intent = SettingPhotoBurstActivity.createIntent(context, currentSettings.getPhotoBurst());
                toActivity(intent, REQUEST_TO_PHOTO_BURST, true);
                break;
            case R.id.ll_video_quality:
                intent = SettingVideoQualityActivity.createIntent(context, currentSettings.getVideoQuality());
                toActivity(intent, REQUEST_TO_VIDEO_QUALITY);
                break;
            case R.id.ll_video_length:
                intent = SettingVideoLengthActivity.createIntent(context, currentSettings.getVideoLength());
                toActivity(intent, REQUEST_TO_VIDEO_LENGTH);
                break;
            case R.id.ll_video_night_length:
                intent = SettingVideoLengthNightActivity.createIntent(context, currentSettings.getVideoNightLength());
                toActivity(intent, REQUEST_TO_VIDEO_NIGHT_LENGTH);
                break;
            case R.id.ll_video_format:
                intent = SettingVideoFormatActivity.createIntent(context, currentSettings.getVideoFormat());
                toActivity(intent, REQUEST_TO_VIDEO_FORMAT);
                break;
            case R.id.ll_frame_rate:
                intent = SettingFrameRateActivity.createIntent(context, currentSettings.getFrameRate());
                toActivity(intent, REQUEST_TO_FRAME_RATE);
                break;
            case R.id.ll_detection_delay:
                intent = SettingDetectionDelayActivity.createIntent(context, currentSettings.getDetectionDelay());
                toActivity(intent, REQUEST_TO_DETECTION_DELAY);
                break;
            case R.id.ll_pri_sensitivity:
                intent = SettingPIRSensitivityActivity.createIntent(context, currentSettings.getPirSensitivity());
                toActivity(intent, REQUEST_TO_PRI_SENSITIVITY);
                break;
            case R.id.ll_operation_hours:
                // Both ends of the operating window are passed, and onActivityResult sends them
                // back together in one map.
                intent = SettingOperationHoursActivity.createIntent(context, currentSettings.getOperationHoursStart(), currentSettings.getOperationHoursEnd());
                toActivity(intent, REQUEST_TO_OPERATION_HOURS);
                break;
            case R.id.ll_first_transfer:
                intent = SettingFirstTransferActivity.createIntent(context, currentSettings.getFirstTransferTime());
                toActivity(intent, REQUEST_TO_FIRST_TRANSFER);
                break;
            case R.id.ll_transfer_frequency:
                intent = SettingTransferFrequencyActivity.createIntent(context, currentSettings.getTransferFrequency());
                toActivity(intent, REQUEST_TO_TRANSFER_FREQUENCY);
                break;
            case R.id.ll_language:
                // count unsupported languages up to the current one to get its position in the supported list
                int num = 0;
                int bit = 1;
                for (int i = 0; i <= currentSettings.getLanguage(); i++) {
                    // bit is always 1 << i, so (mask & bit) >> i is 1 exactly when bit i is set
                    // and 0 otherwise.
                    if (((languageParam & bit) >> i) != 1) {
                        num++;
                    }
                    bit = bit * 2;
                }
                // Example with mask 13 (bits 0, 2 and 3) and device language 3: bit 1 is clear, so
                // num becomes 1 and the picker opens at 3 - 1 = 2, which is the third entry of
                // supportedLanguages.
                intent = SettingLanguageActivity.createIntent(context, currentSettings.getLanguage() - num);
                toActivity(intent, REQUEST_TO_LANGUAGE);
                break;
            case R.id.ll_date_format:
                intent = SettingDateFormatActivity.createIntent(context, currentSettings.getDateFormat());
                toActivity(intent, REQUEST_TO_DATE_FORMAT);
                break;
            case R.id.ll_time_format:
                intent = SettingTimeFormatActivity.createIntent(context, currentSettings.getTimeFormat());
                toActivity(intent, REQUEST_TO_TIME_FORMAT);
                break;
            case R.id.ll_time_zone:
                intent = SettingTimeZoneActivity.createIntent(context, currentSettings.getTimeZone());
                toActivity(intent, REQUEST_TO_TIME_ZONE);
                break;
            case R.id.ll_cellular_interval:
                intent = SettingCellularIntervalActivity.createIntent(context, currentSettings.getCellularInterval());
                toActivity(intent, REQUEST_TO_CELLULAR_INTERVAL);
                break;
            case R.id.ll_cellular_start_time:
                intent = SettingCellularStartTimeActivity.createIntent(context, currentSettings.getCellularStartTime());
                toActivity(intent, REQUEST_TO_CELLULAR_START_TIME);
                break;
            case R.id.ll_factory_reset:
                // Factory reset goes through a confirmation window first; the request itself is
                // sent only when that window returns RESULT_OK.
                intent = ConfirmWindow.createIntent(context, getString(R.string.factory_reset_confirm_title_g5a6r7p8r9o), getString(R.string.factory_reset_confirm_g5a6r7p8r9o));
                toActivity(intent, REQUEST_TO_FACTORY_RESET, false);
                break;
            case R.id.ll_format_sd_card:
                intent = ConfirmWindow.createIntent(context, getString(R.string.format_sd_card_confirm_title_g5a6r7p8r9o), getString(R.string.format_sd_card_confirm_g5a6r7p8r9o));
                toActivity(intent, REQUEST_TO_FORMAT_SD_CARD, false);
                break;


            // The parameter groups switch visibility at once, before the device has answered. A
            // request is sent only if the media type really changed, and the key name depends on
            // the device model.
            case R.id.rb_photo:
                llPhotoParam.setVisibility(View.VISIBLE);
                llVideoParam.setVisibility(View.GONE);

                if (currentSettings.getMediaType() != 0) {
                    if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        updateSettings("photo_or_video", 0);
                    } else {
                        updateSettings("mediaType", 0);
                    }
                }
                break;
            case R.id.rb_video:
                llPhotoParam.setVisibility(View.GONE);
                llVideoParam.setVisibility(View.VISIBLE);

                if (currentSettings.getMediaType() != 1) {
                    if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        updateSettings("photo_or_video", 1);
                    } else {
                        updateSettings("mediaType", 1);
                    }
                }
                break;
            case R.id.rb_photo_video:
                llPhotoParam.setVisibility(View.VISIBLE);
                llVideoParam.setVisibility(View.VISIBLE);

                if (currentSettings.getMediaType() != 2) {
                    if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        updateSettings("photo_or_video", 2);
                    } else {
                        updateSettings("mediaType", 2);
                    }
                }
                break;
            // The sync mode is sent on every tap, even when it already matches; the details row
            // toggles at once, the same way renderSettings toggles it for cloudSync.
            case R.id.rb_sync_scheduled:
                llCellularDetails.setVisibility(View.VISIBLE);
                updateSettings("cloudSync", 0);
                break;
            case R.id.rb_sync_instant:
                llCellularDetails.setVisibility(View.GONE);
                updateSettings("cloudSync", 1);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Returning here also covers the setChecked calls renderSettings makes before any settings
        // exist.
        if (currentSettings == null) return;

        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        switch (compoundButton.getId()) {
            case R.id.cb_loop_recording:
                // The value is read from the checkbox rather than from isChecked so every case
                // follows the same pattern. A stored null counts as different, so the first change
                // is always sent.
                int loopRecording = cbLoopRecording.isChecked() ? 1 : 0;
                if (currentSettings.getLoopRecording() == null || currentSettings.getLoopRecording() != loopRecording) {
                    if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        updateSettings("sd_override", loopRecording);
                    } else {
                        updateSettings("loopRecording", loopRecording);
                    }
                }
                break;
            case R.id.cb_video_sound:
                int videoSound = cbVideoSound.isChecked() ? 1 : 0;
                if (currentSettings.getVideoSound() == null || currentSettings.getVideoSound() != videoSound) {
                    if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        updateSettings("video_sound", videoSound);
                    } else {
                        updateSettings("videoSound", videoSound);
                    }
                }

                break;
            case R.id.cb_side_motion:
                int sideMotion = cbSideMotion.isChecked() ? 1 : 0;
                if (currentSettings.getSideMotion() == null || currentSettings.getSideMotion() != sideMotion) {
                    if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        updateSettings("auxiliary_pir", sideMotion);
                    } else {
                        updateSettings("sideMotion", sideMotion);
                    }
                }

                break;
            case R.id.cb_info_strip:
                int infoStrip = cbInfoStrip.isChecked() ? 1 : 0;
                if (currentSettings.getInfoStrip() == null || currentSettings.getInfoStrip() != infoStrip) {
                    if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        updateSettings("date_stamp", infoStrip);
                    } else {
                        updateSettings("infoStrip", infoStrip);
                    }
                }
                break;
            // Cellular uses a single key for both model kinds, unlike the other toggles.
            case R.id.cb_cellular:
                int cellular = cbCellular.isChecked() ? 1 : 0;
                if (currentSettings.getCellular() == null || currentSettings.getCellular() != cellular) {
                    updateSettings("cellular", cellular);
                }
                break;
        }

    }


    /**
     * Inverse of getThumbQualityLabel: a label maps to its index in the default thumbnail list,
     * for example "960x540" gives 2. An unknown label gives 0.
     */
    public static int getThumbQualityValue(String label){
        int ret = 0;
        if ("320x180".equals(label)) {
            ret = 0;
        } else if ("640x360".equals(label)) {
            ret = 1;
        } else if ("960x540".equals(label)) {
            ret = 2;
        } else if ("1280x720".equals(label)) {
            ret = 3;
        } else if ("1600x900".equals(label)) {
            ret = 4;
        } else if ("1920x1080".equals(label)) {
            ret = 5;
        }

        return ret;
    }

    /**
     * Codes alternate between the "MP" and "M" spellings up to 11 ("2MP" is 2, "2M" is 3). From 16
     * upward only the short "M" form has a branch, with gaps in the codes ("16M" is 13, "32M" is
     * 21). Any other label gives 0.
     */
    public static int getPhotoQualityValue(String label){
        int ret = 0;
        if ("1MP".equals(label)) {
            ret = 0;
        } else if ("1M".equals(label)) {
            ret = 1;
        } else if ("2MP".equals(label)) {
            ret = 2;
        } else if ("2M".equals(label)) {
            ret = 3;
        } else if ("4MP".equals(label)) {
            ret = 4;
        } else if ("4M".equals(label)) {
            ret = 5;
        } else if ("5MP".equals(label)) {
            ret = 6;
        } else if ("5M".equals(label)) {
            ret = 7;
        } else if ("8MP".equals(label)) {
            ret = 8;
        } else if ("8M".equals(label)) {
            ret = 9;
        } else if ("12MP".equals(label)) {
            ret = 10;
        } else if ("12M".equals(label)) {
            ret = 11;
        } else if ("16M".equals(label)) {
            ret = 13;
        } else if ("18M".equals(label)) {
            ret = 14;
        } else if ("20M".equals(label)) {
            ret = 15;
        } else if ("24M".equals(label)) {
            ret = 17;
        } else if ("32M".equals(label)) {
            ret = 21;
        }

        return ret;
    }

    /**
     * Indexes photoBurst directly, so value must be below the length of the current array, which
     * renderParams may have shortened.
     */
    public static String getPhotoBurstLabel(int value){
        return photoBurst[value];
    }

    /**
     * Linear scan that keeps the last matching index, for example "3P" gives 2; a label that is
     * not present gives 0.
     */
    public static int getPhotoBurstValue(String label){
        int ret = 0;
        for (int i = 0; i < photoBurst.length; i++){
            if (photoBurst[i].equals(label)) {
                ret = i;
            }
        }

        return ret;
    }

    /**
     * Code 4 has no label, so "2160P" maps to 5. Unknown labels give 0, which is the code of
     * "1080P".
     */
    public static int getVideoQualityValue(String label){
        int ret = 0;

        if ("1080P".equals(label)) {
            ret = 0;
        } else if ("720P".equals(label)) {
            ret = 1;
        } else if ("1296P".equals(label)) {
            ret = 2;
        } else if ("1440P".equals(label)) {
            ret = 3;
        } else if ("2160P".equals(label)) {
            ret = 5;
        }

        return ret;
    }

    /**
     * Any rate other than 25 or 30 still gets a label by appending "fps", for example 60 gives
     * "60fps".
     */
    public static String getFrameRateLabel(int value){
        if (value == 25) {

            return "25fps";
        }
        if (value == 30) {

            return "30fps";
        }
        return value + "fps";
    }

    /**
     * For labels other than the two fixed ones, the number is parsed after removing "fps". A label
     * that does not parse, including null, throws inside the try, and the default of 25 is kept.
     */
    public static int getFrameRateValue(String label){
        int ret = 25;

        if ("25fps".equals(label)) {
            ret = 25;
        } else if ("30fps".equals(label)) {
            ret = 30;
        } else {
            try {
                ret = Integer.valueOf(label.replace("fps", ""));
            } catch (Exception e ) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Codes 0 to 2 map to high, medium and low in that order. Any other code returns the
     * untranslated literal "Low".
     */
    public static String getPirSensitivityLable(Context context, int value){
        String ret = "Low";
        switch (value) {
            case 0:
                ret = context.getString(R.string.high);
                break;
            case 1:
                ret = context.getString(R.string.mid);
                break;
            case 2:
                ret = context.getString(R.string.low);
                break;
        }
        return ret;
    }

    /**
     * Inverse of getTransferFrequencyLabel; an unrecognised label gives 1, which is the once-a-day
     * code.
     */
    public static int getTransferFrequencyValue(String label){
        int ret = 1;
        if ("End detection".equals(label)) {
            ret = 0;
        } else if ("1 time a day".equals(label)) {
            ret = 1;
        } else if ("2 times a day".equals(label)) {
            ret = 2;
        } else if ("6 times a day".equals(label)) {
            ret = 6;
        } else if ("12 times a day".equals(label)) {
            ret = 12;
        }
        return ret;
    }

    /**
     * Matches the English names in language case-insensitively and returns the localised string;
     * an unknown name gives the literal "English". Each call logs the pair.
     */
    public static String getLanguageLabel(Context context, String language) {
        String ret = "English";

        if (language.equalsIgnoreCase("English")) {
            ret = context.getString(R.string.language_english);
        } else if (language.equalsIgnoreCase("French")) {
            ret = context.getString(R.string.language_french);
        } else if (language.equalsIgnoreCase("Germany")) {
            ret = context.getString(R.string.language_germany);
        } else if (language.equalsIgnoreCase("Spanish")) {
            ret = context.getString(R.string.language_spainish);
        } else if (language.equalsIgnoreCase("Portuguese")) {
            ret = context.getString(R.string.language_portuguese);
        } else if (language.equalsIgnoreCase("Japanese")) {
            ret = context.getString(R.string.language_japenese);
        } else if (language.equalsIgnoreCase("Russian")) {
            ret = context.getString(R.string.language_russian);
        } else if (language.equalsIgnoreCase("Italian")) {
            ret = context.getString(R.string.language_italian);
        } else if (language.equalsIgnoreCase("Simplified Chinese")) {
            ret = context.getString(R.string.language_simple_chinese);
        }

        Log.d(TAG, "getLanguageLabel:" + language + " lable:" + ret);
        return ret;
    }

    public static int getLanguageValue(int position) {
        int ret = 0;

        return ret;
    }

    /**
     * Uses whole units with integer division: 90 gives "1 minute", 7200 gives "2 hours", 1 gives
     * "1 second". The singular form is chosen only when the shown count is exactly 1.
     */
    public static String getVideoLenLabel(Context context, int videoLen) {
        String ret;

        ret = videoLen + " " + context.getString(videoLen == 1 ? R.string.second : R.string.seconds);
        if (videoLen >= 3600) {
            ret = videoLen / 3600 + " " + context.getString((videoLen / 3600) == 1 ? R.string.hour : R.string.hours);
        } else if (videoLen >= 60) {
            ret = videoLen / 60 + " " + context.getString((videoLen / 60) == 1 ? R.string.minute : R.string.minutes);
        }

        return ret;
    }

    /**
     * Same rules as getVideoLenLabel: 0 gives "0 seconds", 900 gives "15 minutes", 3600 gives "1
     * hour".
     */
    public static String getDetectionDelayLabel(Context context, int detectionDelay) {
        String ret;

        ret = detectionDelay + " " + context.getString(detectionDelay == 1 ? R.string.second : R.string.seconds);
        if (detectionDelay >= 3600) {
            ret = detectionDelay / 3600 + " " + context.getString((detectionDelay / 3600) == 1 ? R.string.hour : R.string.hours);
        } else if (detectionDelay >= 60) {
            ret = detectionDelay / 60 + " " + context.getString((detectionDelay / 60) == 1 ? R.string.minute : R.string.minutes);
        }

        return ret;
    }

    /**
     * Replaces the Y, M and D letters of the pattern with localised words, so "Y/M/D" reads as
     * year/month/day. value must index dateFormat, which renderSettings checks before it calls
     * this.
     */
    public static String getDateFormatLabel(Context context, int value) {
        String ret = "D/M/Y";

        ret = dateFormat[value].replace("Y", context.getString(R.string.year)).replace("M", context.getString(R.string.month)).replace("D", context.getString(R.string.day));

        return ret;
    }
    public static int getDateFormatValue(String label) {
        int ret = 0;
        if ("D/M/Y".equals(label)) {
            ret = 0;
        } else if ("M/D/Y".equals(label)) {
            ret = 1;
        } else if ("Y/M/D".equals(label)) {
            ret = 2;
        }

        return ret;
    }

    /**
     * Calls initTimeZoneToRes so the map exists even if no fragment has run initData. A name
     * without an entry is logged and shown with the US Eastern string.
     */
    public static int getTimeZoneStringId(String timeZone) {
        initTimeZoneToRes();
        Integer res = timeZoneToResMap.get(timeZone);
        if (res == null) {
            Log.d(TAG, "NOT FOUND SPECIFIC TIMEZONE ID BY:" + timeZone);
            res = R.string.USA_Eastern;
        }

        return res;
    }

    /**
     * Indexes timeFormat directly, so only 0 ("12h") and 1 ("24h") are valid with the default
     * array.
     */
    public static String getTimeFormatLabel(int value) {
        String ret = "12h";
        ret = timeFormat[value];

        return ret;
    }
    public static int getTimeFormatValue(String label) {
        int ret = 0;
        if ("12h".equals(label)) {
            ret = 0;
        } else if ("24h".equals(label)) {
            ret = 1;
        }

        return ret;
    }

    /**
     * The codes are not indexes into transferFrequency: 0 is "End detection", while 1, 2, 6 and 12
     * are daily counts. Any other value gives "1 time a day".
     */
    public static String getTransferFrequencyLabel(int value) {
        String ret = "1 time a day";

        if (value == 0) {
            ret = "End detection";
        } else if (value == 1) {
            ret = "1 time a day";
        } else if (value == 2) {
            ret = "2 times a day";
        } else if (value == 6) {
            ret = "6 times a day";
        } else if (value == 12) {
            ret = "12 times a day";
        }

        return ret;
    }

    /**
     * Code 4 has no branch and returns "--", so a device mask with bit 4 set puts "--" into the
     * video quality list that renderParams builds.
     */
    public static String getVideoQualityLabel(int value) {
        String ret = "--";

        if (value == 0) {
            ret = "1080P";
        } else if (value == 1) {
            ret = "720P";
        } else if (value == 2) {
            ret = "1296P";
        } else if (value == 3) {
            ret = "1440P";
        } else if (value == 5) {
            ret = "2160P";
        }

        return ret;
    }

    /**
     * Any value without its own branch, such as 12 or 16, keeps the "1MP" default. renderParams
     * calls this for each set bit of the photo quality mask.
     */
    public static String getPhotoQualityLabel(int value) {
        String ret = "1MP";

        if (value == 0) {
            ret = "1MP";
        } else if (value == 1) {
            ret = "1M";
        } else if (value == 2) {
            ret = "2MP";
        } else if (value == 3) {
            ret = "2M";
        } else if (value == 4) {
            ret = "4MP";
        } else if (value == 5) {
            ret = "4M";
        } else if (value == 6) {
            ret = "5MP";
        } else if (value == 7) {
            ret = "5M";
        } else if (value == 8) {
            ret = "8MP";
        } else if (value == 9) {
            ret = "8M";
        } else if (value == 10) {
            ret = "12MP";
        } else if (value == 11) {
            ret = "12M";
        } else if (value == 13) {
            ret = "16M";
        } else if (value == 14) {
            ret = "18M";
        } else if (value == 15) {
            ret = "20M";
        } else if (value == 17) {
            ret = "24M";
        } else if (value == 21) {
            ret = "32M";
        }

        return ret;
    }

    /**
     * Values 0 to 5 follow the order of the default thumbQuality array; anything else returns
     * "320x180".
     */
    public static String getThumbQualityLabel(int value) {
        String ret = "320x180";

        if (value == 0) {
            ret = "320x180";
        } else if (value == 1) {
            ret = "640x360";
        } else if (value == 2) {
            ret = "960x540";
        } else if (value == 3) {
            ret = "1280x720";
        } else if (value == 4) {
            ret = "1600x900";
        } else if (value == 5) {
            ret = "1920x1080";
        }

        return ret;
    }

    /**
     * The only message the handler handles; the format polling timer posts it on every tick.
     */
    private static final int HANDLER_FORMAT_SD_CARD_RESULT = 1;

    /**
     * Created with no looper argument, so it delivers on the thread that constructed the fragment.
     * That moves each timer tick's result query off the timer's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_FORMAT_SD_CARD_RESULT) {
                formatSDCardResult();
            }
        }
    };

    /**
     * Dispatches on the request code given to HttpRequest. 305 is the cloud settings read. 2021
     * and 2001 are the device's parameter and settings reads. 306 and 2002 follow a settings
     * change. 2016 is factory reset. 2017 and 2018 are format start and format result. A reply
     * that arrives after the tab is destroyed is dropped, so it starts no timer and touches no
     * resource.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        if (!isAlive()) {
            return;
        }
        if (requestCode == 305) {
            // Cloud settings read. code stays 0 if the body cannot be parsed, so a bad reply
            // renders nothing and leaves the current settings in place.
            hideLoading();
            String data = null;
            JSONObject para = null;
            int code = 0;

            try {
                JSONObject sonObject = JSON.parseObject(resultJson);
                code = sonObject.getInteger("code");
                data = sonObject.getString("data");
                para = sonObject.getJSONObject("para");

            } catch (Exception e1) {
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());

            }

            // Only 7200 replaces the settings. They are cached under the product code, the key
            // deviceSwitch reads for non-wifi devices, before rendering.
            if (code == 7200) {
                // data must be a JSON object matching DeviceSettings; a null or malformed data
                // field would throw here, because this part is outside the try.
                DeviceSettings settings =  JSON.parseObject(data, DeviceSettings.class);
                Device currentDevice = DataManager.getInstance().getCurrentDevice();

                currentSettings = settings;
                DataManager.getInstance().saveDeviceSettings(currentDevice.getProductCode(), settings);

                renderSettings();

                // Parameters are optional in the cloud reply; when present they are cached under
                // the same product code key, and renderParams reads them back from that cache.
                if (para != null) {
                    DataManager.getInstance().saveDeviceParams(currentDevice.getProductCode(), para.toString());
                    renderParams();
                }

            }

        } else if (requestCode == 2021) {
            // Reply to the device's parameter read. Any code other than 0 is ignored without a
            // toast, so the option arrays keep their previous values.
            try {
                JSONObject sonObject = JSON.parseObject(resultJson);
                int code = sonObject.getInteger("code");

                if (code != 0) {
                    return;
                }

                JSONObject para = sonObject.getJSONObject("para");
                Device currentDevice = DataManager.getInstance().getCurrentDevice();

                if (para != null) {
                    // Parameters from the device itself are cached under the BLE MAC, the key
                    // renderParams uses for DEVICE_MODEL_WIFI devices.
                    DataManager.getInstance().saveDeviceParams(currentDevice.getBleMac(), para.toString());
                    renderParams();
                }

            } catch (Exception e1) {
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());

            }
        } else if (requestCode == 2001) {
            // Reply to the device's settings read; loading is hidden first, so it goes away even
            // when the code is not 0 or the body fails to parse.
            hideLoading();
            try {
                Log.d(TAG, "SettingsFragment resultJon:" + resultJson);

                JSONObject sonObject = JSON.parseObject(resultJson);
                int code = sonObject.getInteger("code");

                if (code != 0) {
                    return;
                }

                JSONObject param = sonObject.getJSONObject("data");

                // Translates the device's field names into DeviceSettings fields, for example
                // "triger_min_interval" into detectionDelay and "onduty_time" into the operation
                // hours start. A key missing from data comes back from getInteger as null.
                DeviceSettings settings = new DeviceSettings();
                settings.setModeType(param.getInteger("mode"));
                settings.setCellular(param.getInteger("cellular"));
                settings.setCellularInterval(param.getInteger("cellular_interval"));
                settings.setCellularStartTime(param.getInteger("cellular_start_time"));
                settings.setDateFormat(param.getInteger("date_format"));
                settings.setTimeFormat(param.getInteger("time_format"));
                settings.setTimeZone(param.getString("time_zone"));
                settings.setDetectionDelay(param.getInteger("triger_min_interval"));
                settings.setFrameRate(param.getInteger("frame_rate"));
                settings.setInfoStrip(param.getInteger("date_stamp"));
                settings.setLanguage(param.getInteger("language"));
                settings.setLoopRecording(param.getInteger("sd_override"));
                settings.setMediaType(param.getInteger("photo_or_video"));
                settings.setModeInterval(param.getInteger("periodic_triger_interval"));
                settings.setOperationHoursEnd(param.getInteger("offduty_time"));
                settings.setOperationHoursStart(param.getInteger("onduty_time"));
                settings.setPassword(param.getInteger("password"));
                settings.setName(param.getString("camera_name"));
                settings.setPhotoBurst(param.getInteger("multi_shot"));
                settings.setPhotoQuality(param.getInteger("photo_quality"));
                settings.setPirSensitivity(param.getInteger("pir"));
                settings.setSideMotion(param.getInteger("auxiliary_pir"));
                settings.setVideoFormat(param.getInteger("video_type"));
                settings.setVideoLength(param.getInteger("video_length"));
                settings.setVideoNightLength(param.getInteger("video_length_night"));
                settings.setVideoQuality(param.getInteger("video_quality"));
                settings.setVideoSound(param.getInteger("video_sound"));


                Device currentDevice = DataManager.getInstance().getCurrentDevice();
                currentSettings = settings;
                // Cached under the BLE MAC, which is where deviceSwitch looks for
                // DEVICE_MODEL_WIFI settings, so the next switch to this device renders them
                // before the network answers.
                DataManager.getInstance().saveDeviceSettings(currentDevice.getBleMac(), settings);

                renderSettings();

            } catch (Exception e1) {
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());

            }
        } else if (requestCode == 306) {
            // Cloud update reply. Only 7201 counts as success, and an unparsable body leaves code
            // at 0. On success the loading indicator stays up until the re-read in syncSettings
            // answers.
            int code = 0;
            try {
                JSONObject sonObject = JSON.parseObject(resultJson);
                code = sonObject.getInteger("code");

            } catch (Exception e1) {
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());

            }

            if (code != 7201) {
                showShortToast(R.string.tips_update_device_settings_failed_g5a6r7p8r9o);
                hideLoading();
                return;
            }

            // Re-reads the settings so the screen shows what was stored rather than what was sent.
            syncSettings();
        } else if (requestCode == 2002) {
            try {
                // Update reply from the device itself. Success is code 0 here, and both failure
                // paths show the same toast and hide loading.
                JSONObject sonObject = JSON.parseObject(resultJson);
                int code = sonObject.getInteger("code");

                if (code != 0) {
                    showShortToast(R.string.tips_update_device_settings_failed_g5a6r7p8r9o);
                    hideLoading();
                    return;
                }

                syncSettings();
            } catch (Exception e1) {
                showShortToast(R.string.tips_update_device_settings_failed_g5a6r7p8r9o);
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
            }
        } else if (requestCode == 2016) {
            // Factory reset reply. 0 is success, and 2, 3 and 4 each show their own "cannot
            // operate now" toast. An unparsable body leaves result at -1, the system error.
            hideLoading();
            int result = -1;
            try {
                JSONObject sonObject = JSON.parseObject(resultJson);
                result = sonObject.getInteger("code");
            } catch (Exception e1) {
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
            }

            if (result == 0) {
                showShortToast(getString(R.string.factory_reset_success_g5a6r7p8r9o));
            } else if (result == 2) {
                showShortToast(getString(R.string.tips_recording_no_operate_g5a6r7p8r9o));
            } else if (result == 3) {
                showShortToast(getString(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o));
            } else if (result == 4) {
                showShortToast(getString(R.string.tips_formatting_no_operate_g5a6r7p8r9o));
            } else {
                showShortToast(getString(R.string.tips_system_error_g5a6r7p8r9o));
            }
        } else if (requestCode == 2017) {
            // Format start reply. Only code 0 starts polling, and showLoading keeps the indicator
            // up while the timer runs. Codes 2 to 4 each show their own toast, and anything else,
            // including a parse failure, shows the system error toast.
            hideLoading();
            int code = -1;
            try {
                JSONObject sonObject = JSON.parseObject(resultJson);
                code = sonObject.getInteger("code");
            } catch (Exception e1) {
                hideLoading();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
            }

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
        } else if (requestCode == 2018) {
            // Format result reply. A parse failure stops polling. A non-zero code leaves the timer
            // running, so the next tick asks again, until the counter in startTimer reaches 40.
            int code = -1;
            try {
                JSONObject sonObject = JSON.parseObject(resultJson);
                code = sonObject.getInteger("code");

            } catch (Exception e1) {
                hideLoading();
                stopTimer();
                Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
            }
            if (code == 0) {
                // Formatting empties the card, so the cached media list is replaced with an empty
                // one.
                DataManager.getInstance().saveMediaVos(new ArrayList<>());

                // Glide's clearDiskCache must not run on the main thread, so it gets its own
                // thread; the toast below does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();

                hideLoading();
                stopTimer();
                showShortToast(getString(R.string.format_sd_card_success_g5a6r7p8r9o));
            }
        }
    }

    /**
     * Chooses the read path by model and network: a DEVICE_MODEL_WIFI device with a null type,
     * reached on its 192.168.8 network and matching the connected device, is read directly; any
     * other model off that network is read from the cloud. In every other combination nothing is
     * requested.
     */
    private void syncSettings() {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (currentDevice == null) return;

        if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) && (ToolUtil.getIP(context).contains("192.168.8")) && (currentDevice.getType() == null)) {
            if (Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), currentDevice)) {
                // The parameter read (2021) is sent before the settings read (2001), but the
                // replies may arrive in either order, since each branch in onHttpResponse stands
                // alone.
                String url = "http://192.168.8.1:8080/cmd/getParaSetting";
                HttpRequest.get(null, url, 2021, this);

                url = "http://192.168.8.1:8080/cmd/getSetting";
                HttpRequest.get(null, url, 2001, this);
            }

        } else if (!(currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) && !(ToolUtil.getIP(context).contains("192.168.8"))){
            // The device id fills the path of the cloud request; its reply comes back as request
            // code 305.
            String url = String.format("https://cloud-service.example/api/device/settings/%1$s", currentDevice.getId());
            HttpRequest.get(null, url, 305, this);
        }
    }

    /**
     * Sends the three cellular fields in one request through the map overload; it reads
     * currentSettings without a null check.
     */
    private void updateCellular() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cellular", currentSettings.getCellular());
        params.put("cellularInterval", currentSettings.getCellularInterval());
        params.put("cellularStartTime", currentSettings.getCellularStartTime());
        updateSettings(params);
    }

    /**
     * Same connection rules as onClick: for a DEVICE_MODEL_WIFI device the phone must be on the
     * 192.168.8 network and connected to the selected device, while other models are sent with no
     * check. Loading is shown after the request is issued.
     */
    private void updateSettings(Map<String, Object> params) {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (currentDevice == null) return;

        if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) && !(ToolUtil.getIP(context).contains("192.168.8"))) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        } else if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI"))) {
            if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }
        }

        HttpRequest.updateSettings(params, this);
        showLoading();
    }

    /**
     * Single key and value form of the map overload above, with the same connection checks.
     */
    private void updateSettings(String key, Object value) {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (currentDevice == null) return;

        if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) && !(ToolUtil.getIP(context).contains("192.168.8"))) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        } else if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI"))) {
            if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }
        }
        HttpRequest.updateSettings(key, value, this);

        showLoading();
    }

    /**
     * Only a DEVICE_MODEL_WIFI device that passes both connection checks gets the reset command;
     * for other models neither branch sends anything. The reply arrives as 2016.
     */
    private void factoryReset() {
        String url;
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (currentDevice == null) return;

        if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) && !(ToolUtil.getIP(context).contains("192.168.8"))) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;

        } else if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI"))) {
            if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }

            url = "http://192.168.8.1:8080/cmd/resetFact";
            HttpRequest.post(null, url, 2016, this);

            showLoading();
        }
    }

    /**
     * Starts a format on a connected DEVICE_MODEL_WIFI device; its 2017 reply decides whether
     * polling begins. For other models nothing is sent.
     */
    private void formatSDCardStart() {
        String url;
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (currentDevice == null) return;

        if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) && !(ToolUtil.getIP(context).contains("192.168.8"))) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        } else if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI"))) {
            if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }

            url = "http://192.168.8.1:8080/cmd/format/start";
            HttpRequest.post(null, url, 2017, this);

            showLoading();
        }
    }

    /**
     * Called on every timer tick. It fails silently, with no toast, when the connected device does
     * not match, so polling simply continues until the counter limit.
     */
    private void formatSDCardResult() {
        String url;
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (currentDevice == null) return;

        if ((currentDevice.getModel().equals("DEVICE_MODEL_WIFI"))) {
            if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                return;
            }

            url = "http://192.168.8.1:8080/cmd/format/result";
            HttpRequest.post(null, url, 2018, this);
        }
    }

    /**
     * Ends polling after too many ticks. It is called from the timer's own thread, not through the
     * handler.
     */
    private void formatSDCardError() {
        stopTimer();
        hideLoading();
        showShortToast(getString(R.string.format_sd_card_error_g5a6r7p8r9o));
    }

    /**
     * The active polling timer, or null when none is running; startTimer and stopTimer keep that
     * invariant.
     */
    MyTimerTask myTimerTask;
    /**
     * Tick counter for the format poll; startTimer resets it to 0.
     */
    int num = 0;

    /**
     * Any running timer is stopped first, so at most one poll runs and the counter always starts
     * from 0.
     */
    private void startTimer() {
        if (myTimerTask != null) {
            stopTimer();
        }
        num = 0;

        myTimerTask = new MyTimerTask(500L, new TimerTask() {
            @Override
            public void run() {
                // The tick that reaches 40 stops the timer and shows the error, but it still posts
                // one more result query and increments the counter.
                if (num >= 40) {
                    formatSDCardError();
                }
                handler.sendEmptyMessage(HANDLER_FORMAT_SD_CARD_RESULT);
                num++;
            }
        });
        myTimerTask.start();
    }

    /**
     * Nulling the field lets startTimer and onDestroy tell that no timer is running.
     */
    private void stopTimer() {
        if (myTimerTask != null) {
            myTimerTask.stop();
            myTimerTask = null;
        }
    }

    /**
     * Turns each picker's returned extra into an update request, choosing the device's own key
     * names for DEVICE_MODEL_WIFI and cloud names otherwise. Cancelled results do nothing, and
     * data is assumed non-null for every code that reads an extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // only the lower 16 bits carry this fragment's request code
        requestCode &= 0xFFFF;
        if (resultCode == Activity.RESULT_OK) {

            Device currentDevice = DataManager.getInstance().getCurrentDevice();

            if (requestCode == REQUEST_TO_DEVICE_NAME) {
                // The name is sent to the device and also stored on the local Device record, so
                // the device list can show it before the device confirms.
                String name = data.getStringExtra("INTENT_KEY_DEVICE_NAME");
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("camera_name", name);

                    String oldName = currentDevice.getName();
                    // For DEVICE_MODEL_WIFI the new name replaces only the leading alphanumeric
                    // part before the first underscore, for example "CAM01_AB12" with "Deer"
                    // becomes "Deer_AB12". A name with no underscore stays unchanged.
                    String newName = oldName.replaceAll("^[a-z0-9A-Z]*_", name + "_");
                    currentDevice.setName(newName);
                } else {
                    updateSettings("name", name);

                    currentDevice.setName(name);
                }

                // The renamed device is saved, and then a "SYNC_DEVICE_LIST" event with value 2 is
                // posted so subscribers elsewhere can refresh their lists.
                DataManager.getInstance().saveCurrentDevice(currentDevice);

                EventBus.getDefault().post(Integer.valueOf(2), "SYNC_DEVICE_LIST");
            } else if (requestCode == REQUEST_TO_DEVICE_MODE) {
                // The interval defaults to 480 when the extra is missing, and it is added to the
                // request only when the mode is 1.
                int mode = data.getIntExtra("INTENT_KEY_MODE_TYPE", 0);
                int interval = data.getIntExtra("INTENT_KEY_MODE_INTERVAL", 480);

                Map<String, Object> params = new HashMap<String, Object>();
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    params.put("mode", mode);
                    if (mode == 1) {
                        params.put("periodic_triger_interval", interval);
                    }
                } else {
                    params.put("modeType", mode);
                    if(mode == 1) {
                        params.put("modeInterval", interval);
                    }
                }

                updateSettings(params);
            } else if (requestCode == REQUEST_TO_PHOTO_QUALITY) {
                int quality = data.getIntExtra("INTENT_KEY_PHOTO_QUALITY", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("photo_quality", quality);
                } else {
                    updateSettings("photoQuality", quality);
                }
            } else if (requestCode == REQUEST_TO_PHOTO_BURST) {
                int count = data.getIntExtra("INTENT_KEY_PHOTO_BURST", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("multi_shot", count);
                } else {
                    updateSettings("photoBurst", count);
                }
            } else if (requestCode == REQUEST_TO_VIDEO_QUALITY) {
                int quality = data.getIntExtra("INTENT_KEY_VIDEO_QUALITY", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("video_quality", quality);
                } else {
                    updateSettings("videoQuality", quality);
                }
            } else if (requestCode == REQUEST_TO_VIDEO_LENGTH) {
                int len = data.getIntExtra("INTENT_KEY_VIDEO_LENGTH", 30);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("video_length", len);
                } else {
                    updateSettings("videoLength", len);
                }
            } else if (requestCode == REQUEST_TO_VIDEO_NIGHT_LENGTH) {
                int len = data.getIntExtra("INTENT_KEY_VIDEO_LENGTH_NIGHT", 30);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("video_length_night", len);
                } else {
                    updateSettings("videoNightLength", len);
                }
            } else if (requestCode == REQUEST_TO_VIDEO_FORMAT) {
                int format = data.getIntExtra("INTENT_KEY_VIDEO_FORMAT", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("video_type", format);
                } else {
                    updateSettings("videoFormat", format);
                }
            } else if (requestCode == REQUEST_TO_FRAME_RATE) {
                int frameRate = data.getIntExtra("INTENT_KEY_FRAME_RATE", 25);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("frame_rate", frameRate);
                } else {
                    updateSettings("frameRate", frameRate);
                }
            } else if (requestCode == REQUEST_TO_DETECTION_DELAY) {
                int delay = data.getIntExtra("INTENT_KEY_DETECTION_DELAY", 30);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("triger_min_interval", delay);
                } else {
                    updateSettings("detectionDelay", delay);
                }
            } else if (requestCode == REQUEST_TO_PRI_SENSITIVITY) {
                int sensitivity = data.getIntExtra("INTENT_KEY_PRI_SENSITIVITY", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("pir", sensitivity);
                } else {
                    updateSettings("pirSensitivity", sensitivity);
                }
            } else if (requestCode == REQUEST_TO_OPERATION_HOURS) {
                int operationHoursStart = data.getIntExtra("INTENT_KEY_OPERATION_HOURS_START", 0);
                int operationHoursEnd = data.getIntExtra("INTENT_KEY_OPERATION_HOURS_END", 0);

                Map<String, Object> params = new HashMap<String, Object>();
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    params.put("onduty_time", operationHoursStart);
                    params.put("offduty_time", operationHoursEnd);
                } else {
                    params.put("operationHoursStart", operationHoursStart);
                    params.put("operationHoursEnd", operationHoursEnd);
                }
                updateSettings(params);
            } else if (requestCode == REQUEST_TO_FIRST_TRANSFER) {
                int transferTime = data.getIntExtra("INTENT_KEY_FIRST_TRANSFER", 480);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("firstTransferTime", transferTime);
                } else {
                    updateSettings("firstTransferTime", transferTime);
                }
            } else if (requestCode == REQUEST_TO_TRANSFER_FREQUENCY) {
                int transferFrequency = data.getIntExtra("INTENT_KEY_TRANSFER_FREQUENCY", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("transferFrequency", transferFrequency);
                } else {
                    updateSettings("transferFrequency", transferFrequency);
                }
            } else if (requestCode == REQUEST_TO_LANGUAGE) {
                // Example with mask 13 (bits 0, 2 and 3) and picker position 2: bit 0 is set (num
                // 1), bit 1 is clear (skipped 1), bits 2 and 3 are set (num 3), and the loop stops
                // at i = 4, so lang becomes 2 + 1 = 3.
                lang = data.getIntExtra("INTENT_KEY_LANGUAGE", 0);
                // map the position in the supported list back to the device language index
                int num = 0;
                int skipped = 0;
                int bit = 1;
                for (int i = 0;i < language.length; i++) {
                    if (num == (lang + 1)) {
                        break;
                    }
                    if (((languageParam&bit)>>i) == 1) {
                        num++;
                    } else {
                        skipped++;
                    }
                    bit = bit*2;
                }
                lang += skipped;

                // The local copy is updated before the request, so renderSettings shows the new
                // language even before the re-read arrives.
                currentSettings.setLanguage(lang);

                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("language", lang);
                } else {
                    updateSettings("language",lang);
                }
            } else if (requestCode == REQUEST_TO_DEVICE_PASSWORD) {
                // A missing extra sends -1, and renderSettings shows an empty password for -1.
                int password = data.getIntExtra("INTENT_KEY_DEVICE_PASSWORD", -1);
                updateSettings("password", password);
            } else if (requestCode == REQUEST_TO_DATE_FORMAT) {
                int dateFormat = data.getIntExtra("INTENT_KEY_DATE_FORMAT", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("date_format", dateFormat);
                } else {
                    updateSettings("dateFormat", dateFormat);
                }
            } else if (requestCode == REQUEST_TO_TIME_FORMAT) {
                int timeFormat = data.getIntExtra("INTENT_KEY_TIME_FORMAT", 0);
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("time_format", timeFormat);
                } else {
                    updateSettings("timeFormat", timeFormat);
                }
            } else if (requestCode == REQUEST_TO_TIME_ZONE) {
                String timeZone = data.getStringExtra("INTENT_KEY_TIME_ZONE");
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    updateSettings("time_zone", timeZone);
                } else {
                    updateSettings("timeZone", timeZone);
                }
            } else if (requestCode == REQUEST_TO_CELLULAR_INTERVAL) {
                int interval = data.getIntExtra("INTENT_KEY_CELLULAR_SYNC_INTERVAL", 0);
                updateSettings("cellularInterval", interval);
            } else if (requestCode == REQUEST_TO_CELLULAR_START_TIME) {
                int startTime = data.getIntExtra("INTENT_KEY_CELLULAR_SYNC_START_TIME", 0);
                updateSettings("cellularStartTime", startTime);
            } else if (requestCode == REQUEST_TO_FACTORY_RESET) {
                // Both confirmations return here only with RESULT_OK, so a cancelled confirmation
                // never sends the command.
                factoryReset();
            } else if (requestCode == REQUEST_TO_FORMAT_SD_CARD) {
                formatSDCardStart();
            } else if (requestCode == REQUEST_TO_THUMB_QUALITY) {
                int quality = data.getIntExtra("INTENT_KEY_THUMB_QUALITY", 0);
                updateSettings("thumbnailQuality", quality);
            }

            // Loading is shown for every OK result, in addition to any shown by the request
            // helpers, and it is hidden again by the replies in onHttpResponse.
            showLoading();
        }
    }



    /**
     * Handles a change of the selected device. While the fragment is visible it renders the cached
     * settings at once and then re-reads them; the layout below is adjusted whether or not the
     * fragment is visible.
     */
    @Subscriber(tag="DEVICE_SWITCH")
    public void deviceSwitch(Long data) {

        if (isVisible()) {
            Device currentDevice = DataManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                DeviceSettings settings = null;
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    // DEVICE_MODEL_WIFI settings are cached under the BLE MAC and other models
                    // under the product code, matching the keys the reply handlers save under.
                    // Only the DEVICE_MODEL_WIFI path redraws parameters here; other models get
                    // them from the cloud reply.
                    settings = DataManager.getInstance().getDeviceSettings(currentDevice.getBleMac());
                    renderParams();
                } else {
                    settings = DataManager.getInstance().getDeviceSettings(currentDevice.getProductCode());
                }

                // With no cached copy, the previous device's settings stay in currentSettings
                // until syncSettings brings new ones.
                if (settings != null) {
                    currentSettings = settings;
                }
                renderSettings();
                syncSettings();
            }
        }

        // With no device, settings are cleared so every field shows "-". DEVICE_MODEL_WIFI devices
        // hide the cellular and thumbnail rows and show reset and format, and other models get the
        // opposite set.
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (currentDevice == null) {
            currentSettings = null;
            renderSettings();

        } else if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            llCellular.setVisibility(View.GONE);
            llCellularSync.setVisibility(View.GONE);
            llCellularDetails.setVisibility(View.GONE);
            llCellularInterval.setVisibility(View.GONE);
            llCellularStartTime.setVisibility(View.GONE);
            llNoSyncLegend.setVisibility(View.GONE);
            llFormatSDCard.setVisibility(View.VISIBLE);
            llFactoryReset.setVisibility(View.VISIBLE);
            llThumbQuality.setVisibility(View.GONE);
        } else {
            llCellular.setVisibility(View.VISIBLE);
            llCellularSync.setVisibility(View.VISIBLE);
            llCellularDetails.setVisibility(View.VISIBLE);
            llCellularInterval.setVisibility(View.VISIBLE);
            llCellularStartTime.setVisibility(View.VISIBLE);
            llNoSyncLegend.setVisibility(View.VISIBLE);
            llFormatSDCard.setVisibility(View.GONE);
            llFactoryReset.setVisibility(View.GONE);
            llThumbQuality.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Every text field is first reset to "-", so a field the new settings lack never keeps a stale
     * value. With null settings the method stops there.
     */
    private void renderSettings() {
        tvDeviceName.setText("-");
        tvDevicePassword.setText("-");
        tvDeviceMode.setText("-");
        tvLanguage.setText("-");
        tvThumbQuality.setText("-");
        tvPhotoQuality.setText("-");
        tvPhotoBurst.setText("-");
        tvVideoQuality.setText("-");
        tvVideoLength.setText("-");
        tvVideoNightLength.setText("-");
        tvVideoFormat.setText("-");
        tvFrameRate.setText("-");
        tvDetectionDelay.setText("-");
        tvPIRSensitivity.setText("-");
        tvOperationHours.setText("-");
        tvFirstTransfer.setText("-");
        tvTransferFrequency.setText("-");
        tvDateFormat.setText("-");
        tvTimeFormat.setText("-");
        tvTimeZone.setText("-");
        tvCellularInterval.setText("-");
        tvCellularStartTime.setText("-");

        if (currentSettings == null) return;

        // waitToSync holds a JSON DeviceSettings. Each of its non-null fields is copied into
        // currentSettings and makes that field's marker icon visible; an empty or blank string
        // means no overlay.
        DeviceSettings waitToSync = null;
        if (currentSettings.getWaitToSync() != null && !currentSettings.getWaitToSync().trim().equals("")) {
            waitToSync = JSON.parseObject(currentSettings.getWaitToSync(), DeviceSettings.class);
        }

        if (waitToSync != null && waitToSync.getName() != null) {
            currentSettings.setName(waitToSync.getName());
            ivDeviceName.setVisibility(View.VISIBLE);
        } else {
            ivDeviceName.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getName() != null) {
            tvDeviceName.setText(currentSettings.getName());
        } else {
            tvDeviceName.setText(R.string.device_name_4gtc_g5a6r7p8r9o);
        }

        if (waitToSync != null && waitToSync.getPassword() != null) {
            currentSettings.setPassword(waitToSync.getPassword());
            ivDevicePassword.setVisibility(View.VISIBLE);
        } else {
            ivDevicePassword.setVisibility(View.INVISIBLE);
        }
        // The password itself is never shown; any value other than null or -1 is displayed as four
        // asterisks.
        if (currentSettings.getPassword() != null && currentSettings.getPassword()!= -1) {
            tvDevicePassword.setText("****");
        } else {
            tvDevicePassword.setText("");
        }

        if (waitToSync != null && waitToSync.getModeType() != null) {
            currentSettings.setModeType(waitToSync.getModeType());
            ivDeviceMode.setVisibility(View.VISIBLE);
        } else {
            ivDeviceMode.setVisibility(View.INVISIBLE);
        }

        // Any non-zero mode type is shown as time-lapse with its interval; 0 or null is shown as
        // motion detection.
        if (currentSettings != null && currentSettings.getModeType() != null && currentSettings.getModeType() != 0) {
            String smartTime = TimeUtil.getSmartHourMinuteSecond(currentSettings.getModeInterval());
            tvDeviceMode.setText(getString(R.string.label_mode_time_lapse_g5a6r7p8r9o) + "(" + smartTime + ")");
        } else {
            tvDeviceMode.setText(R.string.label_mode_motion_detection_g5a6r7p8r9o);
        }

        if (waitToSync != null && waitToSync.getLanguage() != null) {
            currentSettings.setLanguage(waitToSync.getLanguage());
            ivLanguage.setVisibility(View.VISIBLE);
        } else {
            ivLanguage.setVisibility(View.INVISIBLE);
        }
        // The range check keeps an index reported by the device from overrunning language.
        if (currentSettings.getLanguage() != null && currentSettings.getLanguage() < language.length && currentSettings.getLanguage() >= 0) {
            tvLanguage.setText(getLanguageLabel(context, language[currentSettings.getLanguage()]));
        }

        if (waitToSync != null && waitToSync.getThumbnailQuality() != null) {
            currentSettings.setThumbnailQuality(waitToSync.getThumbnailQuality());
            ivThumbQuality.setVisibility(View.VISIBLE);
        } else {
            ivThumbQuality.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getThumbnailQuality() != null) {
            tvThumbQuality.setText(getThumbQualityLabel(currentSettings.getThumbnailQuality()));
        }

        if (waitToSync != null && waitToSync.getPhotoQuality() != null) {
            currentSettings.setPhotoQuality(waitToSync.getPhotoQuality());
            ivPhotoQuality.setVisibility(View.VISIBLE);
        } else {
            ivPhotoQuality.setVisibility(View.INVISIBLE);
        }

        if (currentSettings.getPhotoQuality() != null) {
            String label = getPhotoQualityLabel(currentSettings.getPhotoQuality());
            // Short "M" labels are shown with a trailing "P", so code 13 is displayed as "16MP".
            if (label.endsWith("M")) {
                label = label + "P";
            }

            tvPhotoQuality.setText(label);
        }

        if (waitToSync != null && waitToSync.getPhotoBurst() != null) {
            currentSettings.setPhotoBurst(waitToSync.getPhotoBurst());
            ivPhotoBurst.setVisibility(View.VISIBLE);
        } else {
            ivPhotoBurst.setVisibility(View.INVISIBLE);
        }
        // The bound check uses the current photoBurst array, which renderParams may have resized
        // from the device's burst count.
        if (currentSettings.getPhotoBurst() != null && photoBurst.length > currentSettings.getPhotoBurst()) {
            tvPhotoBurst.setText(photoBurst[currentSettings.getPhotoBurst()]);
        }

        if (waitToSync != null && waitToSync.getVideoQuality() != null) {
            currentSettings.setVideoQuality(waitToSync.getVideoQuality());
            ivVideoQuality.setVisibility(View.VISIBLE);
        } else {
            ivVideoQuality.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getVideoQuality() != null) {
            int quality = currentSettings.getVideoQuality();
            tvVideoQuality.setText(getVideoQualityLabel(quality));
        }

        if (waitToSync != null && waitToSync.getVideoLength() != null) {
            currentSettings.setVideoLength(waitToSync.getVideoLength());
            ivVideoLength.setVisibility(View.VISIBLE);
        } else {
            ivVideoLength.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getVideoLength() != null) {
            tvVideoLength.setText(getVideoLenLabel(context, currentSettings.getVideoLength()));
        }

        if (waitToSync != null && waitToSync.getVideoNightLength() != null) {
            currentSettings.setVideoNightLength(waitToSync.getVideoNightLength());
            ivVideoNightLength.setVisibility(View.VISIBLE);
        } else {
            ivVideoNightLength.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getVideoNightLength() != null) {
            tvVideoNightLength.setText(getVideoLenLabel(context, currentSettings.getVideoNightLength()));
        }

        if (waitToSync != null && waitToSync.getVideoFormat() != null) {
            currentSettings.setVideoFormat(waitToSync.getVideoFormat());
            ivVideoFormat.setVisibility(View.VISIBLE);
        } else {
            ivVideoFormat.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getVideoFormat() != null && videoFormat.length > currentSettings.getVideoFormat()) {
            tvVideoFormat.setText(videoFormat[currentSettings.getVideoFormat()]);
        }

        if (waitToSync != null && waitToSync.getFrameRate() != null) {
            currentSettings.setFrameRate(waitToSync.getFrameRate());
            ivFrameRate.setVisibility(View.VISIBLE);
        } else {
            ivFrameRate.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getFrameRate() != null) {
            tvFrameRate.setText(getFrameRateLabel(currentSettings.getFrameRate()));
        }

        if (waitToSync != null && waitToSync.getDetectionDelay() != null) {
            currentSettings.setDetectionDelay(waitToSync.getDetectionDelay());
            ivDetectionDelay.setVisibility(View.VISIBLE);
        } else {
            ivDetectionDelay.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getDetectionDelay() != null) {
            tvDetectionDelay.setText(getDetectionDelayLabel(context, currentSettings.getDetectionDelay()));
        }

        if (waitToSync != null && waitToSync.getPirSensitivity() != null) {
            currentSettings.setPirSensitivity(waitToSync.getPirSensitivity());
            ivPIRSensitivity.setVisibility(View.VISIBLE);
        } else {
            ivPIRSensitivity.setVisibility(View.INVISIBLE);
        }
        // Checked against the three-entry pirSensitivity array even though the label comes from
        // getPirSensitivityLable.
        if (currentSettings.getPirSensitivity() != null && pirSensitivity.length > currentSettings.getPirSensitivity()) {
            tvPIRSensitivity.setText(getPirSensitivityLable(context, currentSettings.getPirSensitivity()));
        }

        if (waitToSync != null && waitToSync.getOperationHoursStart() != null && waitToSync.getOperationHoursEnd() != null) {
            currentSettings.setOperationHoursStart(waitToSync.getOperationHoursStart());
            currentSettings.setOperationHoursEnd(waitToSync.getOperationHoursEnd());
            ivOperationHours.setVisibility(View.VISIBLE);
        } else {
            ivOperationHours.setVisibility(View.INVISIBLE);
        }
        // A window is shown only when both ends exist, are not both 0 and differ from each other;
        // for example 0 to 0 or 480 to 480 both read as anytime.
        if (currentSettings.getOperationHoursStart() != null && currentSettings.getOperationHoursEnd() != null && (currentSettings.getOperationHoursStart() != 0 || currentSettings.getOperationHoursEnd() != 0) && !currentSettings.getOperationHoursStart().equals(currentSettings.getOperationHoursEnd())) {
            tvOperationHours.setText(TimeUtil.formatHourMinute(currentSettings.getOperationHoursStart()) + "-" + TimeUtil.formatHourMinute(currentSettings.getOperationHoursEnd()));
        } else {
            tvOperationHours.setText(R.string.value_anytime_g5a6r7p8r9o);
        }

        if (waitToSync != null && waitToSync.getDateFormat() != null) {
            currentSettings.setDateFormat(waitToSync.getDateFormat());
            ivDateFormat.setVisibility(View.VISIBLE);
        } else {
            ivDateFormat.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getDateFormat() != null && dateFormat.length > currentSettings.getDateFormat()) {
            tvDateFormat.setText(getDateFormatLabel(context, currentSettings.getDateFormat()));
        }

        if (waitToSync != null && waitToSync.getTimeFormat() != null) {
            currentSettings.setTimeFormat(waitToSync.getTimeFormat());
            ivTimeFormat.setVisibility(View.VISIBLE);
        } else {
            ivTimeFormat.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getTimeFormat() != null) {
            tvTimeFormat.setText(getTimeFormatLabel(currentSettings.getTimeFormat()));
        }

        if (waitToSync != null && waitToSync.getTimeZone() != null) {
            currentSettings.setTimeZone(waitToSync.getTimeZone());
            ivTimeZone.setVisibility(View.VISIBLE);
        } else {
            ivTimeZone.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getTimeZone() != null) {
            // Unknown zone names still produce text, through the US Eastern fallback in
            // getTimeZoneStringId.
            tvTimeZone.setText(context.getString(getTimeZoneStringId(currentSettings.getTimeZone())));
        }

        if (waitToSync != null && waitToSync.getFirstTransferTime() != null) {
            currentSettings.setFirstTransferTime(waitToSync.getFirstTransferTime());
            ivFirstTransfer.setVisibility(View.VISIBLE);
        } else {
            ivFirstTransfer.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getFirstTransferTime() != null) {
            tvFirstTransfer.setText(TimeUtil.getSmartHourMinute(currentSettings.getFirstTransferTime()));
        }

        if (waitToSync != null && waitToSync.getTransferFrequency() != null) {
            currentSettings.setTransferFrequency(waitToSync.getTransferFrequency());
            ivTransferFrequency.setVisibility(View.VISIBLE);
        } else {
            ivTransferFrequency.setVisibility(View.INVISIBLE);
        }
        // 0 or null means transfer on each detection. 1 uses the singular format string, and any
        // other count fills the plural one, for example 6.
        if (currentSettings.getTransferFrequency() != null && currentSettings.getTransferFrequency() != 0) {
            if (currentSettings.getTransferFrequency() == 1) {
                tvTransferFrequency.setText(String.format(getString(R.string.value_time_a_day_g5a6r7p8r9o), String.valueOf(currentSettings.getTransferFrequency())));
            } else {
                tvTransferFrequency.setText(String.format(getString(R.string.value_times_a_day_g5a6r7p8r9o), String.valueOf(currentSettings.getTransferFrequency())));
            }
        } else {
            tvTransferFrequency.setText(getString(R.string.value_each_detection_g5a6r7p8r9o));
        }

        if (waitToSync != null && waitToSync.getCellularInterval() != null) {
            currentSettings.setCellularInterval(waitToSync.getCellularInterval());
            ivCellularInterval.setVisibility(View.VISIBLE);
        } else {
            ivCellularInterval.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getCellularInterval() != null) {
            tvCellularInterval.setText(TimeUtil.getSmartHourMinute(currentSettings.getCellularInterval()));
        }

        if (waitToSync != null && waitToSync.getCellularStartTime() != null) {
            currentSettings.setCellularStartTime(waitToSync.getCellularStartTime());
            ivCellularStartTime.setVisibility(View.VISIBLE);
        } else {
            ivCellularStartTime.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getCellularStartTime() != null) {
            tvCellularStartTime.setText(TimeUtil.formatHourMinute(currentSettings.getCellularStartTime()));
        }

        if (waitToSync != null && waitToSync.getVideoSound() != null) {
            currentSettings.setVideoSound(waitToSync.getVideoSound());
            ivVideoSound.setVisibility(View.VISIBLE);
        } else {
            ivVideoSound.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getVideoSound() != null) {
            // setChecked fires onCheckedChanged, which finds the value equal to currentSettings
            // and sends nothing.
            cbVideoSound.setChecked((currentSettings.getVideoSound() == 1));
        }

        if (waitToSync != null && waitToSync.getSideMotion() != null) {
            currentSettings.setSideMotion(waitToSync.getSideMotion());
            ivSideMotion.setVisibility(View.VISIBLE);
        } else {
            ivSideMotion.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getSideMotion() != null) {
            cbSideMotion.setChecked((currentSettings.getSideMotion() == 1));
        }

        if (waitToSync != null && waitToSync.getLoopRecording() != null) {
            currentSettings.setLoopRecording(waitToSync.getLoopRecording());
            ivLoopRecording.setVisibility(View.VISIBLE);
        } else {
            ivLoopRecording.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getLoopRecording() != null) {
            cbLoopRecording.setChecked((currentSettings.getLoopRecording() == 1));
        }

        if (waitToSync != null && waitToSync.getInfoStrip() != null) {
            currentSettings.setInfoStrip(waitToSync.getInfoStrip());
            ivInfoStrip.setVisibility(View.VISIBLE);
        } else {
            ivInfoStrip.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getInfoStrip() != null) {
            cbInfoStrip.setChecked((currentSettings.getInfoStrip() == 1));
        }

        //cellular
        if (waitToSync != null && waitToSync.getCellular() != null) {
            currentSettings.setCellular(waitToSync.getCellular());
            ivCellular.setVisibility(View.VISIBLE);
        } else {
            ivCellular.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getCellular() != null) {
            cbCellular.setChecked((currentSettings.getCellular() == 1));
        }

        // The sync mode rows apply only to other models with cellular known. Cellular 1 shows the
        // sync choice, and then cloudSync 0 shows the schedule details with scheduled checked,
        // while any other value hides them with instant checked.
        if (currentSettings.getCellular() != null && !DataManager.getInstance().getCurrentDevice().getModel().equals("DEVICE_MODEL_WIFI")) {
            if ((currentSettings.getCellular() == 1)) {
                llCellularSync.setVisibility(View.VISIBLE);

                if (waitToSync != null && waitToSync.getCloudSync() != null) {
                    currentSettings.setCloudSync(waitToSync.getCloudSync());
                    ivCellularSync.setVisibility(View.VISIBLE);
                } else {
                    ivCellularSync.setVisibility(View.INVISIBLE);
                }
                if (currentSettings.getCloudSync() != null) {
                    if ((currentSettings.getCloudSync() == 0)) {
                        llCellularDetails.setVisibility(View.VISIBLE);
                        rbScheduled.setChecked(true);
                        rbInstant.setChecked(false);
                    } else {
                        llCellularDetails.setVisibility(View.GONE);
                        rbScheduled.setChecked(false);
                        rbInstant.setChecked(true);
                    }
                }

            } else {
                llCellularSync.setVisibility(View.GONE);
                llCellularDetails.setVisibility(View.GONE);
            }
        }

        if (waitToSync != null && waitToSync.getMediaType() != null) {
            currentSettings.setMediaType(waitToSync.getMediaType());
            ivMediaType.setVisibility(View.VISIBLE);
        } else {
            ivMediaType.setVisibility(View.INVISIBLE);
        }
        if (currentSettings.getMediaType() != null) {

            // 0 means photo only and 1 video only; any other value shows both groups with the
            // combined radio checked.
            if (currentSettings.getMediaType() == 0) {
                llPhotoParam.setVisibility(View.VISIBLE);
                llVideoParam.setVisibility(View.GONE);
                rbPhoto.setChecked(true);
                rbVideo.setChecked(false);
                rbBoth.setChecked(false);
            } else if (currentSettings.getMediaType() == 1) {
                llPhotoParam.setVisibility(View.GONE);
                llVideoParam.setVisibility(View.VISIBLE);
                rbPhoto.setChecked(false);
                rbVideo.setChecked(true);
                rbBoth.setChecked(false);
            } else {
                llPhotoParam.setVisibility(View.VISIBLE);
                llVideoParam.setVisibility(View.VISIBLE);
                rbPhoto.setChecked(false);
                rbVideo.setChecked(false);
                rbBoth.setChecked(true);
            }
        }

    }

    /**
     * Reads the cached parameter JSON for the current device and rebuilds the static option lists
     * and row visibility from it. It returns without changes when nothing is cached.
     */
    private void renderParams() {
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        String paramJson = null;
        if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            paramJson = DataManager.getInstance().getDeviceParams(currentDevice.getBleMac());
        } else {
            paramJson = DataManager.getInstance().getDeviceParams(currentDevice.getProductCode());
        }

        if (paramJson == null) {
            return;
        }

        int thumbnailQuality = 0;
        int photoQuality = 0;
        int videoQuality = 0;
        int photoBurst = 0;
        int micScope = 0;
        int sidePirScope = 0;
        JSONArray videoLenList = null;
        JSONArray videoNightLenList = null;
        JSONArray pirDelayList = null;
        JSONArray timezoneList = null;
        try {
            JSONObject params = JSON.parseObject(paramJson);

            // getIntValue yields 0 for an absent key, so a missing mask leaves that option list
            // empty and a missing "name_len" sets nameLen to 0.
            thumbnailQuality = params.getIntValue("thumbnail_quality");
            photoQuality = params.getIntValue("photo_quality");
            micScope = params.getIntValue("mic");
            videoQuality = params.getIntValue("video_quality");
            photoBurst = params.getIntValue("photo_burst");
            sidePirScope = params.getIntValue("side_pir");
            videoMaxLen = params.getIntValue("video_len");
            // These static fields are assigned before the arrays below are read, so if a later
            // step throws, they keep their new values while the rest of the method is skipped.
            nameLen = params.getIntValue("name_len");

            languageParam = params.getIntValue("lang");

            videoLenList = params.getJSONArray("video_len_list");
            videoNightLenList = params.getJSONArray("night_video_len_list");
            pirDelayList = params.getJSONArray("pir_delay_list");
            timezoneList = params.getJSONArray("time_zone");

            // Some replies name the zone list "timezone" instead of "time_zone"; if both are
            // absent, timeZoneArr keeps its previous contents.
            if (timezoneList == null) {
                timezoneList = params.getJSONArray("timezone");
            }

            // A missing "video_len_list" or "pir_delay_list" throws here or at detectionDelayArr,
            // and the catch returns before any mask is decoded.
            videoLenArr =  videoLenList.toArray(new Integer[videoLenList.size()]);

            if (videoNightLenList != null) {
                videoLenNightArr =  videoNightLenList.toArray(new Integer[videoNightLenList.size()]);
            } else {
                videoLenNightArr = new Integer[0];
            }

            // With no night lengths, the night row is hidden and the title drops its daytime
            // qualifier.
            if (videoLenNightArr.length <= 0) {
                llVideoNightLength.setVisibility(View.GONE);

                tvTitleVideoLength.setText(getString(R.string.video_length));
            } else {
                tvTitleVideoLength.setText(lableVideoLenDaytime);
                llVideoNightLength.setVisibility(View.VISIBLE);
            }
            detectionDelayArr =  pirDelayList.toArray(new Integer[pirDelayList.size()]);

            if (timezoneList != null) {
                timeZoneArr = timezoneList.toArray(new String[timezoneList.size()]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Each set bit i of the mask adds the label for code i, in ascending order; for example
        // thumbnail mask 10 (bits 1 and 3) gives "640x360" and "1280x720".
        List<String> thumbQualityList = new ArrayList<>();
        int thumbBit = 1;
        // 22 bits cover the highest photo quality code, 21; higher bits in any mask are ignored.
        for (int i = 0;i < 22; i++) {
            if (((thumbnailQuality&thumbBit)>>i) == 1) {
                thumbQualityList.add(getThumbQualityLabel(i));
            }
            thumbBit = thumbBit * 2;
        }
        thumbQuality = thumbQualityList.toArray(new String[thumbQualityList.size()]);

        List<String> photoQualityList = new ArrayList<>();
        int photoBit = 1;
        for (int i = 0;i < 22; i++) {
            if (((photoQuality&photoBit)>>i) == 1) {
                photoQualityList.add(getPhotoQualityLabel(i));
            }
            photoBit = photoBit * 2;
        }
        // The class name is needed because local variables named photoQuality, videoQuality and
        // photoBurst hide the static arrays inside this method.
        SettingsFragment.photoQuality = photoQualityList.toArray(new String[photoQualityList.size()]);

        List<String> videoQualityList = new ArrayList<>();
        int videoBit = 1;
        for (int i = 0;i < 22; i++) {
            if (((videoQuality&videoBit)>>i) == 1) {
                videoQualityList.add(getVideoQualityLabel(i));
            }
            videoBit = videoBit * 2;
        }
        SettingsFragment.videoQuality = videoQualityList.toArray(new String[videoQualityList.size()]);

        List<String> languageList = new ArrayList<>();
        int languageBit = 1;
        // Nine bits, one per entry in language, so supportedLanguages keeps the same order as
        // language, and the language picker positions depend on that order.
        for (int i = 0;i < 9; i++) {
            if (((languageParam&languageBit)>>i) == 1) {
                languageList.add(language[i]);
            }
            languageBit = languageBit * 2;
        }
        SettingsFragment.supportedLanguages = languageList.toArray(new String[languageList.size()]);

        // A burst count N yields "1P" through "NP"; a count of 0 leaves an empty array, and
        // renderSettings then leaves the burst field as "-".
        SettingsFragment.photoBurst = new String[photoBurst];
        for (int i = 0; i < photoBurst; i++) {
            SettingsFragment.photoBurst[i] = (i+1) + "P";
        }

        // The device's flags both store the capability statically and show or hide its row.
        sidePir = (sidePirScope == 1);
        if (sidePir) {
            llSideMotion.setVisibility(View.VISIBLE);
        } else {
            llSideMotion.setVisibility(View.GONE);
        }

        mic = (micScope == 1);
        if (mic) {
            llVideoSound.setVisibility(View.VISIBLE);
        } else {
            llVideoSound.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

}
