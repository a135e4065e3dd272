/*
 * Picks the time of the first daily transfer, held as minutes since midnight, on a two-column
 * hour/minute picker and returns it as an activity result. The incoming value defaults to 480,
 * which is 08:00. initData shows it and splits it into picker positions. Each wheel change goes
 * through mHandler, which updates firstTransfer and the label. onForwardClick returns whatever
 * firstTransfer holds, without further checks.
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

public class SettingFirstTransferActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "SettingFirstTransferActivity";

    // views
    private TextView tvFirstTransfer;
    private LinearLayout llFirstTransfer;
    private OptionsPickerView pvTime;


    public static final String INTENT_KEY_FIRST_TRANSFER = "INTENT_KEY_FIRST_TRANSFER";

    // minutes since midnight
    private int firstTransfer;

    /**
     * The message code mHandler matches for a wheel change.
     */
    private static final int MSG_FIRST_TRANSFER = 1;

    public static Intent createIntent(Context context, Integer first_transfer) {
        return new Intent(context, SettingFirstTransferActivity.class)
                .putExtra(INTENT_KEY_FIRST_TRANSFER, first_transfer);
    }

    // <editor-fold desc="LifeCycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_first_transfer_activity);

        intent = getIntent();
        // 480 minutes is 8 × 60, so a missing extra starts the picker at 08:00.
        firstTransfer = intent.getIntExtra(INTENT_KEY_FIRST_TRANSFER, 480);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {//必须调用
        tvFirstTransfer = findView(R.id.tv_first_transfer);
        llFirstTransfer = findView(R.id.ll_first_transfer);
    }

    @Override
    public void initData() {//必须调用
        int currentHour,currentMinute, hourPos, minutePos;

        // The starting label comes from TimeUtil.getSmartHourMinute; labels after a wheel change
        // are built in mHandler from the padded hour and minute instead.
        tvFirstTransfer.setText(TimeUtil.getSmartHourMinute(firstTransfer));

        ArrayList<String> hourList = new ArrayList<>();
        // List index equals the numeric hour or minute, so a value can be used directly as a wheel
        // position.
        for (int i = 0;i<24;i++) {
            hourList.add(TimeUtil.formatHMS(i));
        }
        ArrayList<String> minuteList = new ArrayList<>();
        for (int i = 0;i < 60;i++) {
            minuteList.add(TimeUtil.formatHMS(i));
        }

        // Example: 605 gives hour 10 and minute 5. Positions stay inside the lists only for values
        // from 0 to 1439.
        currentHour = firstTransfer/60;
        currentMinute = firstTransfer%60;

        hourPos = currentHour;
        minutePos = currentMinute;
        initTimePicker(hourList,minuteList,hourPos,minutePos);
    }

    @Override
    public void initEvent() {//必须调用
        // Only the row opens the picker; the value itself changes only through mHandler.
        llFirstTransfer.setOnClickListener(this);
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
            case R.id.ll_first_transfer:
                pvTime.show(v);
                break;
        }
    }
    // </editor-fold>

    // <editor-fold desc="Logics">
    @Override
    public void onForwardClick(View v) {
        super.onForwardClick(v);

        intent = new Intent();
        // No range check is made here; the value last set by initData or mHandler is returned.
        intent.putExtra(INTENT_KEY_FIRST_TRANSFER, firstTransfer);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The Handler is created with the activity on its main thread and runs there, so it can update
     * tvFirstTransfer.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_FIRST_TRANSFER:
                    int hour = msg.getData().getInt("VALUE_HOUR", 0);
                    int minute = msg.getData().getInt("VALUE_MINUTE", 0);
                    String value = TimeUtil.formatHMS(hour) + ":" + TimeUtil.formatHMS(minute);
                    // Example: hour 9 and minute 5 give 9 × 60 + 5 = 545 minutes.
                    firstTransfer = hour*60+minute;
                    tvFirstTransfer.setText(value);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * The confirm callback is empty; firstTransfer follows the wheels only through the change
     * listener.
     */
    private void initTimePicker(ArrayList<String> hourList,
                                ArrayList<String> minuteList, int hourPos, int minutePos) {
        //条件选择器
        pvTime = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
            }

        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // Only the first two positions are sent, since this picker has just hour
                        // and minute columns.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("VALUE_HOUR", options1);
                        bundle.putInt("VALUE_MINUTE", options2);

                        msg.what = MSG_FIRST_TRANSFER;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }).build();

        // Passing null as the third list leaves a two-column picker, matching the two start
        // positions set here.
        pvTime.setSelectOptions(hourPos, minutePos);
        pvTime.setNPicker(hourList, minuteList, null);

    }
    // </editor-fold>

}
