/*
 * Builds device list rows that show a name, a status, a signal bar and connect and delete buttons.
 * Each row splits on the device model: Wi-Fi devices show active or inactive with a visible
 * connect button, the others show online or offline with the button hidden. For the Wi-Fi device
 * recorded as currently connected, the phone's IP address is checked against a prefix resource to
 * show connected or disconnecting, and a stale disconnecting mark is cleared and saved through
 * DataManager. Button taps are posted on EventBus under tag strings for other code to handle, and
 * the row of the current device gets a green background.
 */
package com.teltenex.gardepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;

import java.util.List;

import org.simple.eventbus.EventBus;

import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

public class DeviceManageAdapter extends BaseAdapter {
    private static final String TAG = "DeviceManageAdpater";

    private Context context = null;
    ViewHolder mHolder;

    private int itemViewResourceId;
    private List<Device> list;
    /**
     * Asked through onConnectStart before every connect event and can veto it; when null, connect
     * taps post nothing.
     */
    private IDeviceManagerAdapterClickInterface mIDeviceManagerAdapterClickInterface;

    public DeviceManageAdapter(Context context) {
        this.context = context;
    }

    public DeviceManageAdapter(Context context, int itemViewResourceId, List<Device> list, IDeviceManagerAdapterClickInterface iListener) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
        mIDeviceManagerAdapterClickInterface = iListener;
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
            mHolder.btnConnect = convertView.findViewById(R.id.btn_connect);
            mHolder.btnDelete = convertView.findViewById(R.id.btn_delete);
            mHolder.tvName = convertView.findViewById(R.id.tv_device_name);
            mHolder.tvStatus = convertView.findViewById(R.id.tv_device_status);
            mHolder.llSignal = convertView.findViewById(R.id.ll_signal_progress);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Device mDevice = list.get(position);
        // The current device is read again for every row, so a change saved through DataManager
        // shows on the next bind.
        Device mCurrentDevice = DataManager.getInstance().getCurrentDevice();
        int signal = mDevice.getSignal();
        String name = mDevice.getName();
        String status;
        // Only the model string "DEVICE_MODEL_WIFI" takes this branch; every other model is
        // handled as a 4G device.
        if (mDevice.getModel().equals("DEVICE_MODEL_WIFI")) { // wifi设备
            if (mDevice.getOnlineStatus() == 1) {
                status = context.getApplicationContext().getResources().getString(R.string.active_g5a6r7p8r9o);
                mHolder.btnConnect.setEnabled(true);
            } else {
                status = context.getApplicationContext().getResources().getString(R.string.inactive_g5a6r7p8r9o);
                mHolder.btnConnect.setEnabled(false);
            }
            // A blank or null Wi-Fi name falls back to the default Wi-Fi device name.
            if (name == null || name.trim().equals("")) {
                name = context.getApplicationContext().getResources().getString(R.string.device_name_wifitc_g5a6r7p8r9o);
            }
            mHolder.btnConnect.setVisibility(View.VISIBLE);
        } else { // 4g设备
            if (mDevice.getOnlineStatus() == 1) {
                status = context.getApplicationContext().getResources().getString(R.string.online_g5a6r7p8r9o);
            } else {
                status = context.getApplicationContext().getResources().getString(R.string.offline_g5a6r7p8r9o);
            }
            name = mDevice.getName();
            if (name == null || name.trim().equals("")) {
                // A blank 4G name uses the product code when it has one and the default 4G name
                // otherwise.
                if (mDevice.getProductCode() != null && !mDevice.getProductCode().equals("")) {
                    name = mDevice.getProductCode();
                } else {
                    name = context.getApplicationContext().getResources().getString(R.string.device_name_4gtc_g5a6r7p8r9o);
                }
            }
            mHolder.btnConnect.setVisibility(View.GONE);
        }

        // The IP prefix read from resources marks an address on the device's network.
        String ipPrefix = context.getString(R.string.IPREFIX);
        try {
            // The connected overlay applies only when the connected device is a Wi-Fi device and
            // Device.compareTo matches it to this row.
            if (MyApplication.getInstance().getCurrentConntectedDevice() != null &&
                    MyApplication.getInstance().getCurrentConntectedDevice().getModel().equals("DEVICE_MODEL_WIFI") &&
                    Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), mDevice)) {
                Log.i(TAG, "currentDevice.getType()" + mCurrentDevice.getType());
                Log.i(TAG, "ToolUtil.getIP(context)" + ToolUtil.getIP(context, ipPrefix));
                // The device counts as connected when the phone's IP address from ToolUtil.getIP
                // contains the prefix; the button then offers disconnect, or shows a disabled
                // disconnecting label while the current device's type is "disconnecting".
                if (ToolUtil.getIP(context, ipPrefix).contains(ipPrefix)) { // 设备已连接
                    status = context.getApplicationContext().getResources().getString(R.string.connected_g5a6r7p8r9o);
                    if (mCurrentDevice.getType() != null && mCurrentDevice.getType().equals("disconnecting")) {
                        mHolder.btnConnect.setEnabled(false);
                        mHolder.btnConnect.setText(R.string.disconnecting_g5a6r7p8r9o);
                    } else {
                        mHolder.btnConnect.setEnabled(true);
                        mHolder.btnConnect.setText(R.string.disconnect_g5a6r7p8r9o);
                    }
                } else { // 设备未连接，重置断开中的状态
                    // Once the phone is off the device's network, the current device's type is
                    // cleared and saved, so a leftover disconnecting mark does not show on later
                    // binds.
                    mHolder.btnConnect.setText(R.string.connect_g5a6r7p8r9o);
                    mCurrentDevice.setType(null);
                    DataManager.getInstance().saveCurrentDevice(mCurrentDevice);
                }
            } else { // 不是当前连接的设备
                mHolder.btnConnect.setText(R.string.connect_g5a6r7p8r9o);
            }
        } catch (Exception e) {
            // Any exception thrown while checking the connection leaves the button disabled with
            // the disconnecting label.
            mHolder.btnConnect.setEnabled(false);
            mHolder.btnConnect.setText(R.string.disconnecting_g5a6r7p8r9o);
        }

        mHolder.tvStatus.setText(status);

        // Every "General_" in the name is removed, e.g. "General_Cam1" is shown as "Cam1".
        if (name.contains("General_")) {
            name = name.replace("General_", "");
        }

        mHolder.tvName.setText(name);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mHolder.llSignal.getLayoutParams();
        // The raw signal value is used directly as the layout weight of the signal bar.
        mParams.weight = signal;
        mHolder.llSignal.setLayoutParams(mParams);

        mHolder.btnConnect.setOnClickListener(new View.OnClickListener() {
            // The device is captured when the row is bound, so the listener posts the device of
            // that position even after the row view is reused.
            Device dev = list.get(position);

            @Override
            public void onClick(View v) {
                if (ToolUtil.avoidRepeatClick(v)) {
                    return;
                }
                if (mIDeviceManagerAdapterClickInterface != null) {
                    // A false return from onConnectStart stops the connect switch event from being
                    // posted.
                    if (!mIDeviceManagerAdapterClickInterface.onConnectStart())
                        return;
                    if (dev != null) {
                        // Handled by EventBus subscribers of the "WIFI_DEVICE_CONNECT_SWITCH" tag,
                        // which receive the Device object.
                        EventBus.getDefault().post(dev, "WIFI_DEVICE_CONNECT_SWITCH");
                    }
                }
            }
        });
        // Returning true consumes every MotionEvent, so the normal click path never runs. onClick
        // is called once a touch ends with the finger lifted; a touch the list takes for a scroll
        // ends in ACTION_CANCEL and clicks nothing.
        mHolder.btnConnect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.callOnClick();
                }
                return true;
            }
        });

        mHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            Device dev = list.get(position);

            @Override
            public void onClick(View v) {
                if (ToolUtil.avoidRepeatClick(v)) {
                    return;
                }
                if (dev != null) {
                    // Unbinding is posted under the "DEVICE_UNBIND" tag with the captured device,
                    // and there is no confirmation step here.
                    EventBus.getDefault().post(dev, "DEVICE_UNBIND");
                }
            }
        });
        // As with the connect button, ACTION_UP triggers the click and every touch event is
        // consumed.
        mHolder.btnDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.callOnClick();
                }
                return true;
            }
        });

        // When there is no current device, the row background is left untouched.
        if (mCurrentDevice != null) { // 高亮当前选中的设备
            if (mCurrentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                // A Wi-Fi current device is matched by BLE MAC address and any other model by id;
                // a match gets the green selector, and other rows have their background cleared.
                if (mCurrentDevice.getBleMac().equals(mDevice.getBleMac())) {
                    convertView.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.green_selector, null));
                } else {
                    convertView.setBackground(null);
                }
            } else {
                if (mCurrentDevice.getId() == mDevice.getId()) {
                    convertView.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.green_selector, null));
                } else {
                    convertView.setBackground(null);
                }
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public Button btnConnect;
        public Button btnDelete;
        public LinearLayout llSignal;
        public TextView tvName;
        public TextView tvStatus;
    }

    public interface IDeviceManagerAdapterClickInterface {
        /**
         * Returns whether a connect tap may go on; false cancels the event.
         */
        boolean onConnectStart();
    }
}
