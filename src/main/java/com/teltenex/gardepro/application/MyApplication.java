/*
 * Holds process-wide app state. On start it installs crash recovery that silently restarts at the
 * main tab screen, chains a logging crash handler, sets up file logging in the log directory and
 * prunes old logs, then listens for foreground and background changes. The signed-in user and the
 * auth token are cached in static fields and loaded lazily from DataManager on first read. The
 * save methods write both the cache and the store, so reads stay in step while writes go through
 * here. Static Bluetooth and network handles are shared with other classes, and
 * disconnectCurrentNetwork uses them to drop the BLE link and then the Wi-Fi link.
 */
package com.teltenex.gardepro.application;

import android.app.Activity;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.OperationStatistic;
import com.teltenex.gardepro.model.User;
import com.teltenex.gardepro.service.BluetoothLeService;
import com.teltenex.gardepro.util.Constant;
import com.zxy.recovery.callback.RecoveryCallback;
import com.zxy.recovery.core.Recovery;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

public class MyApplication extends BaseApplication implements Utils.OnAppStatusChangedListener  {

    private static final String TAG = "MyApplication";


    /**
     * Set in onCreate; getInstance returns null until the platform has created the application.
     */
    private static MyApplication context = null;
    public static MyApplication getInstance() {
        return context;
    }

    // Bluetooth
    public static String currentDeviceAddress;


    /**
     * The feedback upload code reads cellularNetwork and deviceWifiNetwork from here when it picks
     * a network.
     */
    public static Network deviceWifiNetwork;
    public static Network cellularNetwork;
    public static ScanCallback scanCallback;
    /**
     * BLE service handle; disconnectCurrentNetwork checks it for null before using it with
     * currentDeviceAddress.
     */
    public static BluetoothLeService sBluetoothLeService;
    public static List<Long> scanBleTimes=new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // In silent RESTART mode a crash restarts the app at MainTabActivity without showing a
        // recovery screen, and MyCrashCallback receives the crash details for logging.
        Recovery.getInstance()
                .debug(true)
                .recoverInBackground(true)
                .recoverStack(true)
                .mainPage(MainTabActivity.class)
                .recoverEnabled(true)
                .callback(new MyCrashCallback())
                .silent(true, Recovery.SilentMode.RESTART)
                .init(this);
        // MyCrashHandler captures the default handler installed at this moment, so registering it
        // after Recovery.init puts it in front of whatever handler that setup left in place: it
        // logs first and then passes the crash on.
        MyCrashHandler.register();


        String directory = Constant.getLogDir();

        // The directory has to exist before the logger is pointed at it and before
        // deleteExpireLogs scans it.
        FileUtils.createOrExistsDir(directory);
        Log.getConfig().setDir(directory);
        Log.getConfig().setLogSwitch(true);
        Log.getConfig().setSaveDays(1);
        Log.getConfig().setLog2FileSwitch(true);
        Log.getConfig().setSingleTagSwitch(true);
        Log.getConfig().setBorderSwitch(false);
        Log.getConfig().setGlobalTag("GARDPRO");
        Log.getConfig().setFilePrefix("LOG-" + TimeUtils.date2String(new Date()) + "-");
        Log.getConfig().setFileExtension("log");

        // Expiry in seconds: 1 * 24 * 60 * 60 = 86400, one day, which matches setSaveDays(1).
        deleteExpireLogs(directory, 1 * 24 * 60 * 60);
        Log.d("TSS","onCreate log:"+directory);
        // Starts as foreground; the listener registered next flips the flag on each foreground or
        // background change.
        mAppOnBackground = false;
        AppUtils.registerAppStatusChangedListener(this);
    }

    /**
     * Returns 0 when no user is cached or stored; reading through getCurrentUser also fills the
     * cache.
     */
    public long getCurrentUserId() {
        currentUser = getCurrentUser();
        return currentUser == null ? 0 : currentUser.getId();
    }

    /**
     * Null means not yet loaded, so getToken asks DataManager again on every call until a non-null
     * token is stored.
     */
    private static String currentToken = null;
    public String getToken() {
        if (currentToken == null) {
            currentToken = DataManager.getInstance().getToken();
        }
        return currentToken;
    }

    /**
     * Writes the cache first, so later getToken calls return the new value without reading the
     * store.
     */
    public void saveToken(String newToken) {
        currentToken = newToken;
        DataManager.getInstance().saveToken(newToken);
    }


    public String getCurrentUserEmail() {
        currentUser = getCurrentUser();
        return currentUser == null ? null : currentUser.getEmail();
    }

    /**
     * Lazily loaded cache that is never reloaded once set, so changes to the stored user made
     * outside saveCurrentUser and logout are not seen here.
     */
    private static User currentUser = null;
    public User getCurrentUser() {
        if (currentUser == null) {
            currentUser = DataManager.getInstance().getCurrentUser();
        }
        return currentUser;
    }

    /**
     * Ignores null, and ignores a user that has neither a positive id nor a non-empty name. For
     * example, id 0 with name "" is dropped, while id 0 with name "a" is cached and stored.
     */
    public void saveCurrentUser(User user) {
        if (user == null) {
            Log.e(TAG, "saveCurrentUser  currentUser == null >> return;");
            return;
        }

        if (user.getId() <= 0 && StringUtil.isNotEmpty(user.getName(), true) == false) {
            Log.e(TAG, "saveCurrentUser  user.getId() <= 0 && StringUtil.isNotEmpty(user.getName(), true) == false >> return;");
            return;
        }

        currentUser = user;

        DataManager.getInstance().saveCurrentUser(currentUser);
    }


    /**
     * Held only in memory on this instance; disconnectCurrentNetwork clears it.
     */
    private Device mCurrentConntectedDevice;

    public Device getCurrentConntectedDevice() {
        return mCurrentConntectedDevice;
    }

    /**
     * Returns the value just set, so a caller can assign it and use it in one expression.
     */
    public Device setCurrentConntectedDevice(Device device) {
        this.mCurrentConntectedDevice = device;
        return this.mCurrentConntectedDevice;
    }

    /**
     * Makes the guest user (id 999999999, the one SplashActivity saves when nobody is signed in)
     * current in the cache and the store. The token is left as it is, and isLoggedIn looks only at
     * the token.
     */
    public void logout() {
        currentUser = new User();
        currentUser.setId(999999999L);
        DataManager.getInstance().saveCurrentUser(currentUser);
    }

    public boolean isCurrentUser(long userId) {
        return DataManager.getInstance().isCurrentUser(userId);
    }

    /**
     * Depends only on the token being non-null; the current user is not consulted.
     */
    public boolean isLoggedIn() {
        return getToken() != null;
    }

// operationStatistic  //////////////////////////////////////////////////////////////////////////////////

    public void addOperationStatisticSuccessTimes(final Context context) {
        OperationStatistic statistic = DataManager.getInstance().getOperationStatistic();
        if (statistic == null) {
            return;
        }
        statistic.addSuccessTimes();

        DataManager.getInstance().saveOperationStatistic(statistic);

        // Whether the app with this package is installed picks the dialog text and what the
        // positive button does.
        boolean isAWSAPPInstalled = AppUtils.isAppInstalled("com.amazon.mShop.android.shopping");
        Log.d("TSS", "AppUtils.isAppInstalled com.amazon.mShop.android.shopping: "+isAWSAPPInstalled);

        if (statistic.isRecommendedCondSatisfied()) {
            if (isAWSAPPInstalled){
                AlertDialog alertDialog = new AlertDialog(context, getString(R.string.awscommentTitle), getString(R.string.awscommentDetail_withAWSAPP), true, 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (isPositive) {

                            // Starts that package's launch intent from a new thread; any exception
                            // from the launch is swallowed.
                            new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            startActivity(getPackageManager().getLaunchIntentForPackage("com.amazon.mShop.android.shopping"));
                                        } catch (Exception e) {
                                        }
                                    }
                                }).start();
                        }
                    }
                });
                alertDialog.show();
            }else {
                AlertDialog alertDialog = new AlertDialog(context, getString(R.string.awscommentTitle), getString(R.string.awscommentDetail_noAWSAPP), false, 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (isPositive) {

                            new Thread(
                               new Runnable() {
                                   @Override
                                   public void run() {
                                   }
                               }).start();
                        }
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Same load, change and save steps as the success counter, but with no prompt; does nothing
     * when no statistic is stored.
     */
    public void addOperationStatisticFailedTimes() {
        OperationStatistic statistic = DataManager.getInstance().getOperationStatistic();
        if (statistic == null) {
            return;
        }
        statistic.addFailedTimes();

        DataManager.getInstance().saveOperationStatistic(statistic);
    }

    /**
     * Returns false when no statistic is stored.
     */
    public boolean isOperationStatisticRecommended() {
        OperationStatistic statistic = DataManager.getInstance().getOperationStatistic();
        if (statistic == null) {
            return false;
        }
        return statistic.isRecommendedCondSatisfied();
    }

    /**
     * Persists recommended = 1 on the stored statistic; does nothing when none is stored.
     */
    public void setRecommendOperationStatistic() {
        OperationStatistic statistic = DataManager.getInstance().getOperationStatistic();
        if (statistic == null) {
            return;
        }
        statistic.setRecommended(1);

        DataManager.getInstance().saveOperationStatistic(statistic);
    }

    /**
     * Called by the AppUtils listener registered in onCreate.
     */
    @Override
    public void onForeground(Activity activity) {
        Log.d("onforeground ");
        setAppOnBackground(false);
    }

    @Override
    public void onBackground(Activity activity) {
        Log.d("onBackground ");
        setAppOnBackground(true);
    }

    private boolean mAppOnBackground;
    public boolean isAppOnBackground()
    {
        return mAppOnBackground;
    }
    public void setAppOnBackground(boolean isAppOnBackground) {
        mAppOnBackground = isAppOnBackground;
    }

    /**
     * Receives crash details from Recovery and only logs them under the MyApplication tag.
     */
    private class MyCrashCallback implements RecoveryCallback {
        @Override
        public void stackTrace(String exceptionMessage) {
            Log.d("MyApplication", exceptionMessage);
        }

        @Override
        public void cause(String cause) {
            Log.d("MyApplication", cause);
        }

        @Override
        public void exception(String exceptionMessage, String throwClassName, String throwMethodName, int throwLineNumber) {
            Log.d("MyApplication", " exception throwClassName:"+throwClassName);
            Log.d("MyApplication", " exception throwMethodName:"+throwMethodName);
            Log.d("MyApplication", " exception throwLineNumber:"+throwLineNumber);
        }

        @Override
        public void throwable(Throwable throwable) {
            Log.d("MyApplication", " throwable:"+throwable.getMessage());
        }
    }

    /**
     * Deletes every file whose last-modified time is at least expireSeconds old, plus every file
     * whose extension contains "zip" whatever its age; both times are in seconds. With 86400: a
     * log modified 90000 s ago is deleted, one modified 3600 s ago is kept, and a zip modified
     * 3600 s ago is deleted.
     */
    private void deleteExpireLogs(String directory, final long expireSeconds) {
        final long curTime = System.currentTimeMillis() / 1000;
        Log.d("TSS", "deleteExpireLogs dir:" + directory + " curTime:"+curTime);
        FileUtils.deleteFilesInDirWithFilter(directory, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                long lastModifyTime = FileUtils.getFileLastModified(pathname)/1000;
                if (curTime - lastModifyTime >= expireSeconds) {
                    Log.d("TSS","delete file:"+pathname);
                    return true;
                }
                if (FileUtils.getFileExtension(pathname).contains("zip")) {
                    Log.d("TSS","delete zip file:"+pathname);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * First drops the BLE link to currentDeviceAddress if the service reports it connected, then
     * the Wi-Fi link. On Android Q and later no Wi-Fi call is made: the stored current device, if
     * any, is marked with type "disconnecting" and saved, the in-memory connected device is
     * cleared, and true is returned even when no device is stored.
     */
    public boolean disconnectCurrentNetwork() {
        if (sBluetoothLeService != null && sBluetoothLeService.isConnected(currentDeviceAddress)) {
            sBluetoothLeService.disconnect(currentDeviceAddress);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Device device = DataManager.getInstance().getCurrentDevice();
            if (device != null) {
                Log.i("MyApplication", "disconnect wifi android Q");

                device.setType("disconnecting");
                DataManager.getInstance().saveCurrentDevice(device);

                MyApplication.getInstance().setCurrentConntectedDevice(null);

                Log.i("MyApplication", "currentDevice.getType()"+device.getType());
            }
            return true;

        } else {
            // Before Q this returns false when there is no WifiManager or Wi-Fi is off. Otherwise
            // it disables the current network id, clears the connected device and returns the
            // result of disconnect().
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiManager==null||!wifiManager.isWifiEnabled()) {
                Log.i("MyApplication", "Wifi is disconnect fail");
                return false;
            } else{
                wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());

                setCurrentConntectedDevice(null);

                Log.i("MyApplication", "Wifi is disconnected");

                return wifiManager.disconnect();
            }
        }
    }

}
