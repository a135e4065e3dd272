/*
 * Lets the user edit a daily start and end time, each held as minutes since midnight, and returns
 * both to the caller. onCreate reads the two extras (0 when absent), then calls initView, initData
 * and initEvent in that order, because initData writes into the TextViews that initView finds and
 * builds the pickers that onClick later shows. Each picker's change listener posts the chosen hour
 * and minute to mHandler, which rewrites startTime or endTime and its label. onForwardClick
 * returns the current pair with RESULT_OK; start and end are never compared, so an end earlier
 * than the start comes back as it is.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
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

public class SettingOperationHoursActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingOperationHours";

    //启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public static final String INTENT_KEY_OPERATION_HOURS_START = "INTENT_KEY_OPERATION_HOURS_START";
    public static final String INTENT_KEY_OPERATION_HOURS_END = "INTENT_KEY_OPERATION_HOURS_END";

    /**create an intent to start current Activity.
     * @param context
     * @return
     */
    public static Intent createIntent(Context context, Integer startTime, Integer endTime) {
        return new Intent(context, SettingOperationHoursActivity.class).putExtra(INTENT_KEY_OPERATION_HOURS_START, startTime)
                .putExtra(INTENT_KEY_OPERATION_HOURS_END, endTime);
    }

    //启动方法>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private int startTime;
    /**
     * Both times are minutes since midnight, for example 510 is hour 8, minute 30; mHandler
     * updates them and onForwardClick returns them.
     */
    private int endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_operation_hours_activity);

        intent = getIntent();
        startTime = intent.getIntExtra(INTENT_KEY_OPERATION_HOURS_START, 0);
        endTime = intent.getIntExtra(INTENT_KEY_OPERATION_HOURS_END, 0);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private LinearLayout llStartTime;
    private LinearLayout llEndTime;

    private TextView tvStartTime;
    private TextView tvEndTime;

    private OptionsPickerView pvStartTime;
    private OptionsPickerView pvEndTime;

    /**
     * Message codes shared by the picker listeners and mHandler, so a change is written to the
     * right field.
     */
    private static final int MSG_START_TIME = 1;
    private static final int MSG_END_TIME = 2;

    @Override
    public void initView() {
        tvStartTime = findView(R.id.tv_start_time);
        tvEndTime = findView(R.id.tv_end_time);
        llStartTime = findView(R.id.ll_start_time);
        llEndTime = findView(R.id.ll_end_time);
    }

    @Override
    public void initData() {
        tvStartTime.setText(TimeUtil.formatHourMinute(startTime));
        tvEndTime.setText(TimeUtil.formatHourMinute(endTime));

        // Index i holds the label for value i, so a picker column index can be used directly as
        // the hour or minute.
        ArrayList<String> hourList = new ArrayList<>();
        ArrayList<String> minuteList = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            hourList.add(TimeUtil.formatHMS(i));
        }

        for (int i = 0; i < 60; i++) {
            minuteList.add(TimeUtil.formatHMS(i));
        }

        // Splits minutes into picker indices: 510 gives hour index 510 / 60 = 8 and minute index
        // 510 % 60 = 30. Stored values must stay below 1440 to keep the hour index within the 24
        // entries.
        initStartTimePicker(hourList, minuteList, startTime / 60, startTime % 60);
        initEndTimePicker(hourList, minuteList, endTime / 60, endTime % 60);
    }

    @Override
    public void initEvent() {
        llStartTime.setOnClickListener(this);
        llEndTime.setOnClickListener(this);
    }


    //Event事件区(只要存在事件监听代码就是)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    //事件处理方法<<<<<<<<<<<<<<<
    /**响应点击事件
     */
    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {//防止快速重复点击
            return;
        }
        // Each row opens its own picker, anchored to the tapped view; both pickers are built by
        // initData before any click can arrive.
        switch (v.getId()) {
            case R.id.ll_start_time:
                pvStartTime.show(v);
                break;
            case R.id.ll_end_time:
                pvEndTime.show(v);
                break;
            default:

                break;
        }
    }

    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);
        // A fresh Intent carries only the two minute values back, under the same keys the caller
        // used to start this screen.
        intent = new Intent();
        intent.putExtra(INTENT_KEY_OPERATION_HOURS_START, startTime);
        intent.putExtra(INTENT_KEY_OPERATION_HOURS_END, endTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Created without an explicit Looper while the activity is being constructed on the UI thread,
     * so messages run on that thread, where the TextViews may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case MSG_START_TIME:
                    int hour = bundle.getInt("VALUE_HOUR", 0);
                    int min = bundle.getInt("VALUE_MINUTE", 0);
                    // Rebuilds minutes from the two picker indices, e.g. hour 22 and minute 15
                    // give 22 * 60 + 15 = 1335.
                    startTime = hour * 60 + min;
                    tvStartTime.setText(TimeUtil.formatHourMinute(startTime));
                    break;
                case MSG_END_TIME:
                    hour = bundle.getInt("VALUE_HOUR", 0);
                    min = bundle.getInt("VALUE_MINUTE", 0);
                    endTime = hour * 60 + min;
                    tvEndTime.setText(TimeUtil.formatHourMinute(endTime));
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void initStartTimePicker(ArrayList<String> hourList, ArrayList<String> minuteList, int hourIndex, int minuteIndex) {
        // The confirm callback does nothing; the value is taken from every wheel change through
        // the change listener, so scrolling alone updates startTime.
        pvStartTime = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                // VALUE_HOUR and VALUE_MINUTE must match the keys mHandler reads; a missing key
                // falls back to 0.
                bundle.putInt("VALUE_HOUR", options1);
                bundle.putInt("VALUE_MINUTE", options2);
                message.what = MSG_START_TIME;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).build();
        // Preselects the wheels at the incoming hour and minute so the picker opens on the current
        // value.
        pvStartTime.setSelectOptions(hourIndex, minuteIndex);
        pvStartTime.setNPicker(hourList, minuteList, null);
    }

    /**
     * Built like initStartTimePicker, but its messages are tagged MSG_END_TIME so mHandler writes
     * endTime and tvEndTime instead.
     */
    private void initEndTimePicker(ArrayList<String> hourList, ArrayList<String> minuteList, int hourIndex, int minuteIndex) {
        pvEndTime = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("VALUE_HOUR", options1);
                bundle.putInt("VALUE_MINUTE", options2);
                message.what = MSG_END_TIME;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).build();
        pvEndTime.setSelectOptions(hourIndex, minuteIndex);
        pvEndTime.setNPicker(hourList, minuteList, null);
    }

    //事件处理方法>>>>>>>>>>>>>>>

    //Event事件区(只要存在事件监听代码就是)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
}
