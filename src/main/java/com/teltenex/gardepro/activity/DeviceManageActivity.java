/*
 * Shows the user's bound devices, lets them pick one as current, start adding a new one, or unbind
 * one, and keeps the online state and signal bars of Wi-Fi camera rows live from BLE
 * advertisements. onCreate binds the Bluetooth LE service if the app has none, registers for
 * adapter state broadcasts, loads the stored list, asks the cloud for a fresh one and starts a
 * timer that posts WIFI_DEVICE_CHECK_STATE. onStart runs a chain of location permissions, then
 * initBle, then checkLocationBluetoothWifiOn, then startSearchBLEDevice, which keeps one
 * ScanCallback in MyApplication and starts the scan after a one-second handler delay. Scan hits
 * travel through EventBus as REFRESH_BLE_ONLINE_STATE into refreshDeviceState, and each timer tick
 * in deviceCheckStatus marks rows not seen since the previous tick as offline. onPause and
 * onDestroy call stop, and the caller learns through SWITCH_DEVICE whether the current device
 * changed.
 */
package com.teltenex.gardepro.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.adapter.DeviceManageAdapter;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.service.BluetoothLeService;
import com.teltenex.gardepro.util.MyTimerTask;
import com.teltenex.gardepro.view.BindWifiDeviceWindow;
import com.teltenex.gardepro.view.ConfirmWindow;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.AlertDialogNoBackPress;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PermissionUtils;
import zuo.biao.library.util.ToolUtil;

public class DeviceManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResponseListener, DeviceManageAdapter.IDeviceManagerAdapterClickInterface {
    /**
     * Result extra key: true when a row was picked and saved as current, false when the return
     * button left the current device as it was.
     */
    public static final String SWITCH_DEVICE = "SWITCH_DEVICE";
    /**
     * Request codes for the bind window and the unbind confirmation. They must stay distinct from
     * REQUEST_ENABLE_BT (101) and REQUEST_DEVICE_BONDED (102), because all four share one switch
     * in onActivityResult.
     */
    private static final int REQUEST_TO_DEVICE_CONNECT = 103;
    private static final int REQUEST_TO_UNBIND_DEVICE = 104;
    private static final String TAG = "DeviceManageActivity";


    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceManageActivity.class);
    }

    private DeviceManageAdapter adapter;

    private LinearLayout llNewDevice4G;
    private LinearLayout llNewDeviceWifi;
    private ListView lvDeviceList;

    /**
     * Backing list of the adapter. refreshList clears and refills this same object instead of
     * replacing it, because the adapter keeps this reference and would otherwise show a stale
     * list.
     */
    private List<Device> deviceList;

    private WifiManager mWifiManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manage_activity);
        // Registering before initData matters, because startTimer there begins posting
        // WIFI_DEVICE_CHECK_STATE, which only reaches deviceCheckStatus while this activity is
        // registered.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
        // Only the Wi-Fi unbind branch of onActivityResult reads this, and it can only run after a
        // confirmation window returns, so assigning it after initData is early enough.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void initView() {
        lvDeviceList = findView(R.id.lv_device_list);
        llNewDevice4G = findView(R.id.ll_new_device_4g);
        llNewDeviceWifi = findView(R.id.ll_new_device_wifi);
    }

    @Override
    public void initData() {
        // The binding is made only when no service is published yet. mServiceConnection then
        // stores the service in MyApplication.sBluetoothLeService, so later screens skip the bind.
        if (MyApplication.sBluetoothLeService == null) {
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
        // Only ACTION_STATE_CHANGED is listened for, and mStatusReceive restarts the search when
        // the adapter reaches STATE_ON.
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, filter);
        // This snapshot gates scanning. A null list skips the permission chain in onStart, and an
        // empty list makes startSearchBLEDevice and deviceCheckStatus do nothing.
        wifiDeviceList = DataManager.getInstance().getDeviceListWifi();
        deviceList = new ArrayList<>();
        List<Device> deviceListAll = DataManager.getInstance().getDeviceListAll();
        deviceList.addAll(deviceListAll);
        // Passing this as the last argument routes the adapter's row button clicks back into this
        // activity.
        adapter = new DeviceManageAdapter(context, R.layout.item_device_view, deviceList, this);
        lvDeviceList.setAdapter(adapter);
        getDeviceList();
        startTimer();
    }

    @Override
    public void initEvent() {
        lvDeviceList.setOnItemClickListener(this);
        llNewDevice4G.setOnClickListener(this);
        llNewDeviceWifi.setOnClickListener(this);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops scanning. onStart restarts it through the permission chain when
        // the screen comes back.
        stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop();
        // unbindService throws when no binding was made, which is the case whenever a published
        // service existed at onCreate and the bind was skipped. The catch keeps that from breaking
        // onDestroy.
        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
            Log.i(TAG, "No mServiceConnection.");
        }
        unregisterReceiver(mStatusReceive);

        stopTimer();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reread on every start, so changes that another screen saved to the stored Wi-Fi list
        // take effect before deciding whether to scan.
        wifiDeviceList = DataManager.getInstance().getDeviceListWifi();
        if (wifiDeviceList != null) {
            // Scanning restarts from here after onPause stopped it. The chain is permissions, then
            // initBle, then checkLocationBluetoothWifiOn, then startSearchBLEDevice.
            requestMorePermissions();
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps on the same view are dropped, so only one NEW_DEVICE post and one
        // finish happen.
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_new_device_4g:
                // The payload 1 selects the 4G add flow and 2 the Wi-Fi flow for the NEW_DEVICE
                // subscriber. This screen finishes right away and sets no result.
                EventBus.getDefault().post(1, "NEW_DEVICE");
                finish();
                break;
            case R.id.ll_new_device_wifi:
                EventBus.getDefault().post(2, "NEW_DEVICE");
                finish();
                break;
        }
    }


    @Override
    public void onForwardClick(View forwardView) {
        switch (forwardView.getId()) {

        }
    }

    @Override
    public void onReturnClick(View returnView) {
        // Returning with SWITCH_DEVICE false tells the caller that the current device was not
        // replaced.
        intent = new Intent();
        intent.putExtra(SWITCH_DEVICE, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        // There may be no current device, e.g. once a refused token signed the user out.
        Device currentDevice = DataManager.getInstance().getCurrentDevice();
        // position indexes deviceList directly, because that list is the adapter's data, so the
        // row shown and the device picked stay in step.
        Device device = deviceList.get(position);
        if (currentDevice != null && currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
            if (!currentDevice.getBleMac().equals(device.getBleMac())) {
                if (ToolUtil.getIP(context).contains("192.168.8")) {

                }
            }
        }
        // The picked device becomes current in DataManager before finishing, and SWITCH_DEVICE
        // true tells the caller to reload for it.
        DataManager.getInstance().saveCurrentDevice(device);
        intent = new Intent();
        intent.putExtra(SWITCH_DEVICE, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits are kept, so a request code that comes back with higher bits set
        // still matches the small constants below.
        int maskedRequestCode = requestCode & 0xFFFF;
        if (resultCode == RESULT_OK) {
            switch (maskedRequestCode) {
                // A RESULT_OK from the enable-Bluetooth prompt reruns initBle, which redoes the
                // location, Bluetooth and Wi-Fi checks and then starts the search.
                case REQUEST_ENABLE_BT:
                    initBle();
                    break;
                // Finishes with RESULT_OK and no SWITCH_DEVICE extra, unlike the row pick and
                // return paths.
                case REQUEST_DEVICE_BONDED:
                    intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case REQUEST_TO_DEVICE_CONNECT: {
                    // The bind window returns the Bluetooth MAC in DEVICE_MAC_ADDRESS, and the
                    // stored Wi-Fi device with that MAC becomes current. data must be non-null on
                    // RESULT_OK for this branch.
                    String macAddress = data.getStringExtra("DEVICE_MAC_ADDRESS");
                    Device deviceWifi = DataManager.getInstance().getDeviceWifiByAddress(macAddress);
                    DataManager.getInstance().saveCurrentDevice(deviceWifi);
                    intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                case REQUEST_TO_UNBIND_DEVICE: {
                    // selectDevice is set by deviceUnbind just before the confirmation window
                    // opens. With no device, the method returns without setting a result and the
                    // screen stays open.
                    if (selectDevice == null) {
                        return;
                    }
                    String url;
                    // Wi-Fi devices are unbound only on the phone: the stored entry is removed by
                    // BLE MAC, the current device is cleared whether or not it was this one, the
                    // connected device is cleared if it matches, and Wi-Fi is disconnected. Other
                    // models go through the cloud DELETE below.
                    if (selectDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        DataManager.getInstance().removeDeviceWifi(selectDevice.getBleMac());
                        DataManager.getInstance().saveCurrentDevice(null);
                        if (Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), selectDevice)) {
                            MyApplication.getInstance().setCurrentConntectedDevice(null);
                        }
                        intent = new Intent();
                        setResult(RESULT_OK, intent);
                        mWifiManager.disconnect();

                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // The user id and the device's product code fill the two path slots. The
                        // reply arrives in onHttpSuccess under CODE_DEVICE_UNBIND, and the loading
                        // indicator stays up until that reply or onHttpError.
                        url = String.format("https://api.cloud.example/api/device/unbind/%1$s/%2$s", MyApplication.getInstance().getCurrentUserId(), selectDevice.getProductCode());
                        HttpRequest.delete(null, url, HttpRequest.CODE_DEVICE_UNBIND, new OnHttpResponseListenerImpl(this));
                        showLoading();

                    }
                }
                break;
            }
        }

    }

    @Override
    public void onHttpSuccess(int tag, int code, String result) {
        // On code 23300 the body is parsed as an array of Device, saved, and shown through
        // refreshList. A parse failure is swallowed, so the list already on screen stays.
        if (tag == HttpRequest.CODE_DEVICE_LIST) {
            hideLoading();
            if (code == 23300) {
                {
                    try {
                        // This local variable shadows the field. The field is updated only through
                        // refreshList, which rereads getDeviceListAll.
                        List<Device> deviceList = JSON.parseArray(result, Device.class);
                        if (deviceList != null) {
                            DataManager.getInstance().saveDeviceList(deviceList);
                            refreshList();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else if (tag == HttpRequest.CODE_DEVICE_UNBIND) {
            // Tag 303 is the unbind reply. The screen finishes with RESULT_OK whatever the code;
            // on success (23330) the device leaves the stored list and, if current, stops being so.
            hideLoading();
            if (code == 23330) {
                // Removal matches on id, not on BLE MAC. The current-device check that follows
                // calls getCurrentDevice without a null test, so a current device must exist when
                // this reply arrives.
                List<Device> devices = DataManager.getInstance().getDeviceList();
                devices.removeIf(d -> d.getId() == selectDevice.getId());
                DataManager.getInstance().saveDeviceList(devices);
                if (DataManager.getInstance().getCurrentDevice().getId() == selectDevice.getId()) {
                    DataManager.getInstance().saveCurrentDevice(null);
                }
            }
            intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onHttpError(int tag, Exception e) {
        // Errors only hide the loading indicator. There is no retry and the screen stays open, so
        // an unbind can be tried again.
        hideLoading();
    }


    @Subscriber(tag = "WIFI_DEVICE_CONNECT_SWITCH")
    public void wifiDeviceConnectSwitch(Device device) {
        // When Device.compareTo reports the connected device and the current device as matching,
        // and the phone's IP has the local prefix, the phone is on that device's network, so it is
        // put on standby and dropped. Otherwise the bind window opens for the posted device.
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        if (Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), currentDevice) && ToolUtil.getIP(context).contains("192.168.8")) {
            Log.d(TAG, "wifiDeviceConnectSwitch====>disconnectDevice()");
            disconnectDevice();
        } else {
            // The window receives the posted device's BLE MAC and name. Its RESULT_OK comes back
            // as REQUEST_TO_DEVICE_CONNECT, where that MAC selects the new current device.
            intent = BindWifiDeviceWindow.createIntent(context, device.getBleMac(), device.getName());
            toActivity(intent, REQUEST_TO_DEVICE_CONNECT, false);
        }
    }

    /**
     * Posts a standby command to the device's local HTTP endpoint, then drops the current network
     * 300 ms later, so the request has a chance to be sent before the link goes away. The reply
     * comes to onHttpSuccess under CODE_CMD_STANDBY_NOW, which has no branch there.
     */
    private void disconnectDevice() {
        HttpRequest.post(null,
                "http://192.168.8.1:8080/cmd/standby/now",
                HttpRequest.CODE_CMD_STANDBY_NOW, new OnHttpResponseListenerImpl(this));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                disconnectCurrentNetwork();
            }
        }, 300);
    }

    private boolean disconnectCurrentNetwork() {
        return MyApplication.getInstance().disconnectCurrentNetwork();
    }

    private void removeWifiSuggestion() {
        Log.i(TAG, "removeWifiSuggestion");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.removeNetworkSuggestions(new ArrayList<WifiNetworkSuggestion>());
        }
    }

    /**
     * Device waiting to be unbound. deviceUnbind writes it, and both the confirmation result and
     * the cloud unbind reply read it.
     */
    private Device selectDevice = null;

    @Subscriber(tag = "DEVICE_UNBIND")
    public void deviceUnbind(Device device) {
        // The device is kept in a field because the confirmation answer returns later through
        // onActivityResult, which only has the request code to go on.
        selectDevice = device;

        String title = getString(R.string.tips_confirm_unbind_device_g5a6r7p8r9o);
        String msg = getString(R.string.tips_confirm_unbind_device_msg_g5a6r7p8r9o);

        intent = ConfirmWindow.createIntent(context, title, msg);
        toActivity(intent, REQUEST_TO_UNBIND_DEVICE, false);
    }

    @Subscriber(tag = "WIFI_DEVICE_CHECK_STATE")
    public void deviceCheckStatus(String empty) {
        // Each tick uses status as a "seen since last tick" flag. refreshDeviceState sets status
        // to 1 on an advertisement, and here status 1 keeps the row online and resets the flag,
        // while status 0 turns it offline. Example: an advert at 2 s keeps the row online at the
        // next tick, and with no advert before the tick after that, the row goes offline.
        if (wifiDeviceList != null && wifiDeviceList.size() > 0) {
            for (int j = 0; j < deviceList.size(); j++) {
                Device device = deviceList.get(j);
                if (device.getStatus() == 0) {
                    device.setOnlineStatus(0);
                } else {
                    device.setOnlineStatus(1);
                    device.setStatus(0);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    private void initDeviceList() {
        deviceList.removeAll(deviceList);
        adapter.notifyDataSetChanged();
    }

    /**
     * removeAll with the list itself empties it in place. If the stored list is empty, the current
     * and connected devices are cleared too, so neither points at a device that is no longer
     * listed.
     */
    private void refreshList() {
        List<Device> deviceListAll = DataManager.getInstance().getDeviceListAll();
        deviceList.removeAll(deviceList);
        deviceList.addAll(deviceListAll);
        adapter.notifyDataSetChanged();
        if (deviceListAll.size() == 0) {
            DataManager.getInstance().saveCurrentDevice(null);
            MyApplication.getInstance().setCurrentConntectedDevice(null);
        }
    }

    /**
     * Handles one advertisement in two parts: it syncs the stored Wi-Fi device's name with the
     * advertised name, then marks the first row with this MAC online and sets its signal bars.
     * isBLE is not read.
     */
    private void refreshDeviceState(String address, String deviceBLEName, int rssi, boolean isBLE) {
        if (context == null) {
            return;
        }
        Device currentDevice = DataManager.getInstance().getCurrentDevice();

        List<Device> deviceListWifi = DataManager.getInstance().getDeviceListWifi();
        // The stored name is the advertised name with the camera prefix removed. For example, an
        // advert named with the prefix followed by Garden keeps the name Garden.
        String cameraName = deviceBLEName.replace("CAM8Z6_", "");

        if (deviceListWifi != null && deviceListWifi.size() > 0) {
            boolean change = false;
            for (int j = 0; j < deviceListWifi.size(); j++) {
                if (deviceListWifi.get(j).getBleMac() != null && deviceListWifi.get(j).getBleMac().equals(address)) {
                    if (!deviceListWifi.get(j).getName().equals(cameraName)) {
                        deviceListWifi.get(j).setName(cameraName);
                        // When the renamed device is also the current one, it is saved again as
                        // current, so the stored current copy carries the new name.
                        if (currentDevice != null && currentDevice.getBleMac() != null && currentDevice.getBleMac().equals(address)) {
                            DataManager.getInstance().saveCurrentDevice(deviceListWifi.get(j));
                        }
                        change = true;
                    }
                }
                if (change) {
                    DataManager.getInstance().saveDeviceListWifi(deviceListWifi);
                    refreshList();
                    // Other screens learn of the rename through SYNC_DEVICE_LIST, with payload 2.
                    EventBus.getDefault().post(2, "SYNC_DEVICE_LIST");
                }
            }
        }

        int signal;
        if (deviceList != null) {
            for (int j = 0; j < deviceList.size(); j++) {
                String bleMac = deviceList.get(j).getBleMac();
                if (bleMac != null && bleMac.equals(address)) {
                    deviceList.get(j).setOnlineStatus(1);
                    deviceList.get(j).setStatus(1);
                    // Advertisement RSSI maps to 0-5 bars in 8 dBm steps. For example, -70 is not
                    // above -68 but is above -76, which gives 3 bars. The legacy scan passes 0,
                    // which gives 5.
                    if (rssi > -60) {
                        signal = 5;
                    } else if (rssi > -68) {
                        signal = 4;
                    } else if (rssi > -76) {
                        signal = 3;
                    } else if (rssi > -84) {
                        signal = 2;
                    } else if (rssi > -92) {
                        signal = 1;
                    } else {
                        signal = 0;
                    }

                    deviceList.get(j).setSignal(signal);

                    Device currentConntectedDevice = MyApplication.getInstance().getCurrentConntectedDevice();
                    if (currentConntectedDevice != null && currentConntectedDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                        if (currentConntectedDevice.getBleMac().equals(address)) {
                            // When this row is the connected Wi-Fi device and the phone's IP has
                            // the local prefix, the bars come from the phone's Wi-Fi RSSI instead,
                            // in 10 dBm steps. For example, -55 is not above -50 but is above -60,
                            // which gives 3 bars.
                            if (ToolUtil.getIP(context).contains("192.168.8")) {
                                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                rssi = wifiInfo.getRssi();

                                if (rssi > -40) {
                                    signal = 5;
                                } else if (rssi > -50) {
                                    signal = 4;
                                } else if (rssi > -60) {
                                    signal = 3;
                                } else if (rssi > -70) {
                                    signal = 2;
                                } else if (rssi > -80) {
                                    signal = 1;
                                } else {
                                    signal = 0;
                                }

                                deviceList.get(j).setSignal(signal);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Only the first row with a matching MAC is updated. The return also skips the
                    // remaining rows.
                    return;
                }
            }
        }
    }

    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (null == activeNetwork) {
                return false;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (null == networkCapabilities) {
                return false;
            }
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (null == activeNetworkInfo || !activeNetworkInfo.isConnected()) {
                return false;
            }
        }
        return true;
    }

    private List<Device> wifiDeviceList;
    /**
     * Built in startTimer and stopped only in onDestroy, so ticks keep coming while the screen is
     * paused.
     */
    MyTimerTask timerTask;

    private void startTimer() {
        // MyTimerTask is given 5000 and a task that posts WIFI_DEVICE_CHECK_STATE with an empty
        // payload, which deviceCheckStatus consumes.
        timerTask = new MyTimerTask(5000, new TimerTask() {
            public void run() {
                EventBus.getDefault().post("", "WIFI_DEVICE_CHECK_STATE");
            }
        });
        timerTask.start();
    }

    private void stopTimer() {
        timerTask.stop();
    }

    private void getDeviceList() {
        // That one user id never requests the cloud list. The list is also not requested while the
        // phone's IP has the local prefix, which shows it is on a device's network.
        if (MyApplication.getInstance().getCurrentUser().getId() == 999999999) {
            return;
        }
        if (!ToolUtil.getIP(context).contains("192.168.8")) {
            String url = String.format("https://api.cloud.example/api/device/list/%1$s", MyApplication.getInstance().getCurrentUserId());
            // The reply comes to onHttpSuccess under CODE_DEVICE_LIST.
            HttpRequest.get(null, url, HttpRequest.CODE_DEVICE_LIST, new OnHttpResponseListenerImpl(this));
        }
    }

    // 蓝牙设备部分
    private BluetoothAdapter mBluetoothAdapter;
    private Disposable mSearchBLESubscribe;
    private static final int MSG_SEARCH_BLE = 0;
    private static final int REQUEST_ENABLE_BT = 101;
    private static final int REQUEST_DEVICE_BONDED = 102;
    private BluetoothLeService mBluetoothLeService;
    private boolean firstRequestBle = true;
    /**
     * Created once and reused by onConnectStart, so repeated calls show the same Wi-Fi prompt
     * instead of stacking new ones.
     */
    private AlertDialogNoBackPress wifiSetDialog;

    private static long time_next;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The service is published globally, so initBle in any screen can disconnect through
            // it. A failed initialize is only logged and the service stays published.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            MyApplication.sBluetoothLeService = mBluetoothLeService;
            if (!mBluetoothLeService.initialize()) {
                Log.e("Unable to initialize Bluetooth");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private boolean isWifiOpened() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    private boolean isWifiOn() {
        // Every state other than WIFI_STATE_DISABLED counts as on, including enabling and unknown.
        // If reading the state throws, the result stays true.
        Boolean wifiOn = true;
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            if (wifi.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                wifiOn = false;
            } else {
                wifiOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiOn;
    }

    @Override
    public boolean onConnectStart() {
        // Returns true only when Bluetooth is enabled and Wi-Fi counts as on. A missing Wi-Fi
        // shows the reused prompt, which cannot be dismissed by back or outside touch, and a
        // disabled adapter launches the enable-Bluetooth request.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (!isWifiOn()) {
                Log.d(TAG, "initBle");
                if (wifiSetDialog == null) {
                    Log.d(TAG, "initBle");
                    wifiSetDialog = new AlertDialogNoBackPress(context, getString(R.string.access_open_wifi_g5a6r7p8r9o),
                            getString(R.string.access_open_wifi_tips_g5a6r7p8r9o),
                            true, 100, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int flag, boolean confirm) {
                            Log.d(TAG, "initBle onDialogButtonClick");
                            if (confirm) {
                                Log.d(TAG, "initBle onDialogButtonClick isPositive");
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }
                    });
                }
                wifiSetDialog.setCancelable(false);
                wifiSetDialog.setCanceledOnTouchOutside(false);
                wifiSetDialog.show();
                return false;
            } else {
                return true;
            }
        } else {
            showNotOpenBluetooth();
            return false;
        }
    }

    /**
     * The steps run in order. Any connected GATT device is dropped first. The activity finishes
     * when BLE is unsupported. Then the adapter is taken and checkLocationBluetoothWifiOn runs.
     * Nothing more happens while a shared scan already exists.
     */
    public void initBle() {
        Log.d(TAG, "initBle");
        // The disconnect runs only when an address is recorded, a service is published and it
        // reports that address as connected.
        if (MyApplication.currentDeviceAddress != null && MyApplication.sBluetoothLeService != null && MyApplication.sBluetoothLeService.isConnected(MyApplication.currentDeviceAddress)) {
            MyApplication.sBluetoothLeService.disconnect(MyApplication.currentDeviceAddress);
        }

        // A null PackageManager skips the feature check and setup continues.
        if (context.getPackageManager() != null) {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                //非 BLE 模式, 关闭
                showNotSupportBLE();
                return;
            }
        }

        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter must be set before checkLocationBluetoothWifiOn, which treats a null adapter
        // the same as disabled Bluetooth.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        boolean allOn = checkLocationBluetoothWifiOn();
        if (!allOn) return;
        if (MyApplication.scanCallback != null) {
            // A scan is already running
            Log.d(TAG, "initBle");
            return;
        }
        startSearchBLEDevice();
    }

    public void startSearchBLEDevice() {
        // Only an empty stored Wi-Fi list stops here. A null list does not.
        if (wifiDeviceList != null && wifiDeviceList.size() == 0) {
            return;
        }
        if (mBluetoothAdapter == null) return;
        if (Build.VERSION.SDK_INT >= 21) {
            if (mBluetoothAdapter.getBluetoothLeScanner() == null) return;
            // The callback lives in MyApplication and is shared by all screens, so a scan that is
            // still running is reused instead of started twice.
            if (MyApplication.scanCallback == null) {
                Date date = new Date();

                // Each new scan's start time is recorded and the list is capped at six, the oldest
                // dropped first. stop counts these times to decide whether it may stop the scan.
                MyApplication.scanBleTimes.add(date.getTime());
                if (MyApplication.scanBleTimes.size() > 6) {
                    MyApplication.scanBleTimes.remove(0);
                }

                MyApplication.scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        if (mBluetoothAdapter == null || mBluetoothAdapter.getBluetoothLeScanner() == null) {
                            return;
                        }
                        scanResultCount++;
                        BluetoothDevice device = result.getDevice();
                        if (device != null) {
                            String bleMac = device.getAddress();
                            String deviceBLEName = device.getName();
                            int rssi = result.getRssi();
                            // Only advertisements whose name contains the camera prefix and whose
                            // MAC matches a stored Wi-Fi device are forwarded. They go as an
                            // address, name and rssi map over EventBus instead of calling
                            // refreshDeviceState directly.
                            if (deviceBLEName != null && deviceBLEName.contains("CAM8Z6_")) {
                                Device deviceWifi = DataManager.getInstance().getDeviceWifiByAddress(bleMac);
                                bleMac = device.getAddress();
                                if (deviceWifi == null) {
                                } else {
                                    HashMap<String, Object> parames = new HashMap<>();
                                    parames.put("address", bleMac);
                                    parames.put("name", deviceBLEName);
                                    parames.put("rssi", rssi);
                                    EventBus.getDefault().post(parames, "REFRESH_BLE_ONLINE_STATE");
                                }
                            }
                        }
                    }
                };
                // Removing any pending start first means repeated calls within the one-second
                // delay leave a single scheduled start.
                myHandler.removeMessages(MSG_SEARCH_BLE);
                myHandler.sendEmptyMessageDelayed(MSG_SEARCH_BLE, 1000);
            }
        } else {
            // Below API 21 the legacy scan is used, and any running scan is stopped before it
            // starts.
            stop();
            mBluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH_BLE) {
                Log.d("TSS", "MSG_SEARCH_BLE");
                // stop may clear the shared callback during the one-second delay, and then no scan
                // is started. Otherwise it scans in low-latency mode with no filters.
                if (MyApplication.scanCallback != null) {
                    time_next = System.currentTimeMillis() + 1000;
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    ScanSettings scanSettings = builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    mBluetoothAdapter.getBluetoothLeScanner().startScan(null, scanSettings, MyApplication.scanCallback);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there.
     */
    private MyHandler myHandler = new MyHandler();


    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (state) {
                            case BluetoothAdapter.STATE_TURNING_ON:
                                Log.e("RecordActivity", "BluetoothAdapter.STATE_TURNING_ON");
                                break;
                            // Only STATE_ON acts. It restarts the search using the adapter initBle
                            // stored, and startSearchBLEDevice returns if initBle never set one.
                            case BluetoothAdapter.STATE_ON:
                                startSearchBLEDevice();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                Log.e("RecordActivity", "BluetoothAdapter.STATE_TURNING_OFF");
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                Log.e("RecordActivity", "BluetoothAdapter.STATE_OFF");
                                break;
                        }
                        break;
                }
            }
        }
    };
    private ScanCallback scanCallback = null;

    public void connectDevice(String macAddress) {

    }


    public void stop() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (scanCallback != null && mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
            // Start times older than 30000 ms are pruned. The shared scan is stopped and cleared
            // only when fewer than five starts remain. For example, with starts at 0, 5, 10, 15
            // and 20 s, a stop at 25 s keeps five and leaves the scan running, while a stop at 40
            // s prunes 0 and 5 and stops it.
            long nowTime = new Date().getTime();

            if (MyApplication.scanBleTimes.size() > 0) {
                for (int i = MyApplication.scanBleTimes.size() - 1; i >= 0; i--) {
                    if (nowTime - MyApplication.scanBleTimes.get(i) > 30000) {
                        MyApplication.scanBleTimes.remove(i);
                    }
                }
            }

            if (MyApplication.scanBleTimes.size() < 5) {
                try {
                    // When the adapter was never fetched on this screen, it is fetched here so the
                    // shared scan can still be stopped. Any exception is logged and the scan is
                    // left as it was.
                    if (MyApplication.scanCallback != null && mBluetoothAdapter == null) {
                        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                        mBluetoothAdapter = bluetoothManager.getAdapter();
                    }
                    if (MyApplication.scanCallback != null && mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                        mBluetoothAdapter.getBluetoothLeScanner().stopScan(MyApplication.scanCallback);
                        MyApplication.scanCallback = null;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Context not Initialize");
                }
            }

        } else {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
        scanCallback = null;
        // STOP_SEARCH_BLE is posted on every call, whether or not a scan was actually stopped.
        EventBus.getDefault().post("", "STOP_SEARCH_BLE");
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The legacy callback hops to the main thread through Flowable before touching the
            // list. It forwards only named devices with the camera prefix that match a stored
            // Wi-Fi device, passing RSSI 0, which maps to 5 bars.
            Flowable.just(device).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BluetoothDevice>() {
                @Override
                public void accept(BluetoothDevice device) throws Exception {
                    if (mBluetoothAdapter == null) {
                        return;
                    }
                    if (device != null) {
                        String deviceBLEName = device.getName();
                        String deviceBLEAddress = device.getAddress();
                        if (deviceBLEName != null && deviceBLEName.contains("CAM8Z6_")) {
                            // 判断, 是否为已绑定设备, 才进行刷新
                            Device deviceWifi = DataManager.getInstance().getDeviceWifiByAddress(deviceBLEAddress);
                            if (deviceWifi == null) {
                            } else {
                                refreshDeviceState(deviceBLEAddress, deviceBLEName, 0, true);
                            }
                        }
                    }
                }
            });

        }
    };

    @Subscriber(tag = "REFRESH_BLE_ONLINE_STATE")
    public void refreshBleOnLineState(HashMap<String, Object> parames) {
        // The keys and the Integer cast must match the map that the API 21 scan callback builds. A
        // missing key throws here.
        refreshDeviceState(parames.get("address").toString(), parames.get("name").toString(), (Integer) parames.get("rssi"), false);
    }

    public void showNotSupportBLE() {
        showShortToast(getString(R.string.tips_ble_not_support_g5a6r7p8r9o));
        // Finishing here ends the screen when the device lacks BLE.
        finish();
    }

    public void showNotOpenBluetooth() {
        // The answer returns as REQUEST_ENABLE_BT, and only RESULT_OK reruns initBle.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    private int scanResultCount = 0;

    /**
     * The whole scan chain is gated on both location permissions.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private final int REQUEST_CODE_RESULT = 1;
    private final int REQUEST_CODE_PERMISSIONS = 2;
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;
    private final int DIALOG_REQUEST_PERMISSIONS_WIFI = 12;

    private void requestMorePermissions() {
        // Granted leads straight to initBle. A plain refusal shows the explanation dialog, and a
        // refusal with don't-ask-again shows the app-settings dialog.
        PermissionUtils.checkMorePermissions(context, PERMISSIONS,
                new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        Log.d(TAG, "onHasPermission");
                        initBle();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        Log.d(TAG, "onUserHasAlreadyTurnedDown");
                        showExplainDialog();

                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                        showToAppSettingDialog();

                    }
                });
    }

    private void showExplainDialog() {
        // Positive asks the system again with REQUEST_CODE_PERMISSIONS, whose answer is handled in
        // onRequestPermissionsResult. Negative leaves scanning off until the next onStart.
        AlertDialogNoBackPress alertDialog = new AlertDialogNoBackPress(context,
                getString(R.string.need_location_permission_title), getString(R.string.access_request_permission_location_g5a6r7p8r9o),
                true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                if (isPositive) {
                    PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                }
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showToAppSettingDialog() {
        AlertDialogNoBackPress alertDialogNoBackPress = new AlertDialogNoBackPress(context, getString(R.string.need_location_permission_title), getString(R.string.access_request_permission_location_g5a6r7p8r9o), true, DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                if (isPositive) {
                    // After the user returns from app settings, onStart runs the permission chain
                    // again.
                    PermissionUtils.toAppSetting(context);
                }
            }
        });
        alertDialogNoBackPress.setCancelable(false);
        alertDialogNoBackPress.setCanceledOnTouchOutside(false);
        alertDialogNoBackPress.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int maskedRequestCode = requestCode & 0xFFFF;
        switch (maskedRequestCode) {
            case REQUEST_CODE_RESULT:
                if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    initBle();
                }
                break;
            case REQUEST_CODE_PERMISSIONS:
                // The answer is sorted into the same three outcomes, so another refusal brings the
                // explanation dialog back.
                PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                Log.d(TAG, "onHasPermission");
                                initBle();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                Log.d(TAG, "onUserHasAlreadyTurnedDown");
                                showExplainDialog();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                                showToAppSettingDialog();
                            }
                        });
                break;
        }
    }

    /**
     * Checks that location services, Bluetooth and Wi-Fi are all on. It returns true only when
     * all three are on. For each missing one it shows a dialog or the enable-Bluetooth request
     * and returns false.
     */
    private boolean checkLocationBluetoothWifiOn() {
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, the thread sleeps 200 ms and reads the providers once more
        // before treating location as off.
        if (!gps && !network) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (!gps && !network) {
            AlertDialogNoBackPress alertDialog = new AlertDialogNoBackPress(context, getString(R.string.access_open_location_g5a6r7p8r9o),
                    getString(R.string.access_open_location_tips_g5a6r7p8r9o),
                    true, 12, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (isPositive) {
                        Log.d(TAG, "start to Turn on location service...");
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 0 has no case in onActivityResult. The check reruns through
                        // onStart when the user comes back from settings.
                        startActivityForResult(intent, 0);
                    }
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            return false;
        } else if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "ble not open");
            showNotOpenBluetooth();
            return false;
        } else {
            // Wi-Fi gets one recheck after 500 ms. Unlike onConnectStart, a new prompt is built on
            // every failing call.
            if (!isWifiOn()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isWifiOn()) {
                Log.d(TAG, "need to Turn on wifi...");
                AlertDialogNoBackPress alertDialog = new AlertDialogNoBackPress(context, getString(R.string.access_open_wifi_g5a6r7p8r9o),
                        getString(R.string.access_open_wifi_tips_g5a6r7p8r9o),
                        true, DIALOG_REQUEST_PERMISSIONS_WIFI, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (isPositive) {
                            Log.d(TAG, "start to Turn on wifi...");
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                return false;
            } else {
                return true;
            }
        }
    }
}
