/*
 * Binds devices found by a search to rows that show a name and a signal bar. The name has
 * "General_" removed and gets a bound suffix when the device status is 1. The raw signal value is
 * turned into one to five bars in steps of 10 from -60 downward, and that count becomes the layout
 * weight of the bar.
 */
package com.teltenex.gardepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;

import java.util.List;

public class DeviceSearchAdapter extends BaseAdapter {
    private static final String TAG = "DeviceSearchAdpater";

    private Context context = null;
    ViewHolder mHolder;

    private int itemViewResourceId;
    private List<Device> list;

    public DeviceSearchAdapter(Context context) {
        this.context = context;
    }

    public DeviceSearchAdapter(Context context, int itemViewResourceId, List<Device> list) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    this.itemViewResourceId, null, true);
            mHolder.tvName = convertView.findViewById(R.id.tv_device_name);
            mHolder.llSignal = convertView.findViewById(R.id.ll_signal_progress);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        String name;
        int signal;

        Device mDevice = list.get(position);
        DataManager.getInstance().getCurrentDevice();
        signal = mDevice.getSignal();
        name = mDevice.getName();
        // Every "General_" in the name is removed, e.g. "General_Cam1" becomes "Cam1".
        if (name.contains("General_")) {
            name = name.replace("General_", "");
        }
        // Only status 1 adds the bound label after the name; every other status shows the plain
        // name.
        if (mDevice.getStatus() == 1) {
            mHolder.tvName.setText(name + context.getResources().getString(R.string.bound_g5a6r7p8r9o));
        } else {
            mHolder.tvName.setText(name);
        }
        int value; // 信号格数
        // Each band is 10 wide and bounded from below, e.g. -75 fails -70 but passes -80, giving 3
        // bars; anything under -90 still shows 1.
        if (signal >= -60) {
            value = 5;
        } else if (signal >= -70) {
            value = 4;
        } else if (signal >= -80) {
            value = 3;
        } else if (signal >= -90) {
            value = 2;
        } else {
            value = 1;
        }
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mHolder.llSignal.getLayoutParams();
        // The bar count 1 to 5 becomes the layout weight, so the bar's width grows with the signal
        // band.
        mParams.weight = value;
        mHolder.llSignal.setLayoutParams(mParams);
        return convertView;
    }

    public class ViewHolder {
        public TextView tvName;
        public LinearLayout llSignal;
    }
}
