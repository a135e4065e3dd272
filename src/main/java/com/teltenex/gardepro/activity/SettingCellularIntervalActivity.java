/*
 * Lets the user pick a cellular sync interval, held as a whole number of minutes. The starting
 * value comes from the launching intent and is split into an hour and a minute that preselect a
 * two-wheel picker, which opens as soon as the screen loads. Each wheel change goes through a
 * main-thread Handler that rebuilds the interval and refreshes the label. The forward button
 * returns the current interval under the same extra key with RESULT_OK.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class SettingCellularIntervalActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingCellularIntervalActivity";
    /**
     * The same key is used for the incoming value and for the returned result.
     */
    public static final String INTENT_KEY_CELLULAR_SYNC_INTERVAL = "INTENT_KEY_CELLULAR_SYNC_INTERVAL";

    public static Intent createIntent(Context context, Integer interval) {
        return new Intent(context, SettingCellularIntervalActivity.class)
                .putExtra(INTENT_KEY_CELLULAR_SYNC_INTERVAL, interval);
    }

    private TextView tvCellularInterval;
    private LinearLayout llCellularInterval;
    /**
     * Total minutes. For example, 90 means one hour and thirty minutes, shown on the wheels as
     * hour 1 and minute 30.
     */
    private int interval;
    private OptionsPickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_cellular_interval_activity);

        intent = getIntent();
        // 30 minutes is used when the launching intent carries no interval.
        interval = intent.getIntExtra(INTENT_KEY_CELLULAR_SYNC_INTERVAL, 30);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvCellularInterval = findView(R.id.tv_cellular_interval);
        llCellularInterval = findView(R.id.ll_cellular_interval);
    }

    @Override
    public void initData() {
        tvCellularInterval.setText(TimeUtil.getSmartHourMinute(interval));
        ArrayList<String> hours = new ArrayList<>();
        // Because the lists start at 0, a wheel index equals its value: index 5 in the hours list
        // is hour 5. The change listener relies on this to turn indexes straight into hours and
        // minutes.
        for (int i = 0; i < 24; i++) {
            hours.add(TimeUtil.formatHMS(i));
        }
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(TimeUtil.formatHMS(i));
        }
        // Splits the minutes into wheel positions. For example, 90 gives hour index 1 and minute
        // index 30.
        initTimePicker(hours, minutes, interval/60, interval%60);
        pvTime.show();
    }

    @Override
    public void initEvent() {
        llCellularInterval.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        switch (v.getId()) {
        case R.id.ll_cellular_interval:
            // Tapping the row reopens the picker after it has been dismissed.
            pvTime.show(v);
            break;
        }
    }

    private static final int MSG_CELL_INTERVAL = 0x01;
    /**
     * Bound to the main looper, so the label update always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_CELL_INTERVAL) {
                int hour = msg.getData().getInt("VALUE_HOUR", 0);
                int minute = msg.getData().getInt("VALUE_MINUTE", 0);
                // For example, hour 2 and minute 15 give 135 minutes.
                interval = hour * 60 + minute;
                tvCellularInterval.setText(TimeUtil.getSmartHourMinute(interval));
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onForwardClick(View v) {
        // Returns whatever the wheels last produced, or the incoming value if they were never
        // moved.
        super.onForwardClick(v);
        intent = new Intent();
        intent.putExtra(INTENT_KEY_CELLULAR_SYNC_INTERVAL, interval);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * The confirm callback is empty, so the interval is updated only through the change listener,
     * on every wheel movement. options3 is unused because no third list is supplied.
     */
    private void initTimePicker(ArrayList<String> hours, ArrayList<String> minutes, int hourIndex, int minuteIndex) {
        pvTime = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("VALUE_HOUR", options1);
                        bundle.putInt("VALUE_MINUTE", options2);
                        msg.what = MSG_CELL_INTERVAL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }).build();

        pvTime.setSelectOptions(hourIndex, minuteIndex);//设置默认选中项
        pvTime.setNPicker(hours, minutes, null);
    }
}
