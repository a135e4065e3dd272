/*
 * Keeps one BluetoothGatt per device address in a map and takes each BLE link through connection,
 * delayed service discovery, enabling notifications on the control characteristic, and reads and
 * writes. Clients bind through LocalBinder and call initialize() first so the adapter is set, then
 * connect(address). Results arrive asynchronously in the shared GATT callback, which reports
 * progress to the rest of the app as EventBus posts whose string tags are "BLE_CONNECTED",
 * "DISCONNECTED", "BLUETOOTH_UUID" and "ACTIVATE_NOTIFICATION". The address map is the shared
 * state: connect adds entries, disconnect and the disconnected callback remove them, and close()
 * on unbind closes and clears them all.
 */
package com.teltenex.gardepro.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.teltenex.gardepro.event.CharacteristicChangeEvent;
import com.teltenex.gardepro.util.BLEConfig;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Consumer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

import zuo.biao.library.util.Log;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    /**
     * Set only by initialize(); connect, disconnect, setCharacteristicNotification and getDevice
     * return early while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    /**
     * One value shared by every device, so it holds whichever state connect or the callback wrote
     * last, not a per-address state.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;  //未连接
    private static final int STATE_CONNECTED = 2;    //已连接
    private static final int STATE_CONNECTING = 1;   //连接中

    private String tag = "====BLE====";   //tag
    /**
     * Reset to 0 each time services are discovered.
     */
    private int mNotifyDesEnableCount = 0; //批量激活

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {


        /**
         * 获取连接状态    callbacks on  android Service
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                Log.i(tag, "Connected to GATT server.");
                // Discovery is started 1000 ms after the link comes up, on RxJava's default timer
                // scheduler rather than on the callback thread; the boolean only says whether the
                // request was queued.
                Flowable.timer(1000, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        boolean suc = gatt.discoverServices();
                        Log.i(tag, "Attempting to start service discovery:" + suc + "   " + gatt.getDevice().getAddress());
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //断开连接
                mConnectionState = STATE_DISCONNECTED;
                String addr = gatt.getDevice().getAddress();

                //判断是否存在客户端、绑定的用户移除链接
                Log.e("BluetoothLeService", "===断开连接： " + mClientMap.containsKey(addr) + status);
                // Closing and removing the entry means a later connect(addr) builds a fresh
                // BluetoothGatt instead of reusing this one. gatt.close() below still runs when
                // disconnect() already removed the entry, so the passed gatt is released either
                // way.
                if (mClientMap.get(addr) != null) {
                    mClientMap.get(addr).close();
                    mClientMap.remove(addr);
                }
                gatt.close();
                //提示断开连接
                EventBus.getDefault().post(addr, "DISCONNECTED");
            }
        }

        /**
         * 设备服务已监听  callbacks 回调activity
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(tag, "onServicesDiscovered");
                mNotifyDesEnableCount = 0;  //重置开启通知操作
                // Notifications are switched on right after discovery, and "BLE_CONNECTED" is
                // posted 300 ms later, so the descriptor write is issued before listeners are told
                // the link is ready.
                setCharacteristicNotification(gatt.getDevice().getAddress());    //设置特征值限制--开启通知
                //设置特征值后稍作坐等
                Flowable.timer(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.i(tag, "onServicesDiscovered => post delay");
                        EventBus.getDefault().post(gatt.getDevice().getAddress(), "BLE_CONNECTED");
                    }
                });

            } else Log.i(tag, "onServicesDiscovered received: " + status);

        }


        /**
         * 特征值读取  callbacks
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped silently; successful ones are logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(tag, "onCharacteristicRead " + Arrays.toString(characteristic.getValue()));
                String addr = gatt.getDevice().getAddress();
                String uuid = characteristic.getUuid().toString();
                CharacteristicChangeEvent event = new CharacteristicChangeEvent(addr, uuid, characteristic.getValue());
                if (BLEConfig.CONTROL_NOTIFY_UUID.equals(uuid)) {
                }
            }
        }

        // Only logs the written value; the status, success or not, is not checked.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(tag, "onDescriptorWrite---" + Arrays.toString(descriptor.getValue()));
        }

        /**
         * 特性数据变化  反馈通知
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            Log.i(tag, data.toString());
            // A zero-length value yields an empty hex string, so empty notifications return here
            // without posting an event.
            String hex = ConvertUtils.bytes2HexString(data);
            if (null == data || TextUtils.isEmpty(hex))
                return;
            String addr = gatt.getDevice().getAddress();
            String uuid = characteristic.getUuid().toString();
            CharacteristicChangeEvent event = new CharacteristicChangeEvent(addr, uuid, data);
            // Only notifications from CONTROL_NOTIFY_UUID reach listeners, posted under
            // "BLUETOOTH_UUID" with the address, the UUID string and the raw bytes.
            if (BLEConfig.CONTROL_NOTIFY_UUID.equals(uuid)) {
                Log.e(tag, "CONTROL_NOTIFY_UUID onCharacteristicChanged");
                EventBus.getDefault().post(event, "BLUETOOTH_UUID");
            }

        }

        /**
         * 读取信号强度 rssi
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.i(tag, "rssi = " + rssi);
        }

        /**
         * 蓝牙数据写入成功通知
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(tag, "Characteristic sent.");
            // After each successful write, "ACTIVATE_NOTIFICATION" is posted with the address 300
            // ms later; the other listed statuses are only logged, and any other status does
            // nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(tag, "GATT_SUCCESS onCharacteristicWrite success.");
                Flowable.timer(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.i(tag, "post EventTag.ACTIVATE_NOTIFICATION");
                        EventBus.getDefault().post(gatt.getDevice().getAddress(), "ACTIVATE_NOTIFICATION");
                    }
                });
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.e(tag, "GATT_FAILURE");
            } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                Log.e(tag, "GATT_WRITE_NOT_PERMITTED");
            }
        }
    };

    private final IBinder mBinder = new LocalBinder();
    /**
     * Key is the address string exactly as passed to connect; value is the gatt created for it.
     */
    private HashMap<String, BluetoothGatt> mClientMap = new HashMap<>();

    /**
     * True while the address has a non-null entry, which lasts from connect until disconnect, the
     * disconnected callback or close; it therefore reports that a gatt exists, not that the link
     * is up.
     */
    public boolean isConnected(String addr) {

        return mClientMap.containsKey(addr) && mClientMap.get(addr) != null;
    }

    /**
     * Lets an in-process client that binds get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        // Every gatt has been closed by close() above, so a client that binds again must connect
        // again.
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager is cached across calls, while the adapter below is fetched again on
            // every call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.i(tag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.i(tag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    synchronized public boolean connect(final String address) {
        // Requires a successful initialize(); returning false here means no callback will follow.
        if (mBluetoothAdapter == null || address == null) {
            Log.i(tag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        Log.i(tag, address);
        // Previously connected device.  Try to reconnect.
        if (mClientMap.containsKey(address) && mClientMap.get(address) != null) {
            // Reuse path: asks the existing gatt to reconnect and returns its result without
            // creating a new gatt or touching the map.
            Log.i(tag, "Trying to use an existing mBluetoothGatt for connection.");
            // 重连设备
            if (mClientMap.get(address).connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        BluetoothDevice device = null;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address; that is
            // logged, device stays null and the method returns false.
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            Log.i(tag, e.getMessage());
        }
        if (device == null) {
            Log.i(tag, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        //直接连接设备 autoConnect==false
        BluetoothGatt btGatt;
        //如果版本允许 设置传输的模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above TRANSPORT_LE forces the LE transport for dual-mode devices;
            // older versions use the three-argument overload.
            btGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            btGatt = device.connectGatt(this, false, mGattCallback);
        }
        // Called right after connectGatt so the stack's cached service table for this device is
        // dropped and discovery reads the services afresh.
        refreshDeviceCache(btGatt);    //安卓蓝牙api缓存问题
        //添加蓝牙连至客户端  避免重复添加
        if (!mClientMap.containsKey(address)) {  //如果客户表里没有 这个物理地址对应的链接
            // Added only when the address is absent, so one address keeps one gatt.
            mClientMap.put(address, btGatt);
            Log.i(tag, "添加成功------" + address);
        }
        Log.i(tag, "Trying to create a new connection.");
        mConnectionState = STATE_CONNECTING;
        // True only means the attempt started; the outcome comes through onConnectionStateChange.
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect(String address) {
        if (mBluetoothAdapter == null) {
            Log.i(tag, "BluetoothAdapter not initialized");
            return;
        }
        Log.i(tag, address);
        BluetoothGatt btGatt = mClientMap.get(address);
        if (btGatt == null) {
            // An address mapped to null is removed and nothing else happens.
            mClientMap.remove(address);
            Log.i(tag, "BluetoothAdapter  do not contain device");
            return;
        }
        // Removing the entry before disconnecting makes isConnected(address) false at once, and
        // the later disconnected callback finds no entry and just closes the gatt it is given.
        mClientMap.remove(address);
        // "STOP_SEARCH_BLE" is posted with the address before the disconnect request is sent.
        EventBus.getDefault().post(address, "STOP_SEARCH_BLE");
        btGatt.disconnect();  //开始断开
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Closes each stored gatt; after the clear, every address needs a new connect.
        for (String key : mClientMap.keySet()) {
            mClientMap.get(key).close();
        }
        mClientMap.clear();
    }

    /**
     * Clears the device cache so that services, characteristics and descriptors
     * are rediscovered.
     *
     * @return true success
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // refresh is a hidden BluetoothGatt method reached by reflection; if it is absent,
            // getMethod throws, the exception is logged and false is returned.
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Log.e(tag, "An exception occurred while refreshing device");
        }
        return false;
    }

    //////////// 我的定制特性   /////////////////////////////////
    public void setCharacteristicNotification(final String addr) {
        // Enables CONTROL_NOTIFY_UUID notifications locally and on the device (its CCCD descriptor).
        // A missing service or characteristic throws inside the try and is only logged.
        if (mBluetoothAdapter == null || mClientMap.get(addr) == null) {
            Log.e(tag, "BluetoothAdapter not initialized");
            return;
        }
        Log.i(tag, "setCharacteristicNotification------Start");
        //设置指定的特征  Notification --- 读
        BluetoothGattService svr = mClientMap.get(addr).getService(UUID.fromString(BLEConfig.SVR_UUID));
        //解决部分设置出错
        try {
            BluetoothGattCharacteristic chartic = svr.getCharacteristic(UUID.fromString(BLEConfig.CONTROL_NOTIFY_UUID));
            // Local enabling only routes notifications to onCharacteristicChanged; the device
            // starts sending them only after its client configuration descriptor is written with
            // ENABLE_NOTIFICATION_VALUE below.
            mClientMap.get(addr).setCharacteristicNotification(chartic, true);
            BluetoothGattDescriptor descriptor = chartic.getDescriptor(UUID.fromString(BLEConfig.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mClientMap.get(addr).writeDescriptor(descriptor);
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        }
    }

    /**
     * 向特性写入数据
     */
    public void writeCharacteristicValue(String btDeviceAddress, String svrUuid,
                                         String characteristicUuid, byte[] value) {
        // Each failure below posts "BLE_WRITE_FAIL" with the address before returning; success is
        // only known later from onCharacteristicWrite.
        BluetoothGatt gatt = mClientMap.get(btDeviceAddress);  //通过mac一键分配gatt
        Log.d(tag, "write char svr:" + svrUuid + " char uuid=" + characteristicUuid + " value=" + value.toString());
        if (gatt == null) {
            EventBus.getDefault().post(btDeviceAddress, "BLE_WRITE_FAIL");
            Log.e(tag, "device not connect when writeCharateristicValue");
            return;
        }

        // Throws IllegalArgumentException if svrUuid is not a valid UUID string; the same holds
        // for characteristicUuid below.
        BluetoothGattService svr = gatt.getService(UUID.fromString(svrUuid));
        if (svr == null) {
            EventBus.getDefault().post(btDeviceAddress, "BLE_WRITE_FAIL");
            Log.e(tag, "no service");
            return;
        }

        //添加 特征 信息
        BluetoothGattCharacteristic chat =
                svr.getCharacteristic(UUID.fromString(characteristicUuid));
        if (chat == null) {
            EventBus.getDefault().post(btDeviceAddress, "BLE_WRITE_FAIL");
            Log.e(tag, "no gatt char");
            return;
        }
        //设置默认可以进行写操作
        chat.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        chat.setValue(value);

        // Android runs one GATT operation at a time per connection, so this returns false when
        // another read, write or descriptor write is still pending, for example right after
        // discovery while the notification descriptor write is in flight.
        boolean res = gatt.writeCharacteristic(chat);
        if (res == false) {
            Log.e(tag, "writeCharacteristic result=" + res);
            EventBus.getDefault().post(btDeviceAddress, "BLE_WRITE_FAIL");
        } else {
            Log.d(tag, "writeCharacteristic result=" + res);
        }
    }

    /**
     * Same lookup chain as the write, but failures are only logged and no event is posted; the
     * value arrives in onCharacteristicRead.
     */
    public void readCharacteristicValue(String btDeviceAddress, String svrUuid,
                                        String characteristicUuid) {
        BluetoothGatt gatt = mClientMap.get(btDeviceAddress);
        Log.d(tag, "read char svr:" + svrUuid + " char uuid=" + characteristicUuid);
        if (gatt == null) {
            Log.e(tag, "device not connect when readCharateristicValue");
            return;
        }

        BluetoothGattService svr = gatt.getService(UUID.fromString(svrUuid));
        if (svr == null) {
            Log.e(tag, "no service");
            return;
        }

        BluetoothGattCharacteristic chat =
                svr.getCharacteristic(UUID.fromString(characteristicUuid));
        if (chat == null) {
            Log.e(tag, "no gatt char");
            return;
        }

        gatt.readCharacteristic(chat);
    }

    /**
     * Returns a device object for any well-formed address whether or not it is connected; a
     * malformed address makes getRemoteDevice throw.
     */
    public BluetoothDevice getDevice(String addr) {
        if (mBluetoothAdapter == null)
            return null;

        return mBluetoothAdapter.getRemoteDevice(addr);
    }

    public void removeAll() {
        // Every gatt is closed, as in close(), and the map emptied. Afterwards isConnected is
        // false for every address.
        close();
    }
}
