/*
 * Lets the user choose motion mode (0) or time-lapse mode (1) and, for time lapse, an interval in
 * seconds set on a three-column hour/minute/second picker; both values go back as an activity
 * result. initData splits the incoming interval into picker positions and builds the picker. Each
 * wheel change posts a message to mHandler, which joins the columns back into seconds and
 * refreshes the label. modeType and modeInterval are shared by the click handlers, mHandler and
 * onForwardClick. onForwardClick refuses a time-lapse result whose interval is zero.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.teltenex.gardepro.R;

import java.util.ArrayList;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.TimeUtil;
import zuo.biao.library.util.ToolUtil;

public class SettingDeviceModeActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "SettingDeviceModeActivity";

    // views
    private RadioButton rbMotion;
    private RadioButton rbTimeLapse;
    private LinearLayout llInterval;
    private TextView tvModeInterval;
    private OptionsPickerView pvMode;

    public static final String INTENT_KEY_MODE_TYPE = "INTENT_KEY_MODE_TYPE";
    public static final String INTENT_KEY_MODE_INTERVAL = "INTENT_KEY_MODE_INTERVAL";

    // 0 = motion, 1 = time lapse
    private int modeType;
    /**
     * The interval in seconds, 30 when the extra is absent; mHandler keeps it in step with the
     * picker wheels.
     */
    private int modeInterval;

    /**
     * The message code that mHandler matches when the picker reports a wheel change.
     */
    private static final int MSG_SELECTED_MODE = 1;

    public static Intent createIntent(Context context,Integer mode_type,Integer mode_interval) {
        return new Intent(context, SettingDeviceModeActivity.class)
                .putExtra(INTENT_KEY_MODE_TYPE,mode_type)
                .putExtra(INTENT_KEY_MODE_INTERVAL,mode_interval);
    }

    // <editor-fold desc="LifeCycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_device_mode_activity);

        intent = getIntent();
        modeType = intent.getIntExtra(INTENT_KEY_MODE_TYPE,0);
        // A missing type defaults to motion and a missing interval to 30 seconds.
        modeInterval = intent.getIntExtra(INTENT_KEY_MODE_INTERVAL,30);

        // initView must run first: initData writes to the found views and builds pvMode, and the
        // click listeners in initEvent use pvMode.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {                //必须调用
        rbMotion = findView(R.id.rb_motion);
        rbTimeLapse = findView(R.id.rb_time_lapse);
        llInterval = findView(R.id.ll_mode_interval);
        tvModeInterval = findView(R.id.tv_model_interval);
    }

    @Override
    public void initData() {                //必须调用
        int hour,minute,second,hourPos, minutePos,secondPos;
        //初始化时间选择器
        ArrayList<String> hourList = new ArrayList<>();
        // The lists hold 24 hour entries and 60 entries each for minutes and seconds, so a list
        // index equals its numeric value and a value can be used directly as a picker position.
        for (int i = 0;i < 24;i ++) {
            hourList.add(TimeUtil.formatHMS(i));
        }
        ArrayList<String> minuteList = new ArrayList<>();
        for (int i = 0;i < 60;i ++){
            minuteList.add(TimeUtil.formatHMS(i));
        }
        ArrayList<String> secondList = new ArrayList<>();
        for (int i = 0; i < 60;i ++) {
            secondList.add(TimeUtil.formatHMS(i));
        }

        // Splits the interval into columns; the casts truncate. Example: 3725 gives hour 1, second
        // 3725 % 60 = 5, minute (3725 - 3600) / 60 = 2, so the wheels start at 01, 02, 05.
        // Positions stay inside the lists only for intervals under 24 hours.
        hour = (int) (modeInterval*1.0f/3600);
        second = modeInterval%60;
        minute = (int) ((modeInterval - hour*3600)*1.0f/60);
        tvModeInterval.setText(TimeUtil.getSmartHourMinuteSecond(modeInterval));
        hourPos = hour;
        minutePos = minute;
        secondPos = second;
        // The picker is built here, before any click can reach pvMode.show.
        initTimePicker(hourList,minuteList, secondList,hourPos,minutePos,secondPos);
        // Only 0 counts as motion; any other type is shown as time lapse, and the interval row is
        // visible only then.
        if (modeType == 0) {
            rbMotion.setChecked(true);
            rbTimeLapse.setChecked(false);
            llInterval.setVisibility(View.GONE);
        }else {
            rbMotion.setChecked(false);
            rbTimeLapse.setChecked(true);
            llInterval.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {                //必须调用
        rbMotion.setOnClickListener(this);
        rbTimeLapse.setOnClickListener(this);;
        llInterval.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    // </editor-fold>


    // <editor-fold desc="Clicks">
    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)){
            return;
        }
        switch (v.getId()) {
            // Choosing motion hides the interval row but leaves modeInterval unchanged, and it is
            // still sent back with the result.
            case R.id.rb_motion:
                llInterval.setVisibility(View.GONE);
                modeType = 0;
                break;
            // Choosing time lapse reveals the interval row and opens the picker straight away so
            // an interval can be set.
            case R.id.rb_time_lapse:
                llInterval.setVisibility(View.VISIBLE);
                modeType = 1;
                pvMode.show(v);
                break;
            case R.id.ll_mode_interval:
                pvMode.show(v);

        }
    }
    // </editor-fold>


    // <editor-fold desc="Logics">
    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);

        // The result intent is created first; when the check below fails, a toast is shown and the
        // method returns, so the screen stays open and no result is set.
        intent = new Intent();
        // A zero interval is rejected only in time-lapse mode; in motion mode any held interval is
        // returned.
        if (modeType == 1 && modeInterval == 0) {
            showShortToast(R.string.tips_mode_zero_g5a6r7p8r9o);
            return;
        }
        intent.putExtra(INTENT_KEY_MODE_TYPE, modeType);
        intent.putExtra(INTENT_KEY_MODE_INTERVAL,modeInterval);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The Handler is created with the activity on its main thread and handles messages there, so
     * it can update tvModeInterval.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_SELECTED_MODE :
                    int hour = msg.getData().getInt("VALUE_HOUR",0);
                    int minute = msg.getData().getInt("VALUE_MINUTE",0);
                    int second = msg.getData().getInt("VALUE_SECOND",0);
                    // Joins the wheel positions back into seconds. Example: hour 1, minute 2,
                    // second 5 gives 3600 + 120 + 5 = 3725.
                    modeInterval = hour*3600 + minute*60 + second;
                    tvModeInterval.setText(TimeUtil.getSmartHourMinuteSecond(modeInterval));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * The confirm callback is empty; modeInterval follows the wheels only through the change
     * listener, which reports every scroll.
     */
    private void initTimePicker(ArrayList<String> hourList,
                                ArrayList<String> minuteList, ArrayList<String> secondList, int hourPos, int minutePos, int secondPos) {
        //条件选择器
        pvMode = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
            }

        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // The three positions travel in a Bundle through mHandler instead of being
                        // applied here.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("VALUE_HOUR", options1);
                        bundle.putInt("VALUE_MINUTE", options2);
                        bundle.putInt("VALUE_SECOND",options3);

                        msg.what = MSG_SELECTED_MODE;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }).build();

        // The starting positions are the h/m/s values from initData, used as indexes because list
        // index equals value.
        pvMode.setSelectOptions(hourPos,minutePos,secondPos);
        pvMode.setNPicker(hourList, minuteList, secondList);

    }
    // </editor-fold>
}
