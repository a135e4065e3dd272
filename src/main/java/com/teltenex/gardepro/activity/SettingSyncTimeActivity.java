/*
 * Holds a sync-time screen that receives a time string from the caller and, on the forward action,
 * returns RESULT_OK with an Intent that carries no extras. onCreate stores the string in
 * currentTime and then calls initView, initData and initEvent in order; initData builds 24 hour
 * labels and 60 minute labels in local lists. Two helper methods build two-column hour and minute
 * pickers whose change listeners post MSG_START_TIME or MSG_END_TIME messages to mHandler, which
 * passes each message to the base Handler without reading its data.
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

public class SettingSyncTimeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingSyncTimeActivity";

    //启动方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public static final String INTENT_KEY_SYNC_CURRENT_TIME = "INTENT_KEY_SYNC_CURRENT_TIME";

    /**create an intent to start current Activity.
     * @param context
     * @return
     */
    public static Intent createIntent(Context context, String currentTime) {
        // The time travels as a String; getStringExtra in onCreate returns null when the extra is
        // absent.
        return new Intent(context, SettingSyncTimeActivity.class).putExtra(INTENT_KEY_SYNC_CURRENT_TIME, currentTime);
    }

    //启动方法>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private String currentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sync_time_activity);

        intent = getIntent();
        currentTime = intent.getStringExtra(INTENT_KEY_SYNC_CURRENT_TIME);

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

    private LinearLayout llDate;
    private LinearLayout llTime;

    private TextView tvDate;
    private TextView tvTime;

    /**
     * Assigned by initStartTimePicker and initEndTimePicker; onClick shows them for the
     * ll_start_time and ll_end_time ids.
     */
    private OptionsPickerView pvStartTime;
    private OptionsPickerView pvEndTime;

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

        // Index i holds the label for value i, so a picker column index equals the hour (0 to 23)
        // or minute (0 to 59).
        ArrayList<String> hourList = new ArrayList<>();
        ArrayList<String> minuteList = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            hourList.add(TimeUtil.formatHMS(i));
        }

        for (int i = 0; i < 60; i++) {
            minuteList.add(TimeUtil.formatHMS(i));
        }
    }

    @Override
    public void initEvent() {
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
        // Each id opens the matching picker, anchored to the tapped view.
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
        // The result Intent has no extras, so the caller learns only that the screen ended with
        // RESULT_OK.
        intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Tags that let mHandler tell start-picker messages from end-picker messages.
     */
    private static final int MSG_START_TIME = 1;
    private static final int MSG_END_TIME = 2;
    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity;
     * handleMessage hands every message straight to the base class.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void initStartTimePicker(ArrayList<String> hourList, ArrayList<String> minuteList, int hourIndex, int minuteIndex) {
        // The confirm callback is empty; values leave the picker only through the change listener,
        // which fires on each wheel move.
        pvStartTime = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                // Column one is the hour index and column two the minute index; with lists built
                // like those in initData, these equal the hour and minute values.
                bundle.putInt("VALUE_HOUR", options1);
                bundle.putInt("VALUE_MINUTE", options2);
                message.what = MSG_START_TIME;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).build();
        // Preselects the wheels at the given indices, e.g. 8 and 30 for hour 8, minute 30.
        pvStartTime.setSelectOptions(hourIndex, minuteIndex);
        pvStartTime.setNPicker(hourList, minuteList, null);
    }

    private void initEndTimePicker(ArrayList<String> hourList, ArrayList<String> minuteList, int hourIndex, int minuteIndex) {
        // Built like initStartTimePicker, except its messages carry MSG_END_TIME and the picker is
        // stored in pvEndTime.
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
