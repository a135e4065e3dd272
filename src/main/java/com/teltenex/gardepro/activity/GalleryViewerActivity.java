/*
 * Shows a list of photos and videos received through the intent in a swipeable full-screen pager,
 * and lets the user delete or download the item on screen. The pager holds at most five pages: the
 * current item and up to two on each side. Every page change rebuilds that window around the new
 * item through updateViews. Deletion works in one of three ways depending on where the item lives:
 * on a camera reached over the local Wi-Fi, in the cloud by id, or in local storage through
 * MediaStore. Each successful delete ends in deleteFinished, which shrinks mediaVos and moves
 * currentVoIndex, currentVo and currentVoId together. Downloads pass a storage permission check
 * first, and on Android 11 and later also a MediaStore write request, whose results come back
 * through onActivityResult.
 */
package com.teltenex.gardepro.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.adapter.GalleryViewPagerAdapter;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.fragment.GalleryViewFragment;
import com.teltenex.gardepro.fragment.GalleryWifiFragment;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.DownloadInfo;
import com.teltenex.gardepro.model.MediaVo;
import com.teltenex.gardepro.view.BottomMenuWindow;
import com.teltenex.gardepro.view.ConfirmWindow;
import com.teltenex.gardepro.view.DownloadProgressWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnFileDownloadListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PermissionUtils;
import zuo.biao.library.util.TimeUtil;
import zuo.biao.library.util.ToolUtil;

/**
 * Acts as its own click, HTTP and file-download listener, so delete and download replies arrive in
 * this activity's callbacks.
 */
public class GalleryViewerActivity extends BaseActivity  implements View.OnClickListener, OnHttpResponseListener, OnFileDownloadListener {
    private static final String TAG = "GalleryViewerActivity";

    /**
     * Size of the list as received; onReturnClick compares it with the current size to tell the
     * caller that items were deleted.
     */
    private int initSize = 0;
    public static final String MEDIA_VO_LIST = "MEDIA_VO_LIST";
    public static final String MEDIA_VO_CURRENT_ID = "MEDIA_VO_CURRENT_ID";

    /**
     * Position of the current item inside the pager window, not inside mediaVos; refreshShowIndex
     * sets it to 0, 1 or 2.
     */
    private int currentItemIndex = 2;
    /**
     * Index of the current item in mediaVos; it must stay in step with currentVo and currentVoId.
     */
    private int currentVoIndex = 0;
    private Long currentVoId = 0L;
    private MediaVo currentVo = new MediaVo();
    private Device currentDevice;
    private List<MediaVo> mediaVos;

    private TextView topbarTitle;
    private ViewPager vp;
    private LinearLayout toolbarTop;
    private LinearLayout toolbarBottom;
    private Button btnDelete;
    private Button btnDeleteTop;
    private Button btnDownload;
    private Button btnDownloadTop;
    private DownloadInfo downloadInfo;

    private List<GalleryViewFragment> showFragments;
    /**
     * Maps each pager position to an index in mediaVos; the pager change listener reads it to find
     * the selected item.
     */
    private List<Integer> showIndexs; //当前显示图片的索引列表
    private GalleryViewPagerAdapter adapter;

    /**
     * Prepended to downloaded file names; onCreate sets it from the selected device.
     */
    private String filePrefix;
    /**
     * Path of the DCIM folder in legacy external storage; onDownloadError uses it to remove a
     * failed file.
     */
    private String localFilePath;
    /**
     * The list is cast to Serializable, so the caller must pass a serializable List implementation
     * such as ArrayList, or the cast throws ClassCastException.
     */
    public static Intent createIntent(Context context, List<MediaVo> mediaVos, Long currentVoId) {
        return new Intent(context, GalleryViewerActivity.class).putExtra(MEDIA_VO_LIST, (Serializable) mediaVos).putExtra(MEDIA_VO_CURRENT_ID, currentVoId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated so the base class can treat this screen as
        // full-screen.
        canFullScreen = true;
        setContentView(R.layout.gallery_viewer_activity);

        //获取数据
        mediaVos = (List<MediaVo>)getIntent().getSerializableExtra(MEDIA_VO_LIST);
        if (mediaVos == null) {
            mediaVos = new ArrayList<>();
        }
        // Recorded before any delete can shrink the list.
        initSize = mediaVos.size();
        currentVoId = getIntent().getLongExtra(MEDIA_VO_CURRENT_ID, 0);
        currentDevice = DataManager.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            // Wi-Fi models use the BLE MAC without colons as the prefix, and other models use the
            // product code; with no selected device the prefix is empty.
            if (currentDevice.getModel().equals("DEVICE_MODEL_WIFI")) {
                filePrefix = currentDevice.getBleMac().replace(":", "") + "_";
            } else {
                filePrefix = currentDevice.getProductCode() + "_";
            }
        } else {
            filePrefix = "";
        }
        localFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "GardePro Mobile" + File.separator;
        // The order matters: initData reads the buttons found in initView and the list and id read
        // above, and initEvent attaches listeners to those same buttons.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the toolbar and system-bar layout for the current orientation on every resume,
        // since onConfigurationChanged only fires when the configuration changes.
        onConfigurationChanged(getResources().getConfiguration());
    }

    //GalleryViewerActivity<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //初始化控件
    /**初始化控件
     */
    @Override
    public void initView() {//必须调用
        topbarTitle = findView(R.id.topbar_title);
        vp = findView(R.id.vp_gallery_viewer);
        toolbarTop = findView(R.id.toolbar_top);
        toolbarBottom = findView(R.id.toolbar_bottom);

        btnDelete = findViewById(R.id.btn_delete);
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's own
        // bounds; 60 by 60 pixels is the size used. The top and bottom buttons share this one
        // drawable instance.
        Drawable drawable_delete = context.getApplicationContext().getResources().getDrawable(R.drawable.btn_delete_icon, null);
        drawable_delete.setBounds(0,0,60,60);//第一0是距左边距离，第二0是距上边距离，60分别是长宽
        btnDelete.setCompoundDrawables(drawable_delete,null,null,null);//只放左边

        btnDeleteTop = findViewById(R.id.btn_delete_top);
        btnDeleteTop.setCompoundDrawables(drawable_delete,null,null,null);//只放左边

        btnDownload = findViewById(R.id.btn_download);
        Drawable drawable_download = context.getApplicationContext().getResources().getDrawable(R.drawable.btn_download_icon, null);
        drawable_download.setBounds(0,0,60,60);//第一0是距左边距离，第二0是距上边距离，60分别是长宽
        btnDownload.setCompoundDrawables(drawable_download,null,null,null);//只放左边

        btnDownloadTop = findViewById(R.id.btn_download_top);
        btnDownloadTop.setCompoundDrawables(drawable_download,null,null,null);//只放左边
    }

    @Override
    public void onForwardClick(View view) {
        // Opens the bottom action menu; its choice comes back under REQUEST_TO_IMAGE_ACTION.
        intent = BottomMenuWindow.createIntent(context, true);
        toActivity(intent, REQUEST_TO_IMAGE_ACTION, false);
    }

    /**初始化数据
     */
    @Override
    public void initData() {//必须调用
        // The loop has no break, so if ids repeat the last match wins; if nothing matches, the
        // index stays 0 and currentVo keeps its initial empty MediaVo.
        for (int i = 0; i < mediaVos.size(); i++) {
            if (currentVoId.equals(mediaVos.get(i).getId())) {
                currentVoIndex = i;
                currentVo = mediaVos.get(currentVoIndex);
            }
        }

        showFragments = new ArrayList<>();
        showIndexs = new ArrayList<>();
        // Must come after the two lists are created, because updateViews fills them.
        updateViews();

        String location = currentVo.getUrl();
        // An item on the device's local network can be downloaded, but only while the phone is on
        // that network and the connected device equals the selected one. Otherwise both actions
        // are shown but disabled.
        if (location.contains("http://192.168.8")) {
            btnDownload.setVisibility(View.VISIBLE);
            btnDownloadTop.setVisibility(View.VISIBLE);
            if (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                btnDelete.setEnabled(true);
                btnDownload.setEnabled(true);
                btnDeleteTop.setEnabled(true);
                btnDownloadTop.setEnabled(true);
            } else {
                btnDelete.setEnabled(false);
                btnDownload.setEnabled(false);
                btnDeleteTop.setEnabled(false);
                btnDownloadTop.setEnabled(false);
            }
        } else if (!location.contains("http://")) {
            btnDownload.setVisibility(View.GONE);
            btnDownloadTop.setVisibility(View.GONE);
            btnDelete.setEnabled(true);
            btnDeleteTop.setEnabled(true);
        }
    }

    /**设置事件监听
     */
    @Override
    public void initEvent() {//必须调用
        btnDelete.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnDeleteTop.setOnClickListener(this);
        btnDownloadTop.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReturnClick(View v) {
        // If the list shrank, RESULT_OK is returned so the opening screen can reload; otherwise
        // the base class handles the back action.
        if (initSize > mediaVos.size()) {
            intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onReturnClick(v);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores a second tap that follows too quickly on the same view.
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }

        switch(view.getId()) {
            case R.id.btn_delete :
            case R.id.btn_delete_top: {
                String title;
                String msg ;
                // A type above 1 counts as a video everywhere in this class; any other value is
                // treated as a photo.
                if (currentVo.getType() > 1) {
                    title = getString(R.string.tips_confirm_delete_title_video_single_g5a6r7p8r9o);
                    msg = getString(R.string.tips_confirm_delete_msg_video_single_g5a6r7p8r9o);
                } else {
                    title = getString(R.string.tips_confirm_delete_title_photo_single_g5a6r7p8r9o);
                    msg = getString(R.string.tips_confirm_delete_msg_photo_single_g5a6r7p8r9o);
                }

                // On Android 11 and later, local files skip this confirm window, because the
                // MediaStore trash request that delete() sends shows its own system prompt. Remote
                // items are confirmed here first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //android 11
                    String url = currentVo.getUrl();
                    if (url.contains("http")) {
                        intent = ConfirmWindow.createIntent(context, title, msg, false, true);
                        toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
                    } else {
                        delete();
                    }
                } else {
                    intent = ConfirmWindow.createIntent(context, title, msg, false, true);
                    toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
                }

                break;
            }
            case R.id.btn_download:
            case R.id.btn_download_top:{
                downloadFile();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "orientation = " + newConfig.orientation);

        //Configuration.orientation是为了兼容旧版设备，新版使用WindowManager#getDefaultDisplay() #getRotation()
        if(newConfig.orientation == Configuration.ORIENTATION_UNDEFINED || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbarTop.setVisibility(View.VISIBLE);
            toolbarBottom.setVisibility(View.GONE);
            hideSystemUI();
        } else {
            toolbarTop.setVisibility(View.GONE);
            toolbarBottom.setVisibility(View.VISIBLE);
            showSystemUI();
        }

        super.onConfigurationChanged(newConfig);
    }

    //隐藏系统UI
    private void hideSystemUI() {
        // With IMMERSIVE, the bars stay hidden until the user swipes from an edge; that swipe
        // makes the system clear these flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    // Shows the system bars again, keeping a stable layout.
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Adds or removes both the full-screen flag and FLAG_LAYOUT_NO_LIMITS together, so the window
     * goes fully in or out of edge-to-edge.
     */
    private void fullscreen(boolean enable){
        Window window = getWindow();
        if (enable) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * Request codes for toActivity and startIntentSenderForResult, matched in onActivityResult.
     * Codes further down go only through onRequestPermissionsResult, so equal numbers there do not
     * collide with these.
     */
    private static final int DOWNLOAD_FINISHED = 100; //下载完成
    private static final int REQUEST_TO_IMAGE_ACTION = 1;
    private static final int REQUEST_TO_GALLERY_DELETE = 2;
    private static final int DOWNLOAD_REQUEST_CODE = 101; //download已处理
    private static final int DELETE_REQUEST_CODE = 102; //delete已处理

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masking keeps the low 16 bits, so the codes still match when the framework packs extra
        // bits above them for fragment-started requests.
        switch (requestCode & 0xffff) {
            case REQUEST_TO_IMAGE_ACTION: {
                if (resultCode == RESULT_OK) {
                    int action = data.getIntExtra("BOTTOM_MENU_ACTION", 0);
                    // Menu action 2 is the delete entry: it opens the same confirmation as the
                    // delete buttons, and a RESULT_OK then runs delete().
                    if (action == 2) {
                        String title;
                        String msg ;
                        if (currentVo.getType() > 1) {
                            title = getString(R.string.tips_confirm_delete_title_video_single_g5a6r7p8r9o);
                            msg = getString(R.string.tips_confirm_delete_msg_video_single_g5a6r7p8r9o);
                        } else {
                            title = getString(R.string.tips_confirm_delete_title_photo_single_g5a6r7p8r9o);
                            msg = getString(R.string.tips_confirm_delete_msg_photo_single_g5a6r7p8r9o);
                        }
                        intent = ConfirmWindow.createIntent(context, title, msg);
                        toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
                    }
                }
                break;
            }
            // The progress window's result is deliberately ignored.
            case DOWNLOAD_FINISHED : {
                break;
            }
            case REQUEST_TO_GALLERY_DELETE : {
                if (resultCode == RESULT_OK) {
                    delete();
                }
                break;
            }
            case DOWNLOAD_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    if (downloadInfo == null) { //防止downloadInfo为null
                        break;
                    }
                    // Request code CODE_DOWNLOAD_TO_GALLERY is shared by both download paths. The
                    // progress window is opened under DOWNLOAD_FINISHED, whose result is ignored.
                    HttpRequest.downloadFileToGallery(downloadInfo.getSrc(), downloadInfo.getDest(), downloadInfo.getDestUri(), HttpRequest.CODE_DOWNLOAD_TO_GALLERY, GalleryViewerActivity.this);
                    // The counters were reset to zero in doDownloadFile, so for a single item the
                    // total becomes 1 and the size becomes the file length.
                    downloadTotal++;
                    downloadSize += downloadInfo.getLen();
                    intent = DownloadProgressWindow.createIntent(context, downloadTotal, downloadSize);
                    toActivity(intent, DOWNLOAD_FINISHED, false);
                }
               break;
            }
            case DELETE_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    // Refreshes the list one second after the system trash request succeeds,
                    // posting to the main thread so the views are updated there.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            deleteFinished();
                        }
                    }, 1000);
                }
                break;
            }
            default:
                break;
        }
    }

    //OnHttpResponseListener
    @Override
    public void onHttpSuccess(int requestCode, int resultCode, String resultData) {
        // Both the device delete and the cloud delete end in the same list update; any other
        // request code is ignored.
        switch (requestCode) {
            case HttpRequest.CODE_MEDIA_DELETE_WIFI :
            case HttpRequest.CODE_GALLERY_DELETE :
                deleteFinished();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpError(int requestCode, Exception error) {
        // Every HTTP failure reported here is shown as a delete failure, since delete requests are
        // the only ones that register this activity through OnHttpResponseListenerImpl.
        hideLoading();
        showShortToast(getString(R.string.tips_photo_delete_fail_g5a6r7p8r9o));
    }

    /**
     * Download counters are shared by the callbacks below and posted as one map; doDownloadFile
     * zeroes them before each download.
     */
    private int downloadTotal = 0;
    private int downloadFinish = 0;
    private int downloadError = 0;
    private long downloadSize = 0;
    private long downloadProgress = 0;

    @Override
    public void onDownloadFinish(String url, String filename, int requestCode, File destination) {
        downloadFinish++;

        // Sends a snapshot of all five counters to subscribers of the progress tag; finish counts
        // are not otherwise kept.
        Map<String, Object> downloadMap = new HashMap<>();
        downloadMap.put("downloadError", downloadError);
        downloadMap.put("downloadFinish", downloadFinish);
        downloadMap.put("downloadTotal", downloadTotal);
        downloadMap.put("downloadProgress", downloadProgress);
        downloadMap.put("downloadSize", downloadSize);
        EventBus.getDefault().post(downloadMap, "GALLERY_TO_DOWNLOAD_PROGRESS");
        Log.d(TAG , "onDownloadFinish url=" + url +  " filename=" + filename);
    }

    @Override
    public void onDownloadError(String url, String filename, int requestCode, Exception error) {
        downloadError++;

        // Removes the partly written file from the legacy DCIM folder before reporting the
        // failure.
        ToolUtil.deleteFile(localFilePath + filename);
        EventBus.getDefault().post(1, "GALLERY_TO_DOWNLOAD_FAILED");
        Log.d(TAG , "onDownloadError url=" + url +  " filename=" + filename);
    }

    @Override
    public void onDownloadProgress(String url, String fileName, int bytes, int requestCode) {
        // Running total of received bytes; compared with downloadSize, it gives the progress
        // fraction.
        downloadProgress = downloadProgress + bytes;

        Map<String, Object> downloadMap = new HashMap<>();
        downloadMap.put("downloadError", downloadError);
        downloadMap.put("downloadFinish", downloadFinish);
        downloadMap.put("downloadTotal", downloadTotal);
        downloadMap.put("downloadProgress", downloadProgress);
        downloadMap.put("downloadSize", downloadSize);
        EventBus.getDefault().post(downloadMap, "GALLERY_TO_DOWNLOAD_PROGRESS");
    }

    private void updateViews() {
        // Clearing the list and notifying the adapter first removes the old pages before the new
        // window is added.
        if (showFragments != null) {
            showFragments.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        refreshShowIndex(currentVoIndex);
        for (int i = 0; i < showIndexs.size(); i++) {
            MediaVo vo = mediaVos.get(showIndexs.get(i));
            // Items without a URL get one built from their id and their type's extension on the
            // device's file endpoint. The URL is stored on the item, so the button and delete
            // checks later see a device location.
            if (vo.getUrl() == null) {
                String url = String.format("http://192.168.8.1:8080/file/%1$s/%2$s", vo.getId(), GalleryWifiFragment.exts[vo.getType()]);
                vo.setUrl(url);
            }
            showFragments.add(GalleryViewFragment.createInstance(vo));
        }
        if (adapter != null) {
            adapter.setFragments(showFragments);
            // An existing adapter gets the new fragment list and the pager jumps back to the
            // current item's slot, because the window was rebuilt around it.
            vp.setCurrentItem(currentItemIndex);
        } else {
            initPageViewer();
        }

        // Builds a camera-style name, for example id 23 gives 100023, shown as 100MEDIA/DSCF023
        // followed by the type's extension.
        int id = (int) (currentVoId + 100000);
        String titleText = (id/1000) + "MEDIA/DSCF0" + (id)%1000 + "." + GalleryWifiFragment.exts[currentVo.getType()];
        topbarTitle.setText(titleText);
    }

    /**
     * Example: index 0 in a list of five gives indexes [0,1,2] with slot 0; index 1 gives
     * [0,1,2,3] with slot 1; index 3 of four gives [1,2,3] with slot 2.
     */
    private void refreshShowIndex(int index) {
        int twoBefore = index - 2;
        int oneBefore = index - 1;
        int centre = index;
        int oneAfter = index + 1;
        int twoAfter = index + 2;

        if (showIndexs != null) {
            showIndexs.clear();
        }
        // The slot starts at 2 and drops by one for each missing earlier neighbour.
        currentItemIndex = 2;
        if (twoBefore >= 0) {
            showIndexs.add(twoBefore);
        } else {
            currentItemIndex = 1;
        }
        if (oneBefore >= 0) {
            showIndexs.add(oneBefore);
        } else {
            currentItemIndex--;
        }
        showIndexs.add(centre);
        if (oneAfter < mediaVos.size()) {
            showIndexs.add(oneAfter);
        }
        if (twoAfter < mediaVos.size()) {
            showIndexs.add(twoAfter);
        }
    }

    private void initPageViewer() {
        adapter = new GalleryViewPagerAdapter(getSupportFragmentManager(), showFragments);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the pager position back to a list index through showIndexs, then
                // rebuilds the window so the new item sits in the middle slot.
                currentVoIndex = showIndexs.get(position);
                currentVo = mediaVos.get(currentVoIndex);
                currentVoId = currentVo.getId();
                updateViews();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Shows the current item's slot, which refreshShowIndex chose, instead of the first page.
        vp.setCurrentItem(currentItemIndex);
    }
    /**分享图片
     * @param file
     */
    private void shareTo(File file) {
        try {
            //第一种（启动第三方的分享）
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From Android N onward, file URIs cannot be handed to other apps, so a FileProvider
            // content URI under this package's ".provider" authority is used, and read and write
            // access is granted to each matching app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName()+".provider", file);
                intent.setDataAndType(contentUri, "image/*");
                grantUriPermission(context, contentUri, intent);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "image/*");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**分享图片信息
     */
    private void shareTo(String value) {
        // Sends the text through the system's plain-text share action with a subject line, started
        // in a new task.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tips_choose_share_to_g5a6r7p8r9o));
        shareIntent.putExtra(Intent.EXTRA_SUSPENDED_PACKAGE_EXTRAS, value.trim());
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }


    /**删除当前媒体文件（设备上的或本地的）
     */
    private void delete() {
        final MediaVo deleteVo = mediaVos.get(currentVoIndex);
        String location = deleteVo.getUrl();
        // Device items need the phone on the device's Wi-Fi and the connected device to be the
        // selected one; otherwise a toast is shown and nothing is sent.
        if (location.contains("http://192.168.8")) {
            if (!ToolUtil.getIP(context).contains("192.168.8")) {
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }
            if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }
            // The device deletes a file when its URL has "file" replaced by "cmd/delete". Request
            // code CODE_MEDIA_DELETE_WIFI is the one onHttpSuccess matches to call deleteFinished.
            HttpRequest.post(null, location.replaceFirst("file", "cmd/delete"), HttpRequest.CODE_MEDIA_DELETE_WIFI, new OnHttpResponseListenerImpl(this));
        } else if (location.contains("http")) {
            // Any other address is the cloud's: its item is deleted there by id, and the reply
            // (request code 403) also ends in deleteFinished.
            List<Long> idList = new ArrayList<>();
            idList.add(deleteVo.getId());
            HttpRequest.delete(idList, HttpRequest.URL_GALLERY_DELETE, HttpRequest.CODE_GALLERY_DELETE, new OnHttpResponseListenerImpl(this));
        } else if (!location.contains("http://")) {
            // On Android 11 and later, the item is found by its MediaStore id, in the video or
            // image collection depending on its type, and moved to trash after the user agrees.
            // The list updates when DELETE_REQUEST_CODE returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //android 11
                List<Uri> uriList = new ArrayList<>();
                Uri uri = deleteVo.getType() > 1
                        ? Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(deleteVo.getLocalMediaId())) : Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(deleteVo.getLocalMediaId()));
                uriList.add(uri);
                PendingIntent trashIntent = MediaStore.createTrashRequest(context.getContentResolver(), uriList, true);
                try {
                    Intent fillInIntent = new Intent(Intent.ACTION_DELETE);
                    fillInIntent.putExtra("data", uriList.toArray());
                    startIntentSenderForResult(trashIntent.getIntentSender(), DELETE_REQUEST_CODE, fillInIntent,0,0,0, null);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                // Older versions delete the file path directly and update the list at once.
                ToolUtil.deleteFile(location);
                deleteFinished();
            }
        }
    }

    /**删除完成后更新列表和显示
     */
    private void deleteFinished() {
        // If the deleted item was not the last one, removing it shifts the next item into the same
        // index, so the index stays. If it was the last one, the index steps back one. If it was
        // the only item, RESULT_OK is returned and the screen finishes.
        if (currentVoIndex < mediaVos.size() - 1) {
            mediaVos.remove(currentVoIndex);
        } else {
            if (currentVoIndex > 0) {
                mediaVos.remove(currentVoIndex);
                currentVoIndex--;
            } else {
                intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        currentVo = mediaVos.get(currentVoIndex);
        currentVoId = currentVo.getId();
        updateViews();
    }

    private void grantUriPermission(Context context, Uri uri, Intent intent) {
        // Grants access to every activity that can handle the intent, since the chooser may pick
        // any of them.
        List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : info) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public void downloadFile() {
        // Downloading starts only after the storage permission check; doDownloadFile runs from the
        // grant callbacks.
        requestMorePermissions();
    }

    public void doDownloadFile() {
        // downloadInfo is cleared first so that a DOWNLOAD_REQUEST_CODE result following an early
        // return below does not start a stale download.
        downloadInfo = null;
        Log.d(TAG, "doDownloadFile");
        // Downloads come only from the device, so the same Wi-Fi and device checks as delete
        // apply.
        if (!ToolUtil.getIP(context).contains("192.168.8")) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }
        if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
            showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
            return;
        }
        downloadTotal = 0;
        downloadFinish = 0;
        downloadError = 0;
        downloadProgress = 0;
        downloadSize = 0;
        long id = currentVo.getId();
        String suffix = "." + GalleryWifiFragment.exts[currentVo.getType()].toLowerCase();
        String time = TimeUtil.formatDate(currentVo.getDate(), "yyyyMMdd");
        // The name is the prefix, the yyyyMMdd date, then "_" with the id, "-" with the uid, and
        // the lower-cased extension; for example id 42, uid 7 and a JPG item end in "_42-7.jpg".
        String fileName = filePrefix + time + "_" + String.valueOf(id) + "-" + currentVo.getUid() + suffix;
        // On Android 11 and later, a MediaStore entry is inserted under DCIM/GardePro Mobile and
        // the user is asked to grant write access to it. The actual download starts only when
        // DOWNLOAD_REQUEST_CODE returns RESULT_OK, using the kept downloadInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //android 11
            String localFilePathPublic = Environment.DIRECTORY_DCIM + File.separator + "GardePro Mobile" + File.separator;
            ContentValues values = new ContentValues();
            Uri uri = null;
            List<Uri> uriList = new ArrayList<>();
            // Type 1 is stored in the image collection and every other type in the video
            // collection, both under the same relative folder.
            if (currentVo.getType() == 1) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, localFilePathPublic);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, localFilePathPublic);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            uriList.add(uri);

            // Kept so that the DOWNLOAD_REQUEST_CODE result can start the download into this
            // MediaStore entry.
            downloadInfo = new DownloadInfo(currentVo.getUrl(), fileName, currentVo.getSize(), currentVo.getType(), uri);
            PendingIntent pendingIntent = MediaStore.createWriteRequest(context.getContentResolver(), uriList);
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), DOWNLOAD_REQUEST_CODE, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Before Android 11, the download writes straight to the gallery folder, and the
            // progress window opens at once with these counters.
            HttpRequest.downloadFileToGallery(currentVo.getUrl(), fileName, HttpRequest.CODE_DOWNLOAD_TO_GALLERY, GalleryViewerActivity.this);
            downloadTotal++;
            downloadSize += currentVo.getSize();
            intent = DownloadProgressWindow.createIntent(context, downloadTotal, downloadSize, true, true);
            toActivity(intent, DOWNLOAD_FINISHED, false);
        }
    }

    /**请求多个权限
     */
    private void requestMorePermissions() {
        // If the permissions are already held, the download starts. After a plain refusal, an
        // explanation is shown first. After a "don't ask again" refusal, the permissions are
        // requested once more.
        PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {//权限通过，执行业务
                Log.d(TAG, "onHasPermission");
                doDownloadFile();
            }
            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {//权限被拒绝，向用户解释是否请求其授权
                Log.d(TAG, "onUserHasAlreadyTurnedDown");
                showExplainDialog(REQUEST_CODE_PERMISSIONS_DOWNLOAD);
            }
            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {//做出了不再提示的举动，再次请求权限
                Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS_DOWNLOAD);
            }
        });
    }

    //这里只做权限说明，提示，跳转的处理，请求权限之类的在onDialogButtonClick处理即可
    private void showExplainDialog(int code) {
        new AlertDialog(context,
                null,
                getString(R.string.access_request_permission_storage_g5a6r7p8r9o),
                true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                // Either dialog button asks for the permissions again, under the code passed in.
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, code);
            }
        }).show();
    }

    private void showToAppSettingDialog() {
        new AlertDialog(context,
                null,
                getString(R.string.access_request_permission_storage_g5a6r7p8r9o),
                true, DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                // Either dialog button opens this app's system settings page, where the user can
                // grant storage access.
                PermissionUtils.toAppSetting(context);
            }
        }).show();
    }

    /**
     * Storage permissions checked before a download; the download code depends on both of them.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private final int REQUEST_CODE_RESULT = 1;
    private final int REQUEST_CODE_PERMISSIONS = 2;
    private final int REQUEST_CODE_PERMISSIONS_DOWNLOAD = 3;
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Masked like the activity results, so the request codes still match the constants.
        switch (requestCode & 0xffff) {
            case REQUEST_CODE_PERMISSIONS_DOWNLOAD: {//下载所需存储权限的回调
                // On a grant, the download runs right away; on a refusal, only a toast explains
                // why nothing happened.
                if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doDownloadFile();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.access_request_permission_storage_g5a6r7p8r9o), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_CODE_PERMISSIONS: {//请求多个权限的回调
                // Only the "don't ask again" case leads on to the settings dialog; a plain refusal
                // just shows the toast.
                PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {//权限通过，执行业务
                                Log.d(TAG, "onHasPermission");
                            }
                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {//权限被拒绝，向用户解释是否请求其授权
                                Log.d(TAG, "onUserHasAlreadyTurnedDown");
                                Toast.makeText(context, context.getResources().getString(R.string.access_request_permission_storage_g5a6r7p8r9o), Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {//做出了不再提示的举动，请用户自己进入应用设置开启
                                Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                                Toast.makeText(context, context.getResources().getString(R.string.access_request_permission_storage_g5a6r7p8r9o), Toast.LENGTH_SHORT).show();
                                showToAppSettingDialog();
                            }
                        });
                break;
            }
        }
    }

    //GalleryViewerActivity>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

}
