/*
 * Runs one connect attempt driven by events: EventBus subscribers react to BLE events filtered by
 * mac, and joining marks the switch from the BLE phase to the WIFI phase. One timeout Runnable
 * posted at start is removed on success, failure or destroy. connected and fail both return at
 * once while the window is finishing, and fail also drops any pending network request. On success
 * the network is stored in MyApplication and bound to the process before the device is saved and
 * the window moves on through onForwardClick.
 */
package com.teltenex.gardepro.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenex.gardepro.BuildConfig;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.event.CharacteristicChangeEvent;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.service.BluetoothLeService;
import com.teltenex.gardepro.util.BLEConfig;
import com.teltenex.gardepro.util.HttpUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.Arrays;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.util.Log;

/**
 * 连接 WIFI 相机：经 BLE 让相机打开热点，再连上热点<br>
 * 1. BLE 连接 bleMac（MyApplication.sBluetoothLeService，为 null 时先绑定服务），BLE_CONNECTED 后向
 * BLEConfig.SVR_UUID / CONTROL_UUID 写 ASCII "WIFI_ON"；<br>
 * 2. 相机打开热点 BuildConfig.WIFI_PREFIX + name（密码 BuildConfig.WIFI_PASSWORD），在 CONTROL_NOTIFY_UUID
 * 上通知 ASCII "OK"；<br>
 * 3. 经 ConnectivityManager.requestNetwork 连上热点，onAvailable 时记下网络、已连接设备并保存设备
 * （bind 为 true 时加入 WIFI 设备列表），返回 RESULT_OK 和 DEVICE_MAC_ADDRESS。<br>
 * BLE 写失败、断开或 30 秒内没有连上时显示失败信息。
 */
public class BindWifiDeviceWindow extends BaseBottomWindow {
    private static final String TAG = "BindWifiDeviceWindow";

    /**
     * The same key carries the address in the starting intent and in the result intent.
     */
    public static final String DEVICE_MAC_ADDRESS = "DEVICE_MAC_ADDRESS";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String DEVICE_BIND = "DEVICE_BIND";

    /** 让相机打开 WIFI 热点 */
    private static final byte[] COMMAND_WIFI_ON = "WIFI_ON".getBytes();
    /** 相机的应答：热点已打开 */
    private static final byte[] ANSWER_OK = "OK".getBytes();
    /**
     * Milliseconds from initData until the attempt counts as failed; one budget covers the BLE
     * connect, the camera's answer and joining the hotspot.
     */
    private static final long TIMEOUT = 30000;

    private TextView tvName;
    private TextView tvMsg;
    private ProgressBar pbProgress;

    /**
     * Must be present: every subscriber calls mac.equals, so a missing extra throws on the first
     * event.
     */
    private String mac;
    private String name;
    private boolean bind;
    /** 收到相机应答后为 true，此后 BLE 断开不算失败 */
    private boolean joining;
    /**
     * True only when this window bound the service itself, so onDestroy unbinds only what it
     * bound.
     */
    private boolean serviceBound;
    /**
     * Kept so fail can withdraw a hotspot request that is still waiting.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Main-looper handler, so the timeout runs fail on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 重新连接已保存的 WIFI 相机
     */
    public static Intent createIntent(Context context, String bleMac, String name) {
        // Reconnect path with bind false: the device becomes current but is not added to the WIFI
        // list.
        return createIntent(context, bleMac, name, false);
    }

    /**
     * @param bind true：首次绑定，连上后加入 WIFI 设备列表
     */
    public static Intent createIntent(Context context, String bleMac, String name, boolean bind) {
        return new Intent(context, BindWifiDeviceWindow.class).putExtra(DEVICE_MAC_ADDRESS, bleMac)
                .putExtra(DEVICE_NAME, name).putExtra(DEVICE_BIND, bind);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Stored in the application-wide field, so later windows skip binding and call connect
            // directly.
            MyApplication.sBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged; connect still runs, and its result decides
            // whether the attempt fails.
            if (!MyApplication.sBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Runs 30 s after initData unless connected, fail or onDestroy removed it first.
            fail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_wifi_device_window);

        // initData needs the views that initView finds, so this order matters.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        tvName = findView(R.id.tv_bind_wifi_name);
        tvMsg = findView(R.id.tv_bind_wifi_msg);
        pbProgress = findView(R.id.pb_bind_wifi);
    }

    @Override
    public void initData() {
        super.initData();
        intent = getIntent();
        mac = intent.getStringExtra(DEVICE_MAC_ADDRESS);
        name = intent.getStringExtra(DEVICE_NAME);
        bind = intent.getBooleanExtra(DEVICE_BIND, false);
        tvName.setText(name);
        tvMsg.setText(R.string.tips_wifi_device_connecting);

        // Set before connecting and left set even if the attempt fails.
        MyApplication.currentDeviceAddress = mac;
        // Registered before any connect call, so no BLE event for this mac arrives unheard;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // The timeout starts before the service binding, so binding time counts against the 30 s.
        handler.postDelayed(timeout, TIMEOUT);
        if (MyApplication.sBluetoothLeService == null) {
            // Binding is asynchronous; connect runs later from onServiceConnected.
            serviceBound = bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        } else {
            connect();
        }
    }

    private void connect() {
        // A false return fails at once instead of waiting for the timeout.
        if (!MyApplication.sBluetoothLeService.connect(mac)) {
            fail();
        }
    }

    @Subscriber(tag = "BLE_CONNECTED")
    public void onBleConnected(String address) {
        // Events for other devices are ignored; every handler filters on mac the same way.
        if (mac.equals(address)) {
            // The command goes out as soon as the BLE link is up; the answer comes later through
            // the BLUETOOTH_UUID event.
            MyApplication.sBluetoothLeService.writeCharacteristicValue(mac, BLEConfig.SVR_UUID, BLEConfig.CONTROL_UUID, COMMAND_WIFI_ON);
        }
    }

    @Subscriber(tag = "ACTIVATE_NOTIFICATION")
    public void onCommandWritten(String address) {
        // Only changes the message; once joining, the join text is left in place.
        if (mac.equals(address) && !joining) {
            tvMsg.setText(R.string.tips_wifi_device_starting);
        }
    }

    @Subscriber(tag = "BLUETOOTH_UUID")
    public void onCameraAnswer(CharacteristicChangeEvent event) {
        // Must match "OK" byte for byte. Any other answer, or a repeat after joining, is ignored,
        // so joinWifi runs once until fail resets joining.
        if (mac.equals(event.getAddress()) && Arrays.equals(ANSWER_OK, event.getValue()) && !joining) {
            joining = true;
            joinWifi();
        }
    }

    @Subscriber(tag = "BLE_WRITE_FAIL")
    public void onWriteFail(String address) {
        // A failed write fails the attempt in either phase.
        if (mac.equals(address)) {
            fail();
        }
    }

    @Subscriber(tag = "DISCONNECTED")
    public void onDisconnected(String address) {
        // Once joining, a BLE disconnect no longer counts as failure; from then on only the
        // timeout or a write failure ends the attempt.
        if (mac.equals(address) && !joining) {
            fail();
        }
    }

    /**
     * 连接相机热点；API 29 起用 WifiNetworkSpecifier，之前先加入并启用该热点的配置
     */
    private void joinWifi() {
        // The SSID is the build prefix followed by the name exactly as passed in the intent.
        String ssid = BuildConfig.WIFI_PREFIX + name;
        tvMsg.setText(getString(R.string.tips_wifi_device_joining, ssid));
        // Not requiring INTERNET lets the request be met by a hotspot that has no outside
        // connection.
        NetworkRequest.Builder request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // From API 29 the specifier names the hotspot and its passphrase; below that the request
        // has no specifier, and the hotspot is configured and enabled through WifiManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(ssid)
                    .setWpa2Passphrase(BuildConfig.WIFI_PASSWORD).build());
        } else {
            addNetwork(ssid);
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(final Network network) {
                // The callback arrives off the UI thread, so the result is handed to the UI thread
                // before views and state are touched.
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected(network);
                    }
                });
            }
        };
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).requestNetwork(request.build(), networkCallback);
    }

    @SuppressWarnings("deprecation")
    private void addNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes plain-text SSID and key values wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + BuildConfig.WIFI_PASSWORD + "\"";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Enabling with disableOthers true moves the device from its current WIFI to the hotspot.
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }

    /**
     * 已连上相机热点：之后的相机请求都走这个网络
     */
    private void connected(Network network) {
        // A late onAvailable after the window started finishing changes nothing.
        if (isFinishing()) {
            return;
        }
        // Removed first, so the timeout cannot call fail after success.
        handler.removeCallbacks(timeout);
        MyApplication.deviceWifiNetwork = network;
        // Binds the whole process, so cloud requests also go through the hotspot until
        // switchNetwork is called again.
        HttpUtils.switchNetwork(context, network);

        // A saved device is reused so its stored fields are kept; otherwise a new WIFI device is
        // built from mac and name.
        Device device = DataManager.getInstance().getDeviceWifiByAddress(mac);
        if (device == null) {
            device = new Device();
            device.setBleMac(mac);
            device.setName(name);
            device.setModel("DEVICE_MODEL_WIFI");
        }
        // Clears any disconnecting mark left from an earlier session.
        device.setType(null);
        // Only a first binding adds the device to the list; a reconnect still becomes the current
        // device below.
        if (bind) {
            DataManager.getInstance().saveDeviceWifi(device);
        }
        DataManager.getInstance().saveCurrentDevice(device);
        MyApplication.getInstance().setCurrentConntectedDevice(device);
        onForwardClick(null);
    }

    private void fail() {
        if (isFinishing()) {
            return;
        }
        // Removed so the timeout cannot fire again after a failure raised by an event.
        handler.removeCallbacks(timeout);
        // Withdraws a hotspot request still waiting, so a late onAvailable cannot succeed after
        // the failure message.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        // Resetting joining lets a later OK answer start a new join and makes a disconnect count
        // as a failure again.
        joining = false;
        // No retry starts; the window stays open showing the failure text.
        pbProgress.setVisibility(View.GONE);
        tvMsg.setText(R.string.tips_wifi_device_failed);
    }

    @Override
    protected void setResult() {
        // RESULT_OK with the BLE address under the same key used for the input.
        setResult(RESULT_OK, new Intent().putExtra(DEVICE_MAC_ADDRESS, mac));
    }

    @Override
    protected void onDestroy() {
        // Removed so the timeout cannot run after the window is gone.
        handler.removeCallbacks(timeout);
        EventBus.getDefault().unregister(this);
        // Unbinds only the binding made in initData; the service reference in MyApplication is
        // left as it is.
        if (serviceBound) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }
}
