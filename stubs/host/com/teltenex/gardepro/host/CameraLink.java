// The phone's link to a Wi-Fi trail camera: a stand-in for the device side (its Bluetooth LE and its Wi-Fi access
// point) through Robolectric's shadows; the camera's HTTP side is CameraStandIn at 192.168.8.1.
// Bluetooth (inRange): the camera advertises as CAM8Z6_<name> to LE scans and accepts a GATT connection with
// BLEConfig's service: CONTROL (ffb1, write) and CONTROL_NOTIFY (ffb2, notify, with its CCCD). The ASCII command
// "WIFI_ON" written to ffb1 makes it answer "OK" on ffb2 (only once the phone enabled notifications through the
// CCCD) and start its access point a second later; with answers = false it takes commands and stays silent.
// Call inRange with the phone's Bluetooth on (the LE scanner exists only then) and before the app scans.
// Wi-Fi: the access point CAM8Z6_<name> (password BuildConfig.WIFI_PASSWORD) comes up as a Wi-Fi network whose
// capabilities carry its WifiNetworkSpecifier, so ConnectivityManager answers a request for that SSID and password
// with onAvailable; when such a request is pending the phone joins it and gets the address 192.168.8.100.
// connect(app, name) puts the app straight in the state the Wi-Fi bind job leaves (BindWifiDeviceWindow):
// the phone on the camera's network, MyApplication.deviceWifiNetwork set and the process bound to it, the camera
// stored as a Wi-Fi device and as the current one, connected, MyApplication.currentDeviceAddress = its MAC
// (no Bluetooth link is opened: the app uses none once on the camera's network).
package com.teltenex.gardepro.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.teltenex.gardepro.BuildConfig;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.service.BluetoothLeService;
import com.teltenex.gardepro.util.BLEConfig;
import com.teltenex.gardepro.util.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraLink {

    /** The phone's address on a camera's network (the camera itself is 192.168.8.1). */
    public static final String PHONE_IP = "192.168.8.100";
    private static final int NET_ID = 108;

    private static CameraLink last;

    /** Name without the CAM8Z6_ prefix, and the camera's Bluetooth address. */
    public final String name, mac;
    /** false: the camera takes commands but never answers nor starts its access point. */
    public volatile boolean answers = true;
    /** Every command written to its CONTROL characteristic, as text. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private volatile boolean notifying;
    private Network network;
    private final Handler main = new Handler(Looper.getMainLooper());

    private CameraLink(String name) {
        this.name = name;
        int h = name.hashCode();
        mac = String.format("C0:FF:EE:%02X:%02X:%02X", h >> 16 & 0xff, h >> 8 & 0xff, h & 0xff);
        last = this;
    }

    /**
     * The phone ready to find a camera: Bluetooth LE and location on, the app's permissions granted, the app's
     * Bluetooth service bindable, and no service left from an earlier run.
     */
    public static void phoneReady(Application app) {
        MyApplication.sBluetoothLeService = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }

    /** The camera CAM8Z6_<name> is switched on near the phone: it advertises to LE scans and accepts GATT connections. */
    public static CameraLink inRange(String name) {
        CameraLink camera = new CameraLink(name);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(camera.mac);
        shadowOf(device).setName(BuildConfig.WIFI_PREFIX + name);
        shadowOf(device).setGattConnectionInterceptor(camera::accept);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -58, SystemClock.elapsedRealtimeNanos()));
        return camera;
    }

    /** A GATT connection from the phone: the camera offers its service, stands between the link and the app's callback, connects. */
    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BLEConfig.SVR_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(UUID.fromString(BLEConfig.CONTROL_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString(BLEConfig.CONTROL_NOTIFY_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BLEConfig.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(control);
        service.addCharacteristic(notify);
        final ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                if (descriptor.getCharacteristic() == notify) {
                    notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
                }
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c != control) {
                    return;
                }
                commands.add(new String(c.getValue()));
                if (answers && "WIFI_ON".equals(new String(c.getValue()))) {
                    main.postDelayed(() -> {
                        if (notifying) {
                            notify.setValue("OK".getBytes());
                            app.onCharacteristicChanged(g, notify);
                        }
                    }, 200);
                    main.postDelayed(CameraLink.this::startAccessPoint, 1000);
                }
            }
        });
        main.post(() -> link.notifyConnection(mac));
    }

    /** Puts the app in the state the Wi-Fi bind job leaves, for the camera CAM8Z6_<name>; returns the stored device. */
    public static Device connect(Application app, String name) {
        CameraLink camera = new CameraLink(name);
        camera.startAccessPoint();
        camera.phoneJoins();
        Device device = new Device();
        device.setName(name);
        device.setBleMac(camera.mac);
        device.setModel("DEVICE_MODEL_WIFI");
        MyApplication.deviceWifiNetwork = camera.network;
        HttpUtils.switchNetwork(app, camera.network);
        DataManager.getInstance().saveDeviceWifi(device);
        DataManager.getInstance().saveCurrentDevice(device);
        MyApplication.getInstance().setCurrentConntectedDevice(device);
        MyApplication.currentDeviceAddress = camera.mac;
        return device;
    }

    /** The last camera's access point goes down: its network is lost and the phone leaves it (no address). */
    public static void disconnect() {
        if (last == null || last.network == null) {
            return;
        }
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkCapabilities(last.network, ShadowNetworkCapabilities.newInstance());
        connectivity.removeNetwork(last.network);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(ShadowWifiInfo.newInstance());
        last.network = null;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The access point is up: requests for its SSID and password get onAvailable, and the phone joins if one asked. */
    void startAccessPoint() {
        network = ShadowNetwork.newInstance(NET_ID);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(BuildConfig.WIFI_PREFIX + name)
                .setWpa2Passphrase(BuildConfig.WIFI_PASSWORD).build());
        Map<?, ?> requests = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
        for (Object registration : requests.values()) {
            if (ReflectionHelpers.<NetworkRequest>getField(registration, "request").canBeSatisfiedBy(caps)) {
                phoneJoins();
                break;
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkCapabilities(network, caps);
    }

    /** The phone is on the access point's network with the address PHONE_IP. */
    private void phoneJoins() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).addNetwork(network, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(info).setSSID("\"" + BuildConfig.WIFI_PREFIX + name + "\"");
        shadowOf(info).setRssi(-45);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
