/*
 * Runs the main bottom-tab screen: it switches among six lazily created fragments and keeps the
 * top device bar in step with the device DataManager holds as current. selectDevice reads that
 * device and decides which tabs are visible, with one set for the WIFI model and another for other
 * models. It also starts or stops a ten-second standby timer and posts DEVICE_SWITCH. onResume,
 * the connectivity receiver and selectDevice each judge the WIFI link by a 192.168.8 address plus
 * Device.compareTo, then pass the verdict to changeConnectState. EventBus subscribers and
 * onActivityResult send gallery select, download and delete actions to whichever gallery fragment
 * is visible. What onCreate and onResume set up is released in onDestroy.
 */
package com.teltenex.gardepro.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.StringUtils;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.fragment.CameraFragment;
import com.teltenex.gardepro.fragment.GalleryFragment;
import com.teltenex.gardepro.fragment.GalleryWifiFragment;
import com.teltenex.gardepro.fragment.PricingFragment;
import com.teltenex.gardepro.fragment.SettingsFragment;
import com.teltenex.gardepro.fragment.StatusFragment;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.DeviceCode;
import com.teltenex.gardepro.model.GallerySelectedVo;
import com.teltenex.gardepro.util.HttpUtils;
import com.teltenex.gardepro.util.MyTimerTask;
import com.teltenex.gardepro.view.BindGuideWindow;
import com.teltenex.gardepro.view.BindWifiDeviceWindow;
import com.teltenex.gardepro.view.BottomMenuSecondWindow;
import com.teltenex.gardepro.view.ChooseDeviceModelWindow;
import com.teltenex.gardepro.view.ConfirmWindow;
import com.teltenex.gardepro.view.DeviceChooserDialog;
import com.teltenex.gardepro.view.ImportVersionInfoWindow;
import com.teltenex.gardepro.view.InfoWindow;
import com.teltenex.gardepro.view.ToolbarDialog;

import java.net.UnknownHostException;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseBottomTabActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.AlertDialogNoBackPress;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PermissionUtils;
import zuo.biao.library.util.ToolUtil;

    /**
     * The base bottom-tab activity supplies the inherited currentPosition, the fragment container
     * handling and tab switching, and it calls the overrides below. The implemented interfaces
     * carry view clicks, HTTP results, bottom drags and device-chooser picks back into this class.
     */
    public class MainTabActivity extends BaseBottomTabActivity implements OnBottomDragListener, OnHttpResponseListener,
            View.OnClickListener, DeviceChooserDialog.OnDialogItemClickListener {

        private static final String TAG = "MainTabActivity";

        /**
         * Request codes passed to toActivity and matched in onActivityResult after masking to the
         * low 16 bits. Every value here is below 65536, for example 50026 is 0xC36A, so the mask
         * leaves them unchanged.
         */
        public static final int REQUEST_TO_QRCODE_SCAN = 50010;
        public static final int REQUEST_TO_BLUETOOTH_SEARCH = 50011;
        public static final int REQUEST_TO_BLUETOOTH_CONNECT = 50012;
        public static final int REQUEST_TO_PHOTO_DELETE = 50020;
        public static final int REQUEST_TO_VIDEO_DELETE = 50021;
        public static final int REQUEST_TO_BIND_MODEL = 50022;
        public static final int REQUEST_TO_SWITCH_DEVICE = 50023;
        public static final int REQUEST_TO_BOTTOM_MENU_ACTION = 50024;
        public static final int REQUEST_TO_GALLERY_DELETE = 50025;
        public static final int REQUEST_TO_MEDIA_DELETE = 50026;

        /**
         * Dialog id given to DeviceChooserDialog in showDeviceChooser; onDialogItemClick acts only
         * when it receives this id back.
         */
        private static final int DIALOG_CHOOSER_DEVICE = 1;

        /**
         * Holds string resource ids as decimal text, indexed by tab position 0 to 5; selectTab
         * turns one back into an int with Integer.parseInt and then calls getString. Positions 4
         * and 5 share the gallery title.
         */
        private static final String[] TAB_NAMES = {
                String.valueOf(R.string.page_title_home_g5a6r7p8r9o),
                String.valueOf(R.string.tab_camera_g5a6r7p8r9o),
                String.valueOf(R.string.tab_status_g5a6r7p8r9o),
                String.valueOf(R.string.settings),
                String.valueOf(R.string.tab_gallery_g5a6r7p8r9o),
                String.valueOf(R.string.tab_gallery_g5a6r7p8r9o)};
        /**
         * Fragment cache filled by getFragment. Each field stays null until its tab is first
         * requested, and after that the same instance is reused.
         */
        private CameraFragment cameraFragment;
        private StatusFragment statusFragment;
        private SettingsFragment settingsFragment;
        private GalleryFragment galleryFragment;
        private GalleryWifiFragment galleryWifiFragment;
        private PricingFragment pricingFragment;
        private RelativeLayout rlDeviceChooser;
        private LinearLayout llDeviceChooserBar;
        private LinearLayout llDeviceChooserInfo;
        private LinearLayout llNoDevice;
        private TextView tvCurrentDevice;
        private ImageButton  ibTopbarAccount;
        private Button btnTopbarFirst;
        private Button btnTopbarSecondary;
        /**
         * Bottom tab containers for positions 0 to 5. selectDevice shows 1 and 5 and hides 0 and 4
         * for a WIFI device, does the reverse for other models, and leaves 2 and 3 alone.
         */
        private LinearLayout llTab0, llTab1, llTab2, llTab3, llTab4,llTab5;
        private LinearLayout llSignal;
        private LinearLayout llSignalProgress;
        private ImageView ivDisconnected;
        private RelativeLayout rlTopBar;
        private LinearLayout llTabBar;
        /**
         * Only the camera permission is checked and requested. A grant leads to bindScan, which
         * opens the QR scanner.
         */
        private final String[] PERMISSIONS = {Manifest.permission.CAMERA};
        private ToolbarDialog toolbar = null;
        /**
         * Permission request codes read in onRequestPermissionsResult. REQUEST_CODE_RESULT - 1
         * evaluates to 0 and is used there as an index into the permissions array.
         */
        private final int REQUEST_CODE_RESULT = 1;
        private final int REQUEST_CODE_PERMISSIONS = 2;
        /**
         * Request codes passed to the permission AlertDialogs; their button listeners do not read
         * them.
         */
        private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
        private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;
        private boolean toListAgain = true;
        /**
         * Time of the last back press that showed the exit toast. Because it starts at 0, the
         * first press always shows the toast: now minus 0 is far above 2000.
         */
        private long firstTime = 0;
        /**
         * Non-null only while a WIFI device is current. setTimer replaces it and stopTimer clears
         * it.
         */
        private MyTimerTask timerTask;
        /**
         * Set once by requestCellular. Being non-null also stops later resumes from registering a
         * second request, and onDestroy unregisters it.
         */
        private ConnectivityManager.NetworkCallback cellularCallback;
        private BroadcastReceiver mBroadcastReceiver;
        private static final int HANDLER_TIMER_TASK = 1;
        /**
         * Bound to the main looper, so the timer thread can post HANDLER_TIMER_TASK and have
         * standbyReset run on the UI thread. Any exception from the reset is swallowed here.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_TIMER_TASK:
                        try {
                            standbyReset();
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        };


        /**
         * Plain intent for starting this activity; no extras are read from it.
         */
        public static Intent createIntent(Context context) {
            return new Intent(context, MainTabActivity.class);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before setContentView so the base class sees full-screen permission when it lays
            // out the content.
            canFullScreen = true;
            setContentView(R.layout.main_tab_activity, this);
            // Registered before initData, so subscribers such as SYNC_DEVICE_LIST are live by the
            // time selectDevice posts its delayed DEVICE_SWITCH.
            EventBus.getDefault().register(this);

            // The status tab (2) is treated as current from the start. initData's first
            // selectDevice therefore hides the connection banner and does not redirect to another
            // tab.
            currentPosition = 2;
            // initView must run before initData, because selectDevice writes to the views that
            // initView looks up.
            initView();
            initData();
            initEvent();
            registerBroadcastReceiver();
        }

        @Override
        protected void onResume() {
            super.onResume();

            // requestCellular returns at once after its first success. requestWifinetwork records
            // the current Wi-Fi Network for the HttpUtils.switchNetwork call in selectDevice.
            requestCellular();
            requestWifinetwork();
            Log.d(TAG,"MainTabActivity onResume "+ currentPosition);
            Device device =DataManager.getInstance().getCurrentDevice();
            // With no current device the bar colours are not touched here.
            // showInformationToConnectionWifiDevice then hides the banner, because its device
            // check fails on null.
            if (device != null) {
                Log.d(TAG,"device.getModel():"+ device.getModel());
                Log.d(TAG,"ToolUtil.getIP(context):"+ ToolUtil.getIP(context));
                Log.d(TAG,"MyApplication.getInstance().getCurrentConntectedDevice():"+ MyApplication.getInstance().getCurrentConntectedDevice());
                Log.d(TAG,"device:"+ device);
                //当前为WIFI设备，IP以192.168.8开始，且与当前连接的设备一致时才算已连接
                if (device.getModel().equals("DEVICE_MODEL_WIFI") && ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),device)) {
                    changeConnectState(true);
                } else {
                    changeConnectState(false);
                }
            }
            showInformationToConnectionWifiDevice(device,currentPosition);

        }

        /**
         * 提示连接的WIFI设备
         * @param device
         * @param index
         */
        private void showInformationToConnectionWifiDevice(Device device,int index) {
            // The index is passed in rather than read from currentPosition so that selectTab can
            // judge the tab being entered. For example, index 2 always hides the banner. Index 4
            // with a connected WIFI device shows it, and with a 4G device hides it.
            if(index == 2){
                //设备状态页时，不提示连接
                llDeviceChooserInfo.setVisibility(View.GONE);
            }else{
                //其他页时，需要提示
                if(device!=null && device.getModel()!=null && device.getModel().equals("DEVICE_MODEL_WIFI") && ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),device)){
                    llDeviceChooserInfo.setVisibility(View.VISIBLE);
                }else{
                    llDeviceChooserInfo.setVisibility(View.GONE);
                }

            }

        }


        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Receiver, timer, EventBus and the cellular request are released here, each matching
            // its set-up in onCreate, selectDevice or onResume.
            unregisterBroadcastReceiver();
            stopTimer();
            EventBus.getDefault().unregister(this);
            if (cellularCallback != null) {
                ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(cellularCallback);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public int getFragmentContainerResId() {
            // Layout id of the container where the base class places the fragments returned by
            // getFragment.
            return R.id.flMainTabFragmentContainer;
        }

        @Override
        public void initView() {
            super.initView();
            // Inherited animation field, set here to the bottom push-out animation.
            exitAnim = R.anim.bottom_push_out;

            rlDeviceChooser = findView(R.id.ll_device_chooser);
            llDeviceChooserBar = findView(R.id.ll_device_chooser_bar);
            llDeviceChooserInfo = findView(R.id.ll_device_topbar_info);
            llNoDevice = findView(R.id.ll_no_device);
            ibTopbarAccount = findView(R.id.ib_topbar_account);
            btnTopbarFirst = findView(R.id.btn_topbar_first);
            btnTopbarSecondary = findView(R.id.btn_topbar_secondary);
            tvCurrentDevice = findView(R.id.tv_device_current);

            llTab0 = findView(R.id.llBottomTabTab0);
            llTab1 = findView(R.id.llBottomTabTab1);
            llTab2 = findView(R.id.llBottomTabTab2);
            llTab3 = findView(R.id.llBottomTabTab3);
            llTab4 = findView(R.id.llBottomTabTab4);
            llTab5 = findView(R.id.llBottomTabTab5); //wifi_gallery
            llSignal = findView(R.id.ll_signal);
            llSignalProgress = findView(R.id.ll_signal_progress);
            ivDisconnected = findView(R.id.iv_disconnected);

            rlTopBar = findView(R.id.rlBottomTabTopbar);
            llTabBar = findView(R.id.ll_bottom_tab_bar);

            // Runs during initView, so the tips window can open on top of the main screen at first
            // start. It opens unless DataManager's never-show flag is set.
            showAddPasswordTips();

        }

        @Override
        protected int[] getTabClickIds() {
            // Order defines tab positions 0 to 5; getFragment, TAB_NAMES and getTabSelectIds all
            // rely on the same index.
            return new int[]{R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3, R.id.llBottomTabTab4, R.id.llBottomTabTab5};
        }

        @Override
        protected int[][] getTabSelectIds() {
            // Row 0 holds the tab icons and row 1 the tab labels; each column index matches the
            // position in getTabClickIds.
            return new int[][]{
                    {R.id.ivBottomTabTab0, R.id.ivBottomTabTab1, R.id.ivBottomTabTab2, R.id.ivBottomTabTab3, R.id.ivBottomTabTab4, R.id.ivBottomTabTab5},
                    {R.id.tvBottomTabTab0, R.id.tvBottomTabTab1, R.id.tvBottomTabTab2, R.id.tvBottomTabTab3, R.id.tvBottomTabTab4, R.id.tvBottomTabTab5}
            };
        }


        @Override
        protected Fragment getFragment(int position) {
            switch (position) {
                case 0:
                    if (pricingFragment == null) {
                        pricingFragment = PricingFragment.createInstance();
                    }
                    return pricingFragment;
                case 1:
                    if (cameraFragment == null) {
                        cameraFragment = CameraFragment.createInstance();
                    }
                    return cameraFragment;
                case 2:
                    if (statusFragment == null) {
                        statusFragment = StatusFragment.createInstance();
                    }
                    return statusFragment;
                case 3:
                    if (settingsFragment == null) {
                        settingsFragment = SettingsFragment.createInstance();
                    }
                    return settingsFragment;
                case 4:
                    if (galleryFragment == null) {
                        galleryFragment = GalleryFragment.createInstance();
                    }
                    return galleryFragment;
                case 5:
                    if (galleryWifiFragment == null) {
                        galleryWifiFragment = GalleryWifiFragment.createInstance();
                    }
                    return galleryWifiFragment;
                default:
                    if (pricingFragment == null) {
                        pricingFragment = PricingFragment.createInstance();
                    }
                    return pricingFragment;
            }
        }

        @Override
        protected void selectTab(int position) {
            // Example: position 3 reads the id stored for R.string.settings and sets that text as
            // the title.
            tvBaseTitle.setText(context.getString(Integer.parseInt(TAB_NAMES[position])));

                // The first top-bar button, which toggles selection mode, appears only on the two
                // gallery tabs. The secondary button is hidden on every tab.
                if (position == 4  || position == 5) {
                    btnTopbarFirst.setVisibility(View.VISIBLE);
                    btnTopbarSecondary.setVisibility(View.GONE);
                } else {
                    btnTopbarFirst.setVisibility(View.GONE);
                    btnTopbarSecondary.setVisibility(View.GONE);
                }

            // Only the camera tab follows the sensor; every other tab is locked to portrait. A
            // rotation on the camera tab reaches onConfigurationChanged, which hides or restores
            // the bars.
            if (position == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Reads the current device fresh from DataManager, so the banner matches the device
            // chosen last.
            showInformationToConnectionWifiDevice(DataManager.getInstance().getCurrentDevice(),position);
        }


        @Override
        public void selectFragment(int position) {
            //当前为相机页时
            if (currentPosition == 1) {
                // While the camera tab is current, modes 1 and 3 each show their own toast and the
                // switch is refused before the base class changes anything. Any other mode lets
                // the switch go ahead.
                int cameraMode = ((CameraFragment) getFragment(1)).getMode();
                if (cameraMode == 1) {
                    showShortToast(R.string.tips_recording_no_operate_g5a6r7p8r9o);
                    return;
                }else if(cameraMode == 3){
                    showShortToast(R.string.tips_taking_photo_no_operate_g5a6r7p8r9o);
                    return;
                }
            }
            super.selectFragment(position);
            // Refreshes the device bar and tab set after every switch. With a WIFI device, if
            // currentPosition then reads 0 or 4, selectDevice calls selectFragment(1). The nested
            // selectDevice finds 1 and stops, so the redirect goes only one level deep.
            selectDevice();

            // This local Handler shadows the timer handler field. After 100 ms the current
            // configuration is replayed through onConfigurationChanged, so entering the camera tab
            // while already in landscape hides the bars without waiting for a rotation.
            final Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 切换fragment后，更新屏幕配置显示
                    Configuration config = context.getResources().getConfiguration();
                    onConfigurationChanged(config);
                }
            }, 100);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            Log.d(TAG, "orientation = " + newConfig.orientation + " currentPosition=" + currentPosition);
            // getFragment(1) creates the camera fragment if it does not exist yet; a fragment that
            // was never added reports isVisible() false, so nothing below runs then.
            final CameraFragment cameraFragment = (CameraFragment) getFragment(1);
            if (cameraFragment.isVisible()) {
                cameraFragment.doOrientation(newConfig.orientation);
                // 横屏(2)或方向未定义(0)时隐藏顶部栏和底部栏
                if (currentPosition == 1 && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                        newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)) {
                    Log.i(TAG, "SCREEN_ORIENTATION_LANDSCAPE");
                    llTabBar.setVisibility(View.GONE);
                    rlTopBar.setVisibility(View.GONE);
                    rlDeviceChooser.setVisibility(View.GONE);
                    llNoDevice.setVisibility(View.GONE);
                    hideSystemUI();
                } else {
                    // Portrait path: restores both bars, then shows either the device bar or the
                    // no-device panel. The choice follows the same current-device test that
                    // selectDevice uses.
                    llTabBar.setVisibility(View.VISIBLE);
                    rlTopBar.setVisibility(View.VISIBLE);
                    if (DataManager.getInstance().getCurrentDevice() != null) {
                        rlDeviceChooser.setVisibility(View.VISIBLE);
                        llNoDevice.setVisibility(View.GONE);
                    } else {
                        rlDeviceChooser.setVisibility(View.GONE);
                        llNoDevice.setVisibility(View.VISIBLE);
                    }
                    showSystemUI();
                }
            }
        }

        /**
         * Used only for the landscape camera view. With SYSTEM_UI_FLAG_IMMERSIVE rather than the
         * sticky variant, a swipe brings the bars back and clears the hide flags until the next
         * call.
         */
        private void hideSystemUI() {
            // Set the IMMERSIVE flag.
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar, 全面屏手机，滑动虚拟导航条会出现
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        /**
         * Drops the hide and layout-extending flags, so content is laid out inside the visible
         * system bars again.
         */
        private void showSystemUI() {
            // Shows the system bars, keeping a stable layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        @Override
        public void initData() {
            // syncDeviceList starts an asynchronous request, and selectDevice at once draws
            // whatever device is cached. When the list arrives, onHttpSuccess calls selectDevice
            // again.
            super.initData();
            syncDeviceList();
            selectDevice();

        }

        @Override
        public void initEvent() {
            super.initEvent();
            // Only these four views are wired to onClick; the two top-bar buttons go through
            // onForwardClick instead.
            llDeviceChooserBar.setOnClickListener(this);
            llDeviceChooserInfo.setOnClickListener(this);

            llNoDevice.setOnClickListener(this);
            ibTopbarAccount.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Drops a tap that ToolUtil treats as a repeat of a recent click on the same view.
            if (ToolUtil.avoidRepeatClick(v)) {
                return;
            }
            switch (v.getId()) {
                case R.id.ib_topbar_account:
                    Log.d(TAG, "ib_topbar_account");
                    intent = ProfileActivity.createIntent(context);
                    toActivity(intent);
                    break;
                case R.id.ll_device_chooser_bar:
                    Log.d(TAG, "ll_device_chooser");
                    // Leaves gallery selection mode first: switchSelectable toggles, so calling it
                    // while the toolbar shows closes the toolbar and clears selection.
                    if (toolbar != null && toolbar.isShowing()) {
                        switchSelectable();
                    }
                    intent = DeviceManageActivity.createIntent(context);
                    // The result comes back as REQUEST_TO_SWITCH_DEVICE, and onActivityResult
                    // answers it with selectDevice.
                    toActivity(intent, REQUEST_TO_SWITCH_DEVICE, true);
                    break;
                case R.id.ll_device_topbar_info:
                    Log.d(TAG, "ll_device_topbar_info");

                    // Information-only dialog: its button listener does nothing, and the two calls
                    // below stop back presses or outside taps from closing it. The font size is
                    // changed after show().
                    AlertDialogNoBackPress alertDialog =  new AlertDialogNoBackPress(context, getString(R.string.dialog_title_information),getString(R.string.info_introduce_wifidevice_connected), false, -100, new AlertDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int requestCode, boolean isPositive) {

                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    alertDialog.setMessageFontSize(20f);
                    break;
                case R.id.ll_no_device:
                    Log.d(TAG, "ll_no_device");

                    // With no device bound, the user first picks a device model; the chosen model
                    // returns as REQUEST_TO_BIND_MODEL.
                    intent = ChooseDeviceModelWindow.createIntent(context);
                    toActivity(intent, REQUEST_TO_BIND_MODEL, false);

                    break;
            }

        }

        @Override
        public void onDialogItemClick(int id, int position, String item) {
            // A negative position is clamped to 0, so it selects the first device in the combined
            // list.
            if (position < 0) {
                position = 0;
            }
            Log.d(TAG, "onDialogItemClick requestCode:" + id);
            switch (id) {
                case DIALOG_CHOOSER_DEVICE: {
                    // 9999 and 9998 are fixed positions outside the device list. 9999 starts the
                    // camera-permission and QR-scan path, and 9998 opens the Bluetooth search.
                    if (position == 9999) {
                        requestMorePermissions();
                        return;
                    }
                    if (position == 9998) {
                        intent = DeviceBindSearchActivity.createIntent(context);
                        toActivity(intent, REQUEST_TO_BLUETOOTH_SEARCH, true);
                        return;
                    }
                    // The position indexes DataManager.getDeviceListAll, the same list
                    // showDeviceChooser hands to the dialog. A WIFI device is not made current
                    // yet: BindWifiDeviceWindow must first return its MAC as
                    // REQUEST_TO_BLUETOOTH_CONNECT. A non-WIFI device is saved as current at once.
                    Device device = DataManager.getInstance().getDeviceListAll().get(position);
                    if (device.getModel().equals("DEVICE_MODEL_WIFI")) {
                        intent = BindWifiDeviceWindow.createIntent(context, device.getBleMac(), device.getName());
                        toActivity(intent, REQUEST_TO_BLUETOOTH_CONNECT, false);
                    } else {
                        DataManager.getInstance().saveCurrentDevice(device);
                        // 选择的是4G设备
                        selectDevice();
                    }
                    break;
                }
            }
        }

        @Override
        public void onDragBottom(boolean rightToLeft) {
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:   // 拦截返回键
                    // Example: a press at 9000 ms after the toast press at 8000 ms gives 1000,
                    // which is not above 2000, so the app leaves. A press at 11000 ms gives 3000
                    // and only shows the toast again.
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2000毫秒，则不退出
                        showShortToast(R.string.exitapp_g5a6r7p8r9o);
                        firstTime = secondTime;//更新firstTime
                    } else {
                        moveTaskToBack(false); //将activity推向后台，这样就可以不destroy掉
                        System.exit(0);//直接退出用户程序
                    }
                    return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        @Override
        public void onForwardClick(View v) {
            // Both gallery fragments are fetched, or created, up front, so the visibility checks
            // below always have an instance to ask.
            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
            switch (v.getId()) {
                case R.id.btn_topbar_first:
                    switchSelectable();

                    break;
                case R.id.btn_topbar_secondary:
                    if (galleryLocalFragment.isVisible()) {

                    } else if (galleryWifiFragment.isVisible()) {
                        // The wifi gallery's tab 1 uses the two-flag window, and any other tab
                        // uses the three-flag form with false last. The first two flags are both
                        // true only when something is selected; for example, 0 selected gives
                        // false, false. The chosen action returns as
                        // REQUEST_TO_BOTTOM_MENU_ACTION.
                        if (galleryWifiFragment.getTabOn() == 1) {
                            if (galleryWifiFragment.getSelectedTotal() > 0) {
                                intent = BottomMenuSecondWindow.createIntent(context, true, true);
                            } else {
                                intent = BottomMenuSecondWindow.createIntent(context, false, false);
                            }
                        }else{
                            if (galleryWifiFragment.getSelectedTotal() > 0) {
                                intent = BottomMenuSecondWindow.createIntent(context, true, true,false);
                            } else {
                                intent = BottomMenuSecondWindow.createIntent(context, false, false,false);
                            }
                        }

                        toActivity(intent, REQUEST_TO_BOTTOM_MENU_ACTION, false);

                    }
                    break;
            }

        }

        @Override
        public void onHttpSuccess(int requestCode, int responseCode, String result) {
            // For the device list only response code 23300 is parsed. The list is saved even when
            // empty. An empty list also clears the current and connected device and opens the bind
            // guide. selectDevice then redraws in every parsed case, and a parse failure leaves
            // the cached data as it was.
            if (requestCode == HttpRequest.CODE_DEVICE_LIST) {
                hideLoading();
                if (responseCode == 23300) {
                    try {
                        List<Device> devices = JSON.parseArray(result, Device.class);
                        if (devices != null) {
                            DataManager.getInstance().saveDeviceList(devices);
                            if (devices.size() == 0) {
                                DataManager.getInstance().saveCurrentDevice(null);
                                MyApplication.getInstance().setCurrentConntectedDevice(null);
                                bindGuide();
                            }
                            selectDevice();
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else if (requestCode == HttpRequest.CODE_DEVICE_BIND) {
                // For a bind, code 23320 shows success and refreshes the list; 23323 and 23324
                // each open an InfoWindow with their own message. Any other code only hides the
                // loading indicator.
                hideLoading();
                if (responseCode == 23320) {
                    showShortToast(R.string.tips_bind_device_success_g5a6r7p8r9o);
                    syncDeviceList();
                } else if (responseCode == 23323) {
                    intent = InfoWindow.createIntent(context, getString(R.string.em_device_bound_g5a6r7p8r9o));
                    toActivity(intent, false);
                } else if (responseCode == 23324) {
                    intent = InfoWindow.createIntent(context, getString(R.string.em_scan_code_error_g5a6r7p8r9o));
                    toActivity(intent, false);
                }


            }
        }

        @Override
        public void onHttpError(int requestCode, Exception e) {
            // Loading is hidden for every failed request, but only a failed bind gets a message.
            // An UnknownHostException, or any message containing "Failed to connect to", is
            // reported as network unreachable. Every other error is reported as a wrong serial
            // number.
            hideLoading();
            if (requestCode == HttpRequest.CODE_DEVICE_BIND) {
                if (e instanceof UnknownHostException) {
                    showShortToast(R.string.em_device_network_not_reachable_g5a6r7p8r9o);
                } else if (e != null && !StringUtils.isTrimEmpty(e.getMessage()) && e.getMessage().contains("Failed to connect to")) {
                    showShortToast(R.string.em_device_network_not_reachable_g5a6r7p8r9o);
                } else {
                    showShortToast(R.string.em_device_sn_incorrect_g5a6r7p8r9o);
                }
            }
        }

        //event bus
        @Subscriber(tag = "SYNC_DEVICE_LIST")
        public void syncDeviceList(int reason) {
            // Reason 2 first copies the current WIFI device's name onto each entry in the WIFI
            // list with the same BLE MAC, saves that list and updates the label. Every reason then
            // falls through to syncDeviceList.
            if (reason == 2) {
                //更新是自己的，可以保存
                Device currentDevice = DataManager.getInstance().getCurrentDevice();
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    List<Device> deviceListWifi = DataManager.getInstance().getDeviceListWifi();
                    for (int i = 0; i < deviceListWifi.size(); i++) {
                        if (deviceListWifi.get(i).getBleMac().equals(currentDevice.getBleMac())) {
                            deviceListWifi.get(i).setName(currentDevice.getName());
                            tvCurrentDevice.setText(currentDevice.getName());
                        }
                    }
                    DataManager.getInstance().saveDeviceListWifi(deviceListWifi);
                }

            }
            syncDeviceList();
        }

        @Subscriber(tag = "SYNC_DEVICE_LIST_WIFI")
        public void syncDeviceListWifi(int reason) {
            // The reason value is ignored; any post simply redraws from the stored current device.
            selectDevice();
        }

        @Subscriber(tag = "NEW_DEVICE")
        public void newDevice(int deviceType) {
            // Type 1 goes through the camera permission check to the QR scanner, and type 2 opens
            // the Bluetooth search; any other value does nothing.
            if (deviceType == 1) {
                requestMorePermissions();
            } else if (deviceType == 2) {
                intent = DeviceBindSearchActivity.createIntent(context);
                toActivity(intent, REQUEST_TO_BLUETOOTH_SEARCH, true);
            }
        }

        @Subscriber(tag = "DEVICE_MANAGE")
        public void deviceManage(String value) {
            // The posted value is not read; every post opens device management, and its result
            // goes through REQUEST_TO_SWITCH_DEVICE.
            intent = DeviceManageActivity.createIntent(context);
            toActivity(intent, REQUEST_TO_SWITCH_DEVICE, true);
        }

        @Subscriber(tag = "GALLERY_ITEM_SELECT")
        public void galleryItemSelectChange(int selectTotal) {
            // selectTotal is not used; counts are read back from the visible fragment. Nothing
            // changes unless the toolbar exists and is showing.
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
            if (galleryWifiFragment.isVisible()) {
                if (toolbar != null && toolbar.isShowing()) {
                    // In the wifi gallery, download and delete switch on and off together, and
                    // both need at least one selected item.
                    if (galleryWifiFragment.getSelectedTotal() > 0) {
                        toolbar.setBtnDeleteEnable(true);
                        toolbar.setBtnDownloadEnable(true);
                    } else {
                        toolbar.setBtnDeleteEnable(false);
                        toolbar.setBtnDownloadEnable(false);
                    }
                }

            }

            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            if (galleryLocalFragment.isVisible()) {
                if (toolbar != null && toolbar.isShowing()) {
                    GallerySelectedVo gallerySelectedVo = galleryLocalFragment.getSelectedInfo();
                    // In the local gallery, original is enabled when thumbnails or items waiting
                    // for originals are selected. Download needs selected originals, and delete
                    // needs any selection at all. For example, two thumbnails only give original
                    // on, download off and delete on.
                    if (gallerySelectedVo.getThumbnails().size() > 0 || gallerySelectedVo.getWaitOriginals().size() > 0) {
                        toolbar.setBtnOriginalEnable(true);
                    } else {
                        toolbar.setBtnOriginalEnable(false);
                    }
                    if (gallerySelectedVo.getOriginals().size() > 0) {
                        toolbar.setBtnDownloadEnable(true);
                    } else {
                        toolbar.setBtnDownloadEnable(false);
                    }
                    if (gallerySelectedVo.getTotal() > 0) {
                        toolbar.setBtnDeleteEnable(true);
                    }else{
                        toolbar.setBtnDeleteEnable(false);
                    }
                }

            }

        }

        @Subscriber(tag = "GALLERY_CELL_CLICK")
        public void galleryItemLongClick(int position) { //长按相片和视频后，顶部出现“选择”
            // Returns when the visible gallery is already in selection mode, so this event can
            // only enter selection mode, never leave it; switchSelectable does the entering.
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
            if (galleryWifiFragment.isVisible() && galleryWifiFragment.getSelectable()) {
                return;
            }
            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            if (galleryLocalFragment.isVisible() && galleryLocalFragment.getSelectable()) {
                return;
            }
            switchSelectable();
        }

        @Subscriber(tag = "GALLERY_SELECTABLE_CHANGE")
        public void gallerySelectableChange(boolean selectable) {
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
            if (galleryWifiFragment.isVisible()) {
                if (galleryWifiFragment.getSelectable()) {
                    btnTopbarFirst.setText(R.string.cancel_g5a6r7p8r9o);
                    if (toolbar != null && !toolbar.isShowing()) {
                        toolbar.show();
                        if (galleryWifiFragment.getSelectedTotal() > 0) {
                            toolbar.setBtnDownloadEnable(true);
                            toolbar.setBtnDeleteEnable(true);
                        } else {
                            toolbar.setBtnDownloadEnable(false);
                            toolbar.setBtnDeleteEnable(false);
                        }
                    }
                } else {
                    btnTopbarFirst.setText(R.string.select_g5a6r7p8r9o);
                    if (toolbar != null && toolbar.isShowing()) {
                        toolbar.dismiss();
                    }
                }
            }
        }

        @Subscriber(tag = "GALLERY_TO_DOWNLOAD")
        public void galleryToDownload(int index) {
            // Refuses to download when ToolUtil reports too little free space. Otherwise each
            // visible gallery fragment starts its own download.
            if (!ToolUtil.checkFreeSpace()) {
                showShortToast(R.string.storage_full_incorrect_g5a6r7p8r9o);
                return;
            }
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
            if (galleryWifiFragment.isVisible()) {
                galleryWifiFragment.downloadFile();
            }

            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            if (galleryLocalFragment.isVisible()) {
                galleryLocalFragment.downloadFile();
            }
        }

        @Subscriber(tag = "GALLERY_TO_DELETE")
        public void galleryToDelete(int index) {
            // Plural wording is the default; exactly one selected item switches to the single-item
            // title and message.
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
            if (galleryWifiFragment.isVisible()) {
                String ttl = getString(R.string.tips_confirm_delete_title_media_g5a6r7p8r9o);
                String msg = getString(R.string.tips_confirm_delete_msg_media_g5a6r7p8r9o);
                if (galleryWifiFragment.getSelectedTotal() == 1) {
                    ttl = getString(R.string.tips_confirm_delete_title_media_single_g5a6r7p8r9o);
                    msg = getString(R.string.tips_confirm_delete_msg_media_single_g5a6r7p8r9o);
                }

                if(!galleryWifiFragment.selectLocalTab()){ //非本地时，从设备删除，需要已连接
                    // An empty branch means the check passed and the confirmation window is opened
                    // below. Otherwise a no-device message is shown and nothing is deleted.
                    if (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),DataManager.getInstance().getCurrentDevice())) {

                    } else {
                        showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                        return;
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= 30) { //本地且android11及以上时，由fragment处理删除
                        galleryWifiFragment.deleteFile();
                        return;
                    }
                }

                // After confirmation the result comes back as REQUEST_TO_GALLERY_DELETE, and
                // onActivityResult calls deleteFile on the visible gallery.
                intent = ConfirmWindow.createIntent(context, ttl, msg);
                toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
            }

            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            if (galleryLocalFragment.isVisible()) {

                // On API 30 and above, the local gallery's tab 2 skips the confirmation window and
                // lets the fragment delete directly.
                if (Build.VERSION.SDK_INT >= 30 && galleryLocalFragment.getTabOn() == 2) {
                    galleryLocalFragment.deleteFile();
                    return;
                }
                String ttl = getString(R.string.tips_confirm_delete_title_media_g5a6r7p8r9o);
                String msg = getString(R.string.tips_confirm_delete_msg_media_g5a6r7p8r9o);
                if (galleryLocalFragment.getSelectedTotal() == 1) {
                    ttl = getString(R.string.tips_confirm_delete_title_media_single_g5a6r7p8r9o);
                    msg = getString(R.string.tips_confirm_delete_msg_media_single_g5a6r7p8r9o);
                }
                intent = ConfirmWindow.createIntent(context, ttl, msg);
                toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
            }
        }

        @Subscriber(tag = "GALLERY_TO_ORIGINAL")
        public void galleryToOriginal(int index) {
            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            if (galleryLocalFragment.isVisible()) {
                // Asks the local gallery to fetch originals for its selection; the wifi gallery
                // does not handle this event.
                galleryLocalFragment.getOriginalFile();
            }
        }

        @Subscriber(tag = "GALLERY_CANCEL_SELECTABLE")
        public void galleryCancelSelectable(boolean selectable) {
            // Leaves selection mode for each visible gallery and restores the select label.
            // toolbar is dereferenced without a null check.
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
            if (galleryWifiFragment.isVisible()) {
                toolbar.dismiss();
                btnTopbarFirst.setText(R.string.select_g5a6r7p8r9o);
                galleryWifiFragment.setSelectable(false);
            }
            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            if (galleryLocalFragment.isVisible()) {
                toolbar.dismiss();
                btnTopbarFirst.setText(R.string.select_g5a6r7p8r9o);
                galleryLocalFragment.setSelectable(false);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Keeps the low 16 bits, so a code with fragment bits above them still matches the
            // constants. For example, 115558 & 0xFFFF = 50022, which is REQUEST_TO_BIND_MODEL.
            requestCode = requestCode & 0xFFFF;

            // Cancelled or failed results are dropped for every request code before any case is
            // checked.
            if (resultCode != RESULT_OK) {
                return;
            }
            GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
            GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);

            switch (requestCode) {
                case REQUEST_TO_QRCODE_SCAN: {
                    // An unreadable code, or a vendor that is not contained in the fixed literal,
                    // opens the scan-error window. Otherwise a bind request goes out with the user
                    // id, serial and vendor, and its reply arrives in onHttpSuccess or
                    // onHttpError.
                    DeviceCode deviceCode = DeviceCode.analysisCode(data.getStringExtra("RESULT_QRCODE_STRING"));
                    if (deviceCode == null || !("Meidase".contains(deviceCode.getVender()))) {
                        intent = InfoWindow.createIntent(context, getString(R.string.em_scan_code_error_g5a6r7p8r9o));
                        toActivity(intent, false);
                    } else {
                        HttpRequest.bindDevice(MyApplication.getInstance().getCurrentUserId(), deviceCode.getSn(), deviceCode.getVender(), new OnHttpResponseListenerImpl(this));
                        showLoading();
                    }
                    break;
                }
                case REQUEST_TO_BIND_MODEL: {
                    // "DEVICE_MODEL_4G" continues to the camera permission and QR scan, and
                    // "DEVICE_MODEL_WIFI" to the Bluetooth search; any other model string does
                    // nothing.
                    String model = data.getStringExtra("DEVICE_MODEL");
                    if (model.equals("DEVICE_MODEL_4G")) {
                        requestMorePermissions();
                    } else if (model.equals("DEVICE_MODEL_WIFI")) {
                        intent = DeviceBindSearchActivity.createIntent(context);
                        toActivity(intent, REQUEST_TO_BLUETOOTH_SEARCH, true);
                    }
                    break;
                }
                case REQUEST_TO_BLUETOOTH_SEARCH: {
                    // The search screen may have changed the stored devices, so the bar and tabs
                    // are redrawn.
                    selectDevice();
                    break;
                }
                case REQUEST_TO_BLUETOOTH_CONNECT: {

                    // Looks up the WIFI device by the returned MAC and saves it as current before
                    // redrawing.
                    String macAddress = data.getStringExtra("DEVICE_MAC_ADDRESS");
                    Device device = DataManager.getInstance().getDeviceWifiByAddress(macAddress);
                    DataManager.getInstance().saveCurrentDevice(device);
                    selectDevice();
                    break;
                }

                case REQUEST_TO_PHOTO_DELETE: {
                    long id = data.getLongExtra("GALLERY_ID", 0L);
                    break;
                }
                case REQUEST_TO_VIDEO_DELETE: {
                    long id = data.getLongExtra("GALLERY_ID", 0L);
                    break;
                }
                case REQUEST_TO_BOTTOM_MENU_ACTION: {
                    // Action 1 downloads from the wifi gallery; action 2 asks for confirmation,
                    // which returns as REQUEST_TO_GALLERY_DELETE. The default of 0 does nothing.
                    int action = data.getIntExtra("BOTTOM_MENU_ACTION", 0);
                    if (action == 1) { //下载
                        galleryWifiFragment.downloadFile();
                    } else if (action == 2) {
                        String ttl = getString(R.string.tips_confirm_delete_title_media_g5a6r7p8r9o);
                        String msg = getString(R.string.tips_confirm_delete_msg_media_g5a6r7p8r9o);
                        intent = ConfirmWindow.createIntent(context, ttl, msg);
                        toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
                    }
                    break;
                }
                case REQUEST_TO_GALLERY_DELETE: {
                    // The wifi gallery is checked first, so if both reported visible, only it
                    // would delete.
                    if (galleryWifiFragment.isVisible()) {
                        galleryWifiFragment.deleteFile();
                    } else if(galleryLocalFragment.isVisible()){
                        galleryLocalFragment.deleteFile();
                    }
                    break;
                }
                case REQUEST_TO_SWITCH_DEVICE: {
                    boolean connect = data.getBooleanExtra("SWITCH_DEVICE", false);
                    // The bar and tabs are redrawn from whichever device device management left as
                    // current.
                    selectDevice();
                    break;
                }
                case REQUEST_TO_MEDIA_DELETE: {
                    // The wifi gallery handles the outcome of its own media delete request.
                    galleryWifiFragment.onDeleteResult();
                    break;
                }
            }

        }

        private void syncDeviceList() {
            // A user id of 999999999 never requests the device list.
            if (MyApplication.getInstance().getCurrentUser().getId() == 999999999L) {
                return;
            }
            // The list is requested only when no device is current and the device address does not
            // contain 192.168.8. The reply arrives in onHttpSuccess as CODE_DEVICE_LIST.
            if (DataManager.getInstance().getCurrentDevice() == null && !ToolUtil.getIP(context).contains("192.168.8")) {
                String url = String.format("https://api.device-cloud.example/api/device/list/%1$s", MyApplication.getInstance().getCurrentUserId());
                HttpRequest.get(null, url, HttpRequest.CODE_DEVICE_LIST, new OnHttpResponseListenerImpl(this));
            }
        }

        // 选择设备
        private void selectDevice() {
            // Passes the Wi-Fi Network that requestWifinetwork last recorded to
            // HttpUtils.switchNetwork.
            HttpUtils.switchNetwork(context, MyApplication.deviceWifiNetwork);

            Device currentDevice = DataManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                rlDeviceChooser.setVisibility(View.VISIBLE);
                llNoDevice.setVisibility(View.GONE);
                String deviceName;
                // Label fallback: a name that is not blank, then a non-empty product code, then
                // the default device name string. Every "General_" in the result is then removed.
                // For example, "General_Cam" becomes "Cam".
                if (currentDevice.getName() != null && !currentDevice.getName().trim().equals("")) {
                    deviceName = currentDevice.getName();
                } else if (currentDevice.getProductCode() != null && !currentDevice.getProductCode().equals("")) {
                    deviceName = currentDevice.getProductCode();
                } else {
                    deviceName = getString(R.string.device_name_4gtc_g5a6r7p8r9o);
                }
                if(deviceName.contains("General_")){
                    deviceName = deviceName.replace("General_","");
                }

                Log.d(TAG,"MyApplication.getInstance().getCurrentConntectedDevice():"+ MyApplication.getInstance().getCurrentConntectedDevice());
                Log.d(TAG,"device:"+ currentDevice);
                //当前为WIFI设备，IP以192.168.8开始，且与当前连接的设备一致时才算已连接
                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                    if (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),currentDevice)) {
                        changeConnectState(true);

                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        // RSSI in dBm is mapped to 0 to 5 bars with strict bounds. For example,
                        // -55 is above -60 and gives 3, exactly -40 gives 4, and -85 gives 0.
                        int signalLevel = info.getRssi();

                        int signal = 0;//0-5格
                        if (signalLevel > -40) {
                            signal = 5;
                        } else if (signalLevel > -50) {
                            signal = 4;
                        } else if (signalLevel > -60) {
                            signal = 3;
                        } else if (signalLevel > -70) {
                            signal = 2;
                        } else if (signalLevel > -80) {
                            signal = 1;
                        }

                        // The bar count becomes the layout weight of the signal progress view, so
                        // the filled part scales with it.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llSignalProgress.getLayoutParams();
                        //按信号格数设置权重
                        params.weight = signal;
                        llSignalProgress.setLayoutParams(params);

                        // Same banner rule as showInformationToConnectionWifiDevice: hidden on the
                        // status tab, shown on every other tab while connected.
                        if(currentPosition ==2){
                            //设备状态页时，不提示连接
                            llDeviceChooserInfo.setVisibility(View.GONE);
                        }else{
                            //其他页时，需要提示
                            llDeviceChooserInfo.setVisibility(View.VISIBLE);
                        }



                    } else {
                        Log.d(TAG,"selectDevice changeConnectState");
                        changeConnectState(false);
                        llDeviceChooserInfo.setVisibility(View.GONE);
                    }
                } else {
                    llDeviceChooserInfo.setVisibility(View.GONE);
                    // Non-WIFI devices get an online suffix only when the status equals 1; any
                    // other value is labelled offline.
                    if (currentDevice.getOnlineStatus() == 1) {
                        deviceName += "(" + getString(R.string.online_g5a6r7p8r9o) + ")";
                    } else {
                        deviceName += "(" + getString(R.string.offline_g5a6r7p8r9o) + ")";
                    }
                }
                tvCurrentDevice.setText(deviceName);

                // new Handler() binds to the calling thread's looper. After 300 ms, DEVICE_SWITCH
                // carries 0L to subscribers. The no-device branch posts the same event.
                final Handler switchEventHandler = new Handler();
                switchEventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(0L, "DEVICE_SWITCH");
                    }
                }, 300);

                if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) { //WIFI模式
                    // WIFI 模式 去掉第一个tab项
                    llTab0.setVisibility(View.GONE);
                    llTab1.setVisibility(View.VISIBLE);
                    llTab4.setVisibility(View.GONE);
                    llTab5.setVisibility(View.VISIBLE);
                    // A WIFI device has no tab 0 or 4, so if either is current the camera tab is
                    // selected instead; the timer then keeps the device's standby reset going.
                    if (currentPosition == 0 || currentPosition == 4) {
                        selectFragment(1);
                    }
                    setTimer();
                } else {
                    // 普通4G模式 去掉第2个tab项
                    llTab0.setVisibility(View.VISIBLE);
                    llTab1.setVisibility(View.GONE);
                    llTab4.setVisibility(View.VISIBLE);
                    llTab5.setVisibility(View.GONE);
                    // A non-WIFI device has no tab 1 or 5, so the pricing tab is selected instead,
                    // and the standby timer is stopped.
                    if (currentPosition == 1 || currentPosition == 5) {
                        selectFragment(0);
                    }

                    stopTimer();
                }

            } else {
                // With no device only tab 1 is hidden; tabs 0, 4 and 5 keep whatever visibility
                // they had.
                rlDeviceChooser.setVisibility(View.GONE);
                llNoDevice.setVisibility(View.VISIBLE);
                llTab1.setVisibility(View.GONE);

                final Handler switchEventHandler = new Handler();
                switchEventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(0L, "DEVICE_SWITCH");
                    }
                }, 300);
            }
        }

        private void showAddPasswordTips() {
            if (!DataManager.getInstance().isNeverShowPasswordTips()) {
                // Request code -1 matches no case in onActivityResult, so any result from this
                // window is ignored.
                intent = ImportVersionInfoWindow.createIntent(context);
                toActivity(intent, -1, false);
            }
        }


        /**
         * Toggles both the toolbar dialog and the visible gallery's selection mode, with the local
         * gallery checked first. The toolbar is created on first use and reused afterwards. Button
         * visibility depends on the gallery's tab, and enable state depends on what is currently
         * selected. Any exception is swallowed.
         */
        private void switchSelectable() {
            try {
                GalleryFragment galleryLocalFragment = (GalleryFragment) getFragment(4);
                GalleryWifiFragment galleryWifiFragment = (GalleryWifiFragment) getFragment(5);
                if (galleryLocalFragment.isVisible()) {
                    if (toolbar == null) {
                        toolbar = new ToolbarDialog(context);
                    }
                    if (toolbar.isShowing()) {
                        toolbar.dismiss();
                    } else {
                        toolbar.show();
                    }
                    toolbar.setBtnOriginalVisible(View.VISIBLE);
                    // On local tab 1 both download and original are visible; on any other tab both
                    // are hidden.
                    if (galleryLocalFragment.getTabOn() == 1) {
                        toolbar.setBtnDownloadVisible(View.VISIBLE);
                        toolbar.setBtnOriginalVisible(View.VISIBLE);
                    } else {
                        toolbar.setBtnDownloadVisible(View.GONE);
                        toolbar.setBtnOriginalVisible(View.GONE);
                    }
                    if (!galleryLocalFragment.getSelectable()) {
                        btnTopbarFirst.setText(R.string.cancel_g5a6r7p8r9o);
                        galleryLocalFragment.setSelectable(true);
                    } else {
                        btnTopbarFirst.setText(R.string.select_g5a6r7p8r9o);
                        galleryLocalFragment.setSelectable(false);
                    }

                    GallerySelectedVo gallerySelectedVo = galleryLocalFragment.getSelectedInfo();
                    if (gallerySelectedVo.getThumbnails().size() > 0 || gallerySelectedVo.getWaitOriginals().size() > 0) {
                        toolbar.setBtnOriginalEnable(true);
                    } else {
                        toolbar.setBtnOriginalEnable(false);
                    }

                    if (gallerySelectedVo.getOriginals().size() > 0) {
                        toolbar.setBtnDownloadEnable(true);
                    } else {
                        toolbar.setBtnDownloadEnable(false);
                    }

                    if (gallerySelectedVo.getTotal() > 0) {
                        toolbar.setBtnDeleteEnable(true);
                    } else {
                        toolbar.setBtnDeleteEnable(false);
                    }


                } else if (galleryWifiFragment.isVisible()) {
                    if (toolbar == null) {
                        toolbar = new ToolbarDialog(context);
                    }
                    if (toolbar.isShowing()) {
                        toolbar.dismiss();
                    } else {
                        toolbar.show();
                    }
                    toolbar.setBtnOriginalVisible(View.GONE);
                    // The wifi gallery never shows original, and shows download only on its tab 1.
                    if (galleryWifiFragment.getTabOn() == 1) {
                        toolbar.setBtnDownloadVisible(View.VISIBLE);
                    } else {
                        toolbar.setBtnDownloadVisible(View.GONE);
                    }
                    if (!galleryWifiFragment.getSelectable()) {
                        btnTopbarFirst.setText(R.string.cancel_g5a6r7p8r9o);
                        galleryWifiFragment.setSelectable(true);
                    } else {
                        btnTopbarFirst.setText(R.string.select_g5a6r7p8r9o);
                        galleryWifiFragment.setSelectable(false);
                    }

                    // 更新toolbarDialog的按钮状态（enable）
                    if (galleryWifiFragment.getSelectedTotal() > 0) {
                        toolbar.setBtnDownloadEnable(true);
                        toolbar.setBtnDeleteEnable(true);
                    } else {
                        toolbar.setBtnDownloadEnable(false);
                        toolbar.setBtnDeleteEnable(false);
                    }
                }
            } catch (Exception e) {

            }
        }


        /**
         * On API 23 and above the active network must exist, report capabilities, and use Wi-Fi,
         * cellular, Ethernet or Bluetooth transport. Older versions only ask
         * NetworkInfo.isConnected. The returned Boolean is never null.
         */
        private Boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    return false;
                }
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        private void setTimer() {
            // Any running task is stopped first, so at most one timer is active.
            if (timerTask != null) {
                stopTimer();
            }
            // 每10秒发送一次待机重置
            timerTask = new MyTimerTask(10000, new java.util.TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs off the main thread, so it only posts a message and the
                    // handler performs the reset.
                    handler.sendEmptyMessage(HANDLER_TIMER_TASK);
                }
            });
            timerTask.start();
        }

        private void stopTimer() {
            // Calling this more than once is harmless; the null check and the reset to null make
            // the second call a no-op.
            if (timerTask != null) {
                timerTask.stop();
                timerTask = null;
            }
        }

        private void showDeviceChooser() {
            // Positions in this list are the indexes onDialogItemClick later reads back through
            // getDeviceListAll.
            List<Device> devices = DataManager.getInstance().getDeviceListAll();
            new DeviceChooserDialog(context, devices, DIALOG_CHOOSER_DEVICE, this).show();
        }

        private void bindGuide() {
            // Opens only when the combined device list is empty. Its result shares
            // REQUEST_TO_BIND_MODEL with the model chooser, so it continues the same binding path.
            if (DataManager.getInstance().getDeviceListAll().size() == 0) {
                intent = BindGuideWindow.createIntent(context);
                toActivity(intent, REQUEST_TO_BIND_MODEL, false);
            }
        }

        private void bindScan() {
            // The scanned text returns as RESULT_QRCODE_STRING under REQUEST_TO_QRCODE_SCAN.
            intent = DeviceBindScanActivity.createIntent(context);
            toActivity(intent, REQUEST_TO_QRCODE_SCAN, true);
        }

        private void standbyReset() {
            // Sends the reset only while on a 192.168.8 address and connected to the current
            // device; otherwise each tick does nothing.
            if (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),DataManager.getInstance().getCurrentDevice())) {
                HttpRequest.standbyReset(new OnHttpResponseListenerImpl(this));
            }


        }

        // network request
        private void requestCellular() {
            // Cellular is not requested when the release string is exactly "6.0" or "6.0.0", nor
            // again on a later resume, as the request made once stays until onDestroy.
            if (Build.VERSION.RELEASE.equals("6.0.0") || Build.VERSION.RELEASE.equals("6.0") || cellularCallback != null) {
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            NetworkRequest request = builder.build();
            // The callback is stored in the field as part of the call, which is what makes the
            // guard above work on later resumes. onAvailable publishes the cellular network
            // through MyApplication.cellularNetwork.
            manager.requestNetwork(request, cellularCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.i("test", "requestCellular onAvailable");
                    MyApplication.cellularNetwork = network;
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Log.e("##########test", "onUnavailable");
                }

                @Override
                public void onLost(Network network) {
                    Log.e("##########test", "onLost");
                }
            });

        }

        private void requestWifinetwork() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            // Scans every network. Each TYPE_WIFI match overwrites
            // MyApplication.deviceWifiNetwork, so the last one wins. With no Wi-Fi network the
            // previous value stays.
            for (Network network : manager.getAllNetworks()) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d("TSS", "ConnectivityManager.getTypeName:" + networkInfo.getTypeName());
                    Log.d("TSS", "ConnectivityManager.getExtraInfo:" + networkInfo.getExtraInfo());
                    Log.d("TSS", "ConnectivityManager.getSubtypeName:" + networkInfo.getSubtypeName());
                    Log.d("TSS", "ConnectivityManager.type:" + networkInfo.getType());
                    Log.d("TSS", "ConnectivityManager.getSubtype:" + networkInfo.getSubtype());
                    MyApplication.deviceWifiNetwork =  network;
                }else{
                    Log.d("TSS", "ConnectivityManager.getTypeName:" + networkInfo.getTypeName());
                    Log.d("TSS", "ConnectivityManager.getExtraInfo:" + networkInfo.getExtraInfo());
                    Log.d("TSS", "ConnectivityManager.getSubtypeName:" + networkInfo.getSubtypeName());
                    Log.d("TSS", "ConnectivityManager.type:" + networkInfo.getType());
                    Log.d("TSS", "ConnectivityManager.getSubtype:" + networkInfo.getSubtype());
                }
            }

        }


        /**
         * 准备读取更多权限
         */
        private void readyMorePermissions() {
            // Same checks as requestMorePermissions, except that a camera permission already held
            // is only logged and no scan follows.
            PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    Log.d(TAG, "onHasPermission");
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.d(TAG, "onUserHasAlreadyTurnedDown");
                    showExplainDialog();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                    PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                }

            });
        }


        /**
         * 请求更多权限
         */
        private void requestMorePermissions() {
            // Permission held: bindScan. Previously refused: an explanation dialog, then the
            // request. The remaining callback requests directly. The system's answer returns to
            // onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
            PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    Log.d(TAG, "onHasPermission");
                    if (PERMISSIONS[0].equals(Manifest.permission.CAMERA)) {
                        Log.d(TAG, "onHasPermission");
                        bindScan();
                    }
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.d(TAG, "onUserHasAlreadyTurnedDown");
                    showExplainDialog();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                    PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                }

            });
        }

        /**
         * 解释原因弹框
         */
        private void showExplainDialog() {
            // The listener ignores isPositive, so either button goes on to request the permission.
            new AlertDialog(context, null, getString(R.string.access_request_permission_camera_g5a6r7p8r9o), true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                }
            }).show();
        }


        /**
         * 去应用设置界面
         */
        private void showToAppSettingDialog() {
            // Either button opens the app's system settings page.
            new AlertDialog(context, null, getString(R.string.access_request_permission_camera_g5a6r7p8r9o), true, DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    PermissionUtils.toAppSetting(context);
                }
            }).show();
        }


        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Same 16-bit masking as onActivityResult, so a code carrying fragment bits still
            // matches REQUEST_CODE_RESULT or REQUEST_CODE_PERMISSIONS.
            requestCode = requestCode & 0xffff;

            final GalleryWifiFragment fragment = (GalleryWifiFragment) getFragment(5);
            // Requests naming more than one permission are handed to the wifi gallery when it is
            // visible. The single camera request made here always falls through to the switch.
            if (fragment.isVisible() && permissions.length > 1) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }

            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                        // REQUEST_CODE_RESULT - 1 is 0, so this checks the first requested
                        // permission.
                        if (permissions[REQUEST_CODE_RESULT - 1].equals(Manifest.permission.CAMERA)) {
                            bindScan();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.access_request_tip_camera_g5a6r7p8r9o), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_PERMISSIONS:
                    // PermissionUtils re-checks the result. A grant scans; any refusal shows the
                    // camera toast. A refusal with "don't ask again" also offers the app settings
                    // page.
                    PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            Log.d(TAG, "onHasPermission");
                            if (PERMISSIONS[0].equals(Manifest.permission.CAMERA)) {
                                Log.d(TAG, "onHasPermission");
                                bindScan();
                            }
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            Log.d(TAG, "onUserHasAlreadyTurnedDown");
                            Toast.makeText(context, context.getResources().getString(R.string.access_request_permission_camera_g5a6r7p8r9o), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                            Toast.makeText(context, context.getResources().getString(R.string.access_request_permission_camera_g5a6r7p8r9o), Toast.LENGTH_SHORT).show();
                            showToAppSettingDialog();
                        }
                    });
                    break;
            }
        }


        private void registerBroadcastReceiver() {

            // Reacts to connectivity broadcasts only when the current device is the WIFI model,
            // and reuses the same 192.168.8 and compareTo test as onResume.
            mBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "wifi state change.");
                    Log.d(TAG, "Status: AP state: " + intent.getIntExtra("wifi_state", 11));

                    Device device = DataManager.getInstance().getCurrentDevice();
                    if (device!=null && device.getModel() != null && device.getModel().equals("DEVICE_MODEL_WIFI")) {
                          if (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),device)) {
                            changeConnectState(true);
                        } else {

                            changeConnectState(false);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            // Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for
            // as long as the activity exists.
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mBroadcastReceiver, filter);
        }


        private void unregisterBroadcastReceiver() {
            unregisterReceiver(mBroadcastReceiver);
        }

        /**
         * Shows the signal bars when connected or the disconnected icon when not, and sets the
         * matching bar colour. It then posts WIFI_CONNECT_STATE with the same boolean so other
         * subscribers can follow.
         */
        private void changeConnectState(boolean connected) {
            Log.d(TAG, "changeConnectState:" + connected);
            // Both colours below take white text; until the first call the bar keeps its light colour and dark text.
            tvCurrentDevice.setTextColor(Color.WHITE);

            if (connected) {
                llSignal.setVisibility(View.VISIBLE);
                ivDisconnected.setVisibility(View.GONE);
                rlDeviceChooser.setBackgroundColor(Color.parseColor("#526334"));

            } else {
                llSignal.setVisibility(View.GONE);
                ivDisconnected.setVisibility(View.VISIBLE);
                rlDeviceChooser.setBackgroundColor(Color.parseColor("#ea6948"));
            }

            EventBus.getDefault().post(connected, "WIFI_CONNECT_STATE");
        }


        private void startShowCurrentWifiSignal() {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int wifiState = wifiManager.getWifiState();

            WifiInfo info = wifiManager.getConnectionInfo();
            // Acts only when the current SSID contains the fixed marker. The RSSI is sorted into
            // one of four bands, or a problem message, and the result is toasted on the UI thread.
            // For example, -60 falls in the second band.
            if (info != null && !StringUtils.isEmpty(info.getSSID()) && info.getSSID().contains("CAM8Z6_")) {
                Log.d("Jason", "wifiInfo：" + info.toString());
                Log.d("Jason", "SSID：" + info.getSSID());
                int rssi = info.getRssi();
                String ssid = info.getSSID() + "";
                String msg = ssid + "  信号:" + rssi;
                if (rssi > -50 && rssi < 0) {
                    //最强
                    msg += " " + "最强";
                    Log.e(TAG, "最强");
                } else if (rssi > -70 && rssi < -50) {
                    //较强
                    msg += " " + "较强";
                    Log.e(TAG, "较强");
                } else if (rssi > -80 && rssi < -70) {
                    //较弱
                    msg += " " + "较弱";
                    Log.e(TAG, "较弱");
                } else if (rssi > -100 && rssi < -80) {
                    //微弱
                    msg += " " + "微弱";
                    Log.e(TAG, "微弱");
                } else {
                    Log.e(TAG, "设备的WIFI有问题");
                    msg += " " + "设备的WIFI有问题";
                }
                final String finalMsg = msg;
                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), finalMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }


    }
