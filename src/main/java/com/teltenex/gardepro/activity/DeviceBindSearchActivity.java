/*
 * Scans for nearby Bluetooth LE devices whose advertised name contains "CAM8Z6_" and lists them so
 * the user can either start binding a new one or pick one already known to DataManager. Each
 * onStart runs the location permission check, which leads to initBle; initBle checks BLE support,
 * location, Bluetooth and Wi-Fi, then startSearchBLEDevice runs a scan plus a 10-second timer.
 * Scan hits from either callback go through renderToDeviceList into deviceList, the list the
 * adapter displays. Stopping is signalled over EventBus under the tag "STOP_SEARCH_BLE", and only
 * the "STOP_SEARCH_BLE_TIMEOUT" message makes searchStoped swap the searching panel for the tip or
 * no-device panel. The bound BluetoothLeService is also published to
 * MyApplication.sBluetoothLeService, which initBle reads to drop an existing connection.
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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.adapter.DeviceSearchAdapter;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.service.BluetoothLeService;
import com.teltenex.gardepro.view.BindWifiDeviceWindow;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.AlertDialogNoBackPress;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PermissionUtils;
import zuo.biao.library.util.ToolUtil;

public class DeviceBindSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the bind screen; a RESULT_OK coming back under it makes this screen finish
     * with RESULT_OK too.
     */
    private static final int REQUEST_DEVICE_BONDED = 102;
    /**
     * Request code for the system enable-Bluetooth prompt; a RESULT_OK coming back under it
     * re-runs initBle.
     */
    private static final int REQUEST_ENABLE_BT = 101;
    private static final String TAG = "DeviceBindSearchActivity";
    private LinearLayout llSearching;
    private LinearLayout llTip;
    private LinearLayout llNoDevice;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null until the
     * asynchronous bind from initData completes.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Assigned only in initBle, so startSearchBLEDevice and stop return early if they run before
     * it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Handle of the 10-second stop timer; it is replaced on each scan start and disposed in
     * onDestroy.
     */
    private Disposable mSearchBLESubscribe;
    private boolean firstRequestBle = true;

    /**
     * This is the same list object handed to the adapter, so it is changed in place and followed
     * by notifyDataSetChanged, and never reassigned.
     */
    private List<Device> deviceList;
    private DeviceSearchAdapter adapter;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            // The static copy is what initBle checks, and it is not cleared when the service
            // disconnects.
            MyApplication.sBluetoothLeService = mBluetoothLeService;
            // A failed initialize is only logged; the service reference stays set.
            if (!mBluetoothLeService.initialize()) {
                Log.e("Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Registered in initData only for ACTION_STATE_CHANGED and unregistered in onDestroy.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                        // A missing extra yields 0, which matches no STATE_* case and falls
                        // through to default.
                        final int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                        switch (currentState) {
                            case BluetoothAdapter.STATE_ON:
                                // Bluetooth turning on restarts scanning directly without the
                                // location and Wi-Fi checks in initBle; when the user accepts the
                                // enable prompt, this and the REQUEST_ENABLE_BT result can both
                                // start a scan.
                                startSearchBLEDevice();
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                Log.e("RecordActivity", "BluetoothAdapter.STATE_OFF");
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                Log.e("RecordActivity", "BluetoothAdapter.STATE_TURNING_ON");
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                Log.e("RecordActivity", "BluetoothAdapter.STATE_TURNING_OFF");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceBindSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData sets the adapter on the ListView
        // that initView looks up.
        setContentView(R.layout.device_bind_search_activity);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        llSearching = findView(R.id.ll_searching);
        llTip = findView(R.id.ll_tips_device_bluetooth);
        llNoDevice = findView(R.id.ll_tips_no_device);

        lvDeviceBluetooth = findView(R.id.lv_device_bluetooth);
    }

    private ListView lvDeviceBluetooth;

    @Override
    public void initData() {

        //注册蓝牙服务
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // The bind is asynchronous, so mBluetoothLeService is still null when this method returns.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, filter);

        deviceList = new ArrayList<>();
        adapter = new DeviceSearchAdapter(context, R.layout.item_device_search_view, deviceList);
        lvDeviceBluetooth.setAdapter(adapter);
    }

    /**
     * Scan callback used below Lollipop; each hit is moved onto the main thread before it touches
     * deviceList and the adapter.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Flowable.just(device).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BluetoothDevice>() {
                @Override
                public void accept(BluetoothDevice device) throws Exception {
                    Log.d(TAG, "onLeScan accept");
                    if (mBluetoothAdapter == null){
                        Log.d(TAG, "onLeScan accept");
                    }
                    if (device != null) {
                        Log.d(TAG, "onLeScan accept");
                        String name = device.getName();
                        String address = device.getAddress();

                        // Devices with no advertised name, or a name without the "CAM8Z6_" marker,
                        // are dropped.
                        if(name == null || !name.contains("CAM8Z6_")){
                            return;
                        }
                        Log.d(TAG, "onLeScan accept");
                        // This path passes 0 as the signal, because the rssi argument is not
                        // forwarded; a known address marks the device as already bound.
                        if(DataManager.getInstance().getDeviceWifiByAddress(address) != null){
                            renderToDeviceList(address, name, 0, true);

                        }else{
                            renderToDeviceList(address, name, 0, false);

                        }
                    }

                }
            });
        }
    };

    /**
     * Checked on every onStart by requestMorePermissions.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Matched in onRequestPermissionsResult; a grant under it runs initBle.
     */
    private final int REQUEST_CODE_RESULT = 1;
    /**
     * Request code for location permission requests; its result is re-checked through
     * PermissionUtils.
     */
    private final int REQUEST_CODE_PERMISSIONS = 2;
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;
    private final int DIALOG_REQUEST_PERMISSIONS_WIFI = 12;

    @Override
    public void initEvent() {
        lvDeviceBluetooth.setOnItemClickListener(this);
    }

    @Override
    public void finish(){
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // By this point onStop has already unregistered from EventBus, so the event that stop
        // posts does not reach searchStoped here.
        stop();
        if(mSearchBLESubscribe != null){
            mSearchBLESubscribe.dispose();
        }

        unbindService(mServiceConnection);

        unregisterReceiver(mStatusReceive);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because this runs on every onStart, coming back from the settings screens or the bind
        // screen runs initBle again and starts a new scan.
        requestMorePermissions();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        if (ToolUtil.avoidRepeatClick(view)){
            return;
        }

        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onForwardClick(View v) {
        // The top-bar button rescans: it empties the list, re-runs initBle and hides the no-device
        // panel.
        switch (v.getId()) {
            case zuo.biao.library.R.id.btn_topbar_first:
                initDeviceList();
                initBle();
                llNoDevice.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

        if (ToolUtil.avoidRepeatClick(v)){
            return;
        }

        // The position indexes deviceList directly, because the adapter wraps the same list.
        Device device = deviceList.get(position);

        // Status 0 means DataManager does not know this address, so binding starts; location,
        // Bluetooth and Wi-Fi must all be on first.
        if(device.getStatus() == 0){
            if(!checkLocationBluetoothWifiOn()){
                return;
            }

            // This posts the timeout message so the searching panel is swapped out before the bind
            // screen opens; the scan itself is not stopped here.
            EventBus.getDefault().post("STOP_SEARCH_BLE_TIMEOUT", "STOP_SEARCH_BLE");

            intent = BindWifiDeviceWindow.createIntent(context, device.getBleMac(), device.getName(),true );
            toActivity(intent, REQUEST_DEVICE_BONDED, false);
            return;
        }

        // Status 1 means the device is already known: it becomes the current device and the result
        // goes back to the caller.
        DataManager.getInstance().saveCurrentDevice(device);
        intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks location, then Bluetooth, then Wi-Fi; the first one that is off shows its prompt and
     * the method returns false. The sleeps block the calling thread for 200 ms and 500 ms, giving
     * a provider one more chance to report on.
     */
    private boolean checkLocationBluetoothWifiOn(){
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean net_enable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!gps_enable && !net_enable){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            gps_enable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            net_enable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if(!gps_enable && !net_enable){
            // The literal 12 equals DIALOG_REQUEST_PERMISSIONS_WIFI.
            final AlertDialogNoBackPress dialog = new AlertDialogNoBackPress(context,
                    getString(R.string.access_open_location_g5a6r7p8r9o),
                    getString(R.string.access_open_location_tips_g5a6r7p8r9o),
                    true,
                    12,
                    new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (isPositive) {
                        Log.d(TAG, "start to Turn on location service...");
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 0 matches no case in onActivityResult; the check is re-run
                        // only because onStart calls requestMorePermissions again on return.
                        startActivityForResult(locationIntent, 0);
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return false;
        }

        // A null or disabled adapter launches the system enable prompt, whose result arrives under
        // REQUEST_ENABLE_BT.
        if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "ble not open");
            showNotOpenBluetooth();
            return false;
        }

        if(!isWifiOn()){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(!isWifiOn()){

            Log.d(TAG, "need to Turn on wifi...");

            AlertDialogNoBackPress dialog = new AlertDialogNoBackPress(context,
                    getString(R.string.access_open_wifi_g5a6r7p8r9o),
                    getString(R.string.access_open_wifi_tips_g5a6r7p8r9o),
                    true,
                    DIALOG_REQUEST_PERMISSIONS_WIFI, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    if (isPositive) {
                        Log.d(TAG, "start to Turn on wifi...");
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // No result is expected here; returning to this screen re-runs the checks
                        // through onStart.
                        startActivity(intent);
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps only the low 16 bits, so a code such as 0x00010066 compares as 102
        // (REQUEST_DEVICE_BONDED).
        requestCode = requestCode & 0x0000ffff;
        // Non-OK results are ignored, so declining the Bluetooth prompt leaves the screen without
        // a scan.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    initBle();
                    break;

                case REQUEST_DEVICE_BONDED://绑定完成
                    intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

            }
        }
    }

    private void initDeviceList(){
        // Removing the list from itself empties it in place, so the adapter keeps pointing at the
        // same list.
        deviceList.removeAll(deviceList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a device once per BLE MAC, with the rssi of its first sighting; later sightings of the
     * same MAC change nothing.
     */
    private void renderToDeviceList(String address, String name, int rssi, boolean isBinded) {
        // The loop checks every entry without stopping early; a MAC already in the list is left
        // unchanged, including its signal and status.
        boolean isExist = false;
        for (int i=0; i<deviceList.size(); i++){
            Device tmpDevice = deviceList.get(i);
            if(tmpDevice.getBleMac().equals(address)){
                isExist = true;
            }
        }
        if(!isExist) {

            Device device = new Device();
            // The marker is stripped from the displayed name, e.g. "CAM8Z6_Door" becomes "Door".
            device.setName(name.replace("CAM8Z6_", ""));
            device.setBleMac(address);
            device.setModel("DEVICE_MODEL_WIFI");
            device.setSignal(rssi);

            deviceList.add(device);

            // Status is set after the add but before notifyDataSetChanged, so the new row renders
            // with it.
            if (isBinded) {
                device.setStatus(1);
            }else{
                device.setStatus(0);
            }


        }

        // The adapter is notified even when nothing was added.
        adapter.notifyDataSetChanged();
    }

    private boolean isWifiOpened() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Only WIFI_STATE_DISABLED counts as off; the enabling, disabling and unknown states count as
     * on, and so does any exception from getWifiState.
     */
    private boolean isWifiOn() {
        Boolean isOn = true;
        WifiManager wiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {
            int state = wiFiManager.getWifiState();
            isOn = (state == WifiManager.WIFI_STATE_DISABLED)? false:true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOn;
    }

    /**
     * Order matters: the adapter must be fetched before checkLocationBluetoothWifiOn, which
     * reads mBluetoothAdapter.
     */
    public void initBle() {

        // Any live connection to the current device is dropped before scanning.
        if(MyApplication.currentDeviceAddress != null
                && MyApplication.sBluetoothLeService != null){

            if(MyApplication.sBluetoothLeService.isConnected(MyApplication.currentDeviceAddress)){
                Log.d(TAG, "disconnect ble");
                MyApplication.sBluetoothLeService.disconnect(MyApplication.currentDeviceAddress);
            }
        }

        Log.d(TAG, "check SupportBLE");
        // 当前设备是否支持蓝牙4.0
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showNotSupportBLE();
            return;
        }
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if(!checkLocationBluetoothWifiOn()){
            return;
        }

        startSearchBLEDevice();
    }

    /**
     * Created once and reused, so stop passes the same instance to stopScan that startScan
     * received.
     */
    private ScanCallback scanCallback;
    public void startSearchBLEDevice(){

        // The searching panel is shown before the adapter and scanner checks below, which may
        // return without starting a scan or the timer.
        llSearching.setVisibility(View.VISIBLE);
        llTip.setVisibility(View.GONE);

        if (mBluetoothAdapter == null){
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if(mBluetoothAdapter.getBluetoothLeScanner() == null){
                return;
            }

            if(scanCallback == null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        Log.d(TAG, "onScanResult scanCallback");

                        // Hits that arrive after the adapter or its scanner becomes unavailable
                        // are ignored.
                        if(mBluetoothAdapter == null || mBluetoothAdapter.getBluetoothLeScanner() == null){
                            Log.d(TAG, "onScanResult scanCallback");
                            return;
                        }


                        BluetoothDevice device = result.getDevice();
                        if (null != device) {
                            Log.d(TAG, "onScanResult scanCallback");
                            String address = device.getAddress();
                            String name = device.getName();
                            final int rssi = result.getRssi();
                            Log.d("startSearchBLEDevice", "address=" + address
                                    + "  name=" + name + "  Rssi=" + rssi);


                            // Same name filter as the legacy callback, but here the real rssi is
                            // recorded.
                            if (name != null && name.contains("CAM8Z6_")) {

                                if(DataManager.getInstance().getDeviceWifiByAddress(address) != null){
                                    renderToDeviceList(address, name, rssi, true);

                                }else{
                                    renderToDeviceList(address, name, rssi, false);

                                }
                            }

                        }
                    }
                };
            }
            // No scan filters are given (null), so every advertiser is reported and the name check
            // in the callback does the filtering.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            Log.d(TAG, "getBluetoothLeScanner startScan 1");
            mBluetoothAdapter.getBluetoothLeScanner().startScan(null, settings, scanCallback);
        }else{
            // Any earlier legacy scan is stopped first; the empty message that stop posts is
            // ignored by searchStoped.
            stop();
            Log.d(TAG, "getBluetoothLeScanner startScan 2");
            mBluetoothAdapter.startLeScan(leScanCallback);
        }

        // 10 秒后停止搜索
        if(mSearchBLESubscribe != null){
            mSearchBLESubscribe.dispose();
        }
        mSearchBLESubscribe =  Flowable.timer(10, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {

            @Override
            public void accept(Long aLong) {
                // After 10 seconds the scan stops and the timeout message switches the panels.
                stop();
                EventBus.getDefault().post("STOP_SEARCH_BLE_TIMEOUT", "STOP_SEARCH_BLE");
            }
        });

    }

    public void stop() {

        // Does nothing before initBle has fetched the adapter.
        if (mBluetoothAdapter == null){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(scanCallback != null && mBluetoothAdapter.getBluetoothLeScanner() != null){
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }else{
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
        // The empty message does not match "STOP_SEARCH_BLE_TIMEOUT", so this post alone never
        // changes the panels.
        EventBus.getDefault().post("", "STOP_SEARCH_BLE");
    }


    @Subscriber(tag = "STOP_SEARCH_BLE")
    public void searchStoped(String msg) {
        // Only the timeout message updates the UI: with 0 devices the no-device panel shows, with
        // 1 or more the tip panel shows, and the searching panel is hidden in both cases.
        if(msg.equals("STOP_SEARCH_BLE_TIMEOUT")){
            if (deviceList == null || deviceList.size() == 0){
                llTip.setVisibility(View.GONE);
                llNoDevice.setVisibility(View.VISIBLE);
            }else{
                llTip.setVisibility(View.VISIBLE);
                llNoDevice.setVisibility(View.GONE);
            }
            llSearching.setVisibility(View.GONE);
        }
    }

    public void showNotSupportBLE() {


        Log.d(TAG, "showNotSupportBLE");

        showShortToast(getString(R.string.tips_ble_not_support_g5a6r7p8r9o));
        // The screen closes right after the toast, so no scan is attempted.
        finish();

    }


    public void showNotOpenBluetooth() {

        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result is handled in onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }


    /**
     * 申请定位权限
     */
    private void requestMorePermissions() {
        // Granted leads to initBle, an earlier denial leads to the explanation dialog, and the
        // "don't ask" case requests the permissions again under REQUEST_CODE_PERMISSIONS.
        PermissionUtils.checkMorePermissions(context,PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                Log.d(TAG, "onHasPermission");
                initBle();
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                Log.d(TAG, "onUserHasAlreadyTurnedDown:"+permission);
                showExplainDialog();

            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk:"+permission);
                PermissionUtils.requestMorePermissions(context,PERMISSIONS,REQUEST_CODE_PERMISSIONS);


            }
        });
    }

    /**
     * 显示已经拒绝的提示框
     */
    private void showExplainDialog() {
        AlertDialog.OnDialogButtonClickListener listener = new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {

                if (isPositive) {
                    // Its outcome returns through onRequestPermissionsResult under
                    // REQUEST_CODE_PERMISSIONS.
                    PermissionUtils.requestMorePermissions(context,PERMISSIONS,REQUEST_CODE_PERMISSIONS);

                }
            }
        };
        final AlertDialogNoBackPress dialog = new AlertDialogNoBackPress(context, getString(R.string.need_location_permission_title), getString(R.string.access_request_permission_location_g5a6r7p8r9o),true,DIALOG_REQUEST_PERMISSIONS_EXPLAIN,listener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * 显示已经不再询问的提示框
     */
    private void showToAppSettingDialog() {
        AlertDialog.OnDialogButtonClickListener listener = new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {

                if (isPositive) {
                    // Opens the app's system settings page; returning from it re-runs the
                    // permission check through onStart.
                    PermissionUtils.toAppSetting(context);
                }
            }
        };

        final AlertDialogNoBackPress dialog = new AlertDialogNoBackPress(context, getString(R.string.need_location_permission_title), getString(R.string.access_request_permission_location_g5a6r7p8r9o),true,DIALOG_REQUEST_PERMISSIONS_SET,listener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same 16-bit masking as in onActivityResult.
        requestCode = requestCode & 0x0000ffff;
        switch (requestCode){
            case REQUEST_CODE_RESULT:
                if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    initBle();
                }
                break;
            case REQUEST_CODE_PERMISSIONS:
                // Re-evaluates the grant after a request: granted leads to initBle, denied leads
                // to the explanation dialog, and "don't ask again" leads to the app-settings
                // dialog.
                PermissionUtils.onRequestMorePermissionsResult(context,PERMISSIONS,new PermissionUtils.PermissionCheckCallBack() {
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
            default:
                break;
        }
    }


}
