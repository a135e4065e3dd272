/*
 * Lists the photos and videos on the currently selected camera device, fetched over its Wi-Fi HTTP
 * interface, or the copies saved on the phone, as a three-per-row list grouped by date, with a tab
 * to switch source. Refresh and load-more call getGalleryDeviceList, whose page responses arrive
 * in onHttpResponse and accumulate in mediaVoList; the local tab scans stored files in
 * parseGalleryLocalList into localVos. Both sources pass through renderMore, which turns MediaVo
 * items into GalleryRow rows for GalleryAdapter. Paging counters and the date-grouping cursor are
 * fields shared across calls, so they must be reset before rendering from the start. Selection
 * mode adds drag-to-select touch handling, and downloadFile and deleteFile act on the selected
 * cells, on Android 11+ through MediaStore consent requests that resume in onActivityResult.
 */
package com.teltenex.gardepro.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.GalleryViewerActivity;
import com.teltenex.gardepro.adapter.GalleryAdapter;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.DownloadInfo;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.GalleryRow;
import com.teltenex.gardepro.model.MediaVo;
import com.teltenex.gardepro.util.GalleryAssistant;
import com.teltenex.gardepro.view.DownloadProgressWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnFileDownloadListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.interfaces.OnPreloadImageListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.AlertDialogNoBackPress;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PermissionUtils;
import zuo.biao.library.util.TimeUtil;
import zuo.biao.library.util.ToolUtil;

public class GalleryWifiFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, OnHttpResponseListener,
        OnFileDownloadListener, OnPreloadImageListener{
    private static final String TAG = "GalleryWifiFragment";

    private static final String GALLERIES_DEVICE_CACHE = "GALLERIES_DEVICE_CACHE";

    /**
     * Request codes for screens and system consent dialogs started from here; onActivityResult
     * masks the incoming code to its low 16 bits before matching against these.
     */
    private static final int DOWNLOAD_FINISHED = 100;
    private static final int DELETE_FROM_VIEWER = 101;
    private static final int DOWNLOAD_REQUEST_CODE = 102;
    private static final int DELETE_REQUEST_CODE = 103;

  public static GalleryWifiFragment createInstance() {
    return new GalleryWifiFragment();
  }

  /**
   * Holds this fragment so anonymous permission callbacks can call requestPermissions on it.
   */
  private Fragment fragment;

  /**
   * Indexed by media type: 1 gives JPG, 2 gives MP4, 3 gives MOV; index 0 is not a media type. The
   * value is used both as the URL path segment on the device and, lowercased, as the saved file
   * extension, and parseGalleryLocalList maps extensions back to the same numbers.
   */
  public static final String[] exts = new String[] {"", "JPG", "MP4", "MOV"};

  private static final int UI_MSG_NOTIFY_DATESET = 1;

  private ListView lvGallery;

  private GalleryAdapter galleryAdapter;

  private List<GalleryRow> mDeviceList;
  /**
   * Rows for the local tab and the device tab. Each is bound to its own adapter in getAdapter and
   * is afterwards cleared and filled in place, so the adapter keeps seeing the current rows.
   */
  private List<GalleryRow> mLocalList;
  private List<GalleryRow> mCurrentList;

  private List<GalleryRow> mDoDeletePhotoList;
  private List<GalleryRow> mDoDeleteVideoList;

  private RadioButton rbInDevice;
  private RadioButton rbInLocal;

  private Device currentDevice;

  private RefreshLayout srlSyncGallery;
  private TextView tvNoPhotoVideo;

  /**
   * devicePageNo counts MediaVo items already turned into rows and is the start index for
   * renderMore on either tab; preFileId is the id of the last item received and is sent as the
   * list cursor; prePageNo counts pages appended to mediaVoList, so prePageNo * preSize estimates
   * how many items are loaded.
   */
  private Integer devicePageNo = 0;
  private Integer localPageNo = 0;
  private Integer preFileId = 900000;
  private Integer prePageNo = 0;
  private final Integer pageSize = 30;
  private Integer preSize = pageSize;

  /**
   * Device items loaded so far, newest page last; also what the viewer receives for the device
   * tab.
   */
  private List<MediaVo> mediaVoList = new ArrayList<>();

  /**
   * While true, tapping or dragging over a cell toggles its selection instead of opening the
   * viewer.
   */
  private Boolean mSelectable = false;

  private List<Integer> wifiFileOnDevice = new ArrayList<>();

  /**
   * File names found in the local folder on Android versions below 11.
   */
  private List<String> wifiFileOnLocal = new ArrayList<>();

  /**
   * MediaStore entries found for this device on Android 11 and later.
   */
  private List<Gallery> wifiGallerysOnLocal = new ArrayList<>();

  private String localFilePath;

  /**
   * Device BLE MAC with colons removed plus a trailing underscore; it starts every downloaded file
   * name and filters the local file listing.
   */
  private String filePrefix;

  /**
   * Items parsed from local file names; load-more and the viewer use this list for the local tab.
   */
  private List<MediaVo> localVos;

  private GalleryAdapter localGalleryAdapter;

  /**
   * Download counters; every progress, finish or error callback posts all of them to the progress
   * window.
   */
  private int downloadTotal = 0;
  private int downloadFinish = 0;
  private int downloadError = 0;
  private long downloadSize = 0;
  private long downloadProgress = 0;

  /**
   * Downloads waiting for MediaStore write consent on Android 11+; filled in doDownloadFile and
   * started in onActivityResult.
   */
  List<DownloadInfo>downloadInfos = new ArrayList<>();

  /**
   * Device delete counters; onHttpResponse closes the progress dialog once finished plus failed
   * reaches the total.
   */
  private int deleteTotal = 0;
  private int deleteFinish = 0;
  private int deleteError = 0;

  /**
   * Date-grouping cursor carried between renderMore calls: date text of the last rendered item,
   * item counts of the current date group, the row being filled, and the group's first row, which
   * carries the group total as its subtitle.
   */
  String lastTime = "";
  int groupNum = 0;
  int groupShowNum = 0;
  GalleryRow row = new GalleryRow();
  GalleryRow groupFirstRow = row;

  /**
   * Both storage permissions must be granted before local files are listed or downloads start.
   */
  private final String[] PERMISSIONS = new String[] {
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

  /**
   * Permission request codes; the code passed to requestPermissions decides which branch of
   * onRequestPermissionsResult runs after the user answers.
   */
  private final int REQUEST_CODE_RESULT = 0x1;
  private final int REQUEST_CODE_PERMISSIONS = 0x2;

  private final int REQUEST_CODE_PERMISSIONS_DOWNLOAD = 0x3;

  //tips
  private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
  private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;

  /**
   * 初始化控件
   */
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Device prefix and local path are set before initView, initData and initEvent, because the
    // refresh handlers use them; initView must run before initData, which checks the radio buttons
    // and binds the adapter.
    super.onCreateView(inflater, container,savedInstanceState);
    setContentView(R.layout.gallery_wifi_fragment);

    this.fragment = this;
    currentDevice = DataManager.getInstance().getCurrentDevice();
    if (currentDevice != null) {
      // Without a current device the prefix is empty, so the pre-Android 11 local listing is not
      // narrowed to one device.
      filePrefix = currentDevice.getBleMac().replace(":", "") + "_";
    } else {
      filePrefix = "";
    }

    // Public DCIM subfolder used for direct file access on versions below Android 11.
    localFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM +
        File.separator + "GardePro Mobile" + File.separator;
    Log.d("TSS", "localFilePath:" + localFilePath);
    Log.d("TSS", "getCacheDir:" + context.getCacheDir());


    initView();
    initData();
    initEvent();

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only between onStart and onStop, so the @Subscriber methods receive events only
    // while the fragment is started.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**初始化控件
   */
  @Override
  public void initView() {
    lvGallery = findView(R.id.lv_gallery);
    rbInDevice = findView(R.id.rb_in_device);
    rbInLocal = findView(R.id.rb_in_local);
    srlSyncGallery = findView(R.id.srlSyncGallery) ;
    tvNoPhotoVideo = findView(R.id.tv_no_photo_video);
  }

  /**
   * Creates each tab's adapter once on first use and reuses it afterwards, so switching tabs swaps
   * adapters without rebuilding them.
   */
  private GalleryAdapter getAdapter(boolean isLocal) {
    if (isLocal) {
      if (localGalleryAdapter == null) {
        localGalleryAdapter = new GalleryAdapter(getContext(), mLocalList);
      }
      return localGalleryAdapter;
    } else {
      if (galleryAdapter == null) {
        galleryAdapter = new GalleryAdapter(getContext(), mCurrentList);
      }
      return galleryAdapter;
    }
  }

  /**初始化数据
   */
  @Override
  public void initData() {
    // Starts on the device tab with paging reset; cached MediaVos are loaded into mediaVoList but
    // no rows are built until a refresh runs renderMore, so the list binds empty here.
    devicePageNo = 0;
    preFileId = 900000;
    prePageNo = 0;
    localPageNo = 0;
    mDeviceList = new ArrayList<>();
    mLocalList = new ArrayList<>();
    mCurrentList = new ArrayList<>();
    rbInDevice.setChecked(true);
    rbInLocal.setChecked(false);

    mediaVoList = DataManager.getInstance().getMediaVos();
    if (mediaVoList == null) {
      mediaVoList = new ArrayList<>();
    }

    refreshListViewData();
  }

  /**初始化事件监听器
   */
  @Override
  public void initEvent() {
    //为小标签添加点击事件 begin
    rbInDevice.setOnClickListener(this);
    rbInLocal.setOnClickListener(this);
    //为小标签添加点击事件 end

    //刷新数据事件
    srlSyncGallery.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {

        // Tabs are locked during a refresh and unlocked one second later by a posted task, which
        // also covers the early return when there is no device.
        rbInDevice.setEnabled(false);
        rbInLocal.setEnabled(false);
        // Resetting the grouping cursor and paging makes renderMore start at index 0, where the
        // first item replaces the tab's rows with a fresh first row.
        lastTime = "";
        groupNum = 0;
        groupShowNum = 0;
        devicePageNo = 0;
        preFileId = 900000;
        prePageNo = 0;
        clearSelected();

        if ((currentDevice = DataManager.getInstance().getCurrentDevice()) == null) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              rbInDevice.setEnabled(true);
              rbInLocal.setEnabled(true);
            }
          }, 1000);
          srlSyncGallery.finishRefresh();
          return;
        }

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            rbInDevice.setEnabled(true);
            rbInLocal.setEnabled(true);
          }
        }, 1000);
        // The refresh indicator is closed right away; rows update later when the page response or
        // local scan reaches renderMore.
        srlSyncGallery.finishRefresh();

        if (rbInDevice.isChecked()) {
          // The device tab restarts with an empty list and requests the first page; the local tab
          // rescans storage, through MediaStore on Android 11+ and by directory listing before
          // that.
          mediaVoList = new ArrayList<>();
          getGalleryDeviceList();
        } else {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (currentDevice == null || StringUtils.isTrimEmpty(currentDevice.getBleMac())) {
              return;
            }
            wifiGallerysOnLocal =
                GalleryAssistant.getGallerys(context, "GardePro Mobile",
                    currentDevice.getBleMac().replace(":", "") + "_");
            parseGalleryLocalList();
          } else {
            wifiFileOnLocal = ToolUtil.getFileList(localFilePath, filePrefix);
            parseGalleryLocalList();
          }
        }
      }
    });
    srlSyncGallery.setEnableLoadMore(true);
    srlSyncGallery.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more continues from devicePageNo: the device tab may use already prefetched items
        // or request another page, and the local tab renders the next chunk of localVos.
        rbInDevice.setEnabled(false);
        rbInLocal.setEnabled(false);

        if (rbInDevice.isChecked()) {
          getGalleryDeviceList();
        } else {
          renderMore(localVos); //更多
        }
      }
    });
  }


  @Override
  public void onHttpResponse(int requestCode, String resultJson, Exception e) {
    JSONObject sonObject = null;
    // If the request or parsing fails, code stays -1 and data stays null, so a list response
    // takes the error branch below and a delete counts as failed.
    int code = -1;
    String data = null;
    try {
      sonObject = JSON.parseObject(resultJson);
      code = sonObject.getInteger("code");
      data = sonObject.getString("data");
    } catch(Exception e1) {   //解析失败，则不处理
      Log.e(TAG, "onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> " +
          "} catch (JSONException e1) {\n" + e1.getMessage());
    }

    try {
      // Each delete response is counted as finished (code 0) or failed. With three deletes
      // answered success, success, failure, the third response gives 2 + 1 >= 3, closing the
      // dialog, refreshing the list and leaving selection mode.
      if (requestCode == 2013) {
        if(code == 0) {
          deleteFinish++;
        } else {
          deleteError++;
        }
        setProgressMessage(String.format(getString(R.string.delete_file_message_g5a6r7p8r9o), ""+deleteTotal, ""+deleteFinish, ""+deleteError));
        if(deleteFinish + deleteError >= deleteTotal) {
          dismissProgressDialog();
          tvNoPhotoVideo.setVisibility(View.GONE);
          srlSyncGallery.autoRefresh();    //要刷新一下
          EventBus.getDefault().post(false, "GALLERY_CANCEL_SELECTABLE");
        }
      } else if (requestCode == 902003 || requestCode == preFileId + 902003) {  //查询更多后的数据显示
        if (code == 0 && data != null) {   //成功，直接刷新数据。
          List<MediaVo> mList = JSON.parseArray(data, MediaVo.class);
          // An empty page overwrites the cache with an empty list. On the first page it shows the
          // empty view and resets the cursor; later it renders what is already loaded and closes
          // the loaders.
          if (mList == null || mList.size() == 0) {
            DataManager.getInstance().saveMediaVos(new ArrayList<>());
            if (devicePageNo == 0) {
              tvNoPhotoVideo.setVisibility(View.VISIBLE);
              prePageNo = 0;
              preFileId = 900000;
              srlSyncGallery.finishRefresh();
              srlSyncGallery.finishLoadMoreWithNoMoreData();
            } else {
              tvNoPhotoVideo.setVisibility(View.GONE);
              renderMore(mediaVoList, false, false);
              srlSyncGallery.finishRefresh();
              srlSyncGallery.finishLoadMore();
            }
            return;
          } else {
            if (devicePageNo == 900000) {
              mediaVoList = new ArrayList<>();
            }

            // The cursor advances to the last item's id. A page whose last id is not below
            // preFileId counts as no new data: nothing is appended and the list renders as is.
            // With preFileId 500, a page ending at 470 moves the cursor to 470, while one ending
            // at 500 is dropped.
            int newFileId = (int)mList.get(mList.size() - 1).getId();
            if (newFileId >= preFileId) {  //数据没有更新。
              Log.d("TSS", "no more data. no need to refresh");
              if (requestCode == 902003) {
                renderMore(mediaVoList, false, false);
                srlSyncGallery.finishLoadMore();
                srlSyncGallery.finishRefresh();
              } else {
                renderMore(mediaVoList, true, false);
                srlSyncGallery.finishLoadMore();
                srlSyncGallery.finishRefresh();
              }
              return;
            } else {
              preFileId = newFileId;
            }

            Log.d("TSS", "preFileId = " + preFileId);
            mediaVoList.addAll(mList);
            // The cache is rewritten only while the list holds at most 200 items; with 180 loaded
            // and a 30-item page, 210 skips the save and the cache keeps the 180 earlier items.
            if (mediaVoList.size() <= 200) {  //保存200张就够啦。
              DataManager.getInstance().saveMediaVos(mediaVoList);
            }
            tvNoPhotoVideo.setVisibility(View.GONE);
            prePageNo++;
          }
          // A page shorter than preSize means the end was reached; only prefetch responses render
          // with isLastPage true.
          if (mList.size() < preSize) {  //不够pageSize条了，刷新到底部。
            if (requestCode == 902003) {
              renderMore(mediaVoList, false, false);
              srlSyncGallery.finishLoadMore();
              srlSyncGallery.finishRefresh();
            } else {
              renderMore(mediaVoList, true, false);
              srlSyncGallery.finishLoadMore();
              srlSyncGallery.finishRefresh();
            }
          } else if (requestCode == 902003) {  //刷新
            renderMore(mediaVoList, false, true);
            srlSyncGallery.finishLoadMore();
            srlSyncGallery.finishRefresh();
            HttpRequest.get(null, String.format("http://192.168.8.1:8080/list/detail/backward/%1$s/%2$s",
                preFileId, preSize), preFileId + 902003, this);
          } else if (devicePageNo  + pageSize + 2 + 100/*任意数字*/ > prePageNo * preSize) {  //小于这个数值要预加载
            HttpRequest.get(null, String.format("http://192.168.8.1:8080/list/detail/backward/%1$s/%2$s",
                preFileId, preSize), preFileId + 902003, this);
          } else {  //有更多的数据且不需要预加载
            renderMore(mediaVoList, true, false);
            srlSyncGallery.finishLoadMore();
            srlSyncGallery.finishRefresh();
          }
        } else { //返回数据错误，不处理
          // A failed or non-zero response closes both loaders; the empty view appears only if
          // nothing has been loaded or rendered yet.
          srlSyncGallery.finishRefresh();
          srlSyncGallery.finishLoadMore();
          if (devicePageNo == 0 && mediaVoList.size() == 0) {
            tvNoPhotoVideo.setVisibility(View.VISIBLE);
          }
        }
      }
    } catch(Exception e1) {
      // Any exception while handling closes the refresh as failed so the indicator does not stay
      // open.
      hideLoading();
      srlSyncGallery.finishRefresh(false);
      e1.printStackTrace();
      Log.e(TAG, "parseData error!");
    }
  }

  @Override
  public void onDownloadFinish(String url, String filename, int tag, File file) {
    // Posts a snapshot of all five counters; the progress window compares finished plus failed
    // against the total.
    downloadFinish ++;
    Map<String,Object> map = new HashMap<>();
    map.put("downloadError", downloadError);
    map.put("downloadFinish", downloadFinish);
    map.put("downloadTotal", downloadTotal);
    map.put("downloadProgress", downloadProgress);
    map.put("downloadSize", downloadSize);
    EventBus.getDefault().post(map, "GALLERY_TO_DOWNLOAD_PROGRESS");
    Log.d(TAG, "onDownloadFinish url="+url + " filename=" + filename);
  }

  @Override
  public void onDownloadError(String url, String filename, int tag, Exception e) {
    downloadError ++;
    //这里有可能文件已下载且出错(如取消下载)，在删除
    ToolUtil.deleteFile(localFilePath + filename);

    Map<String,Object> map = new HashMap<>();
    map.put("downloadError", downloadError);
    map.put("downloadFinish", downloadFinish);
    map.put("downloadTotal", downloadTotal);
    map.put("downloadProgress", downloadProgress);
    map.put("downloadSize", downloadSize);
    EventBus.getDefault().post(map, "GALLERY_TO_DOWNLOAD_PROGRESS");
    Log.d(TAG, "onDownloadError url="+url + " filename=" + filename);
  }

  @Override
  public void onDownloadProgress(String url, String filename, int len, int tag) {
    // len is added to the running byte count, which the window compares with downloadSize.
    downloadProgress += len;

    Map<String,Object> map = new HashMap<>();
    map.put("downloadError", downloadError);
    map.put("downloadFinish", downloadFinish);
    map.put("downloadTotal", downloadTotal);
    map.put("downloadProgress", downloadProgress);
    map.put("downloadSize", downloadSize);
    EventBus.getDefault().post(map, "GALLERY_TO_DOWNLOAD_PROGRESS");
  }


  /**处理点击事件：切换设备/本地标签
   */
  @Override
  public void onClick(View v) {
     // The device tab refreshes and leaves selection mode at once; the local tab first goes
     // through the storage permission check, and its refresh runs in onHasPermission or after the
     // permission result.
     switch (v.getId()) {
     case R.id.rb_in_device:
       tvNoPhotoVideo.setVisibility(View.GONE);
       srlSyncGallery.autoRefresh();    //要刷新一下
       setSelectable(false);
       EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
       break;
     case R.id.rb_in_local:
       requestMorePermissions();
       break;
     default:  break;
    }
  }


  /**切换设备要刷新界面
   */
  @Subscriber(tag = "DEVICE_SWITCH")
  public void deviceSwitch(Long data) {
    Log.d(TAG, "alive=" + isAlive() + " running=" + isRunning() + " onResume=" + isResumed() + " visiable="
        + isVisible() + " hidden=" + isHidden() + " added=" + isAdded());
    // With no current device, paging, grouping and selection are reset and the active tab's rows
    // are emptied, even when the fragment is hidden.
    if ((currentDevice = DataManager.getInstance().getCurrentDevice()) == null) {
      lastTime = "";
      groupNum = 0;
      groupShowNum = 0;
      devicePageNo = 0;
      preFileId = 900000;
      prePageNo = 0;
      filePrefix = "";
      clearSelected();
      if (rbInLocal.isChecked()) {
        mLocalList.removeAll(mLocalList);
      } else {
        mCurrentList.removeAll(mCurrentList);
      }
      refreshListViewData();
      return;
    }
    if (!isVisible()) return;   //必须要防止因隐藏导致数据被清空

    tvNoPhotoVideo.setVisibility(View.GONE);
    // A different device changes the prefix, so both downloaded names and the local listing follow
    // the new device.
    filePrefix = currentDevice.getBleMac().replace(":", "") + "_";
    srlSyncGallery.autoRefresh();    //要刷新一下
  }

  @Subscriber(tag = "GALLERY_CELL_CLICK")
  public void galleryCellClick(HashMap<String, Integer> params) {
    // 非当前页面的动作应该舍弃。
    if (!isVisible()) return;

    // position indexes the active tab's row list; cellIndex 1 and 2 pick the first two cells and
    // any other value picks the third.
    int pos = params.get("position");
    int cellIndex = params.get("cellIndex");
    GalleryRow row = (rbInLocal.isChecked()) ? mLocalList.get(pos) : mCurrentList.get(pos);

    Gallery gallery;
    if (cellIndex == 1) {
      gallery = row.getGallery1();
    } else if (cellIndex == 2) {
      gallery = row.getGallery2();
    } else {
      gallery = row.getGallery3();
    }

    // 如果正在选择列表文件操作。
    if (mSelectable) {
      // Toggling rebinds the whole list so the checkbox redraws; GALLERY_ITEM_SELECT lets the
      // bottom bar recount through getSelectedTotal.
      if (gallery.getSelected()) gallery.setSelected(false);
      else gallery.setSelected(true);
      refreshListViewData();
      //要通知底部选中状态变化
      EventBus.getDefault().post(0, "GALLERY_ITEM_SELECT");
      return;
    }

    // 根据选择的cell，打开Gallery查看器
    if (rbInDevice.isChecked()) {
      // The viewer gets the tab's whole item list plus the tapped id; it is started with
      // DELETE_FROM_VIEWER so a deletion there refreshes this list on return.
      intent = GalleryViewerActivity.createIntent(context, mediaVoList, gallery.getId());
    } else {
      intent = GalleryViewerActivity.createIntent(context, localVos, gallery.getId());
    }
    toActivity(intent, DELETE_FROM_VIEWER, true);
  }

  @Subscriber(tag = "GALLERY_CELL_CLICKV2")
  public void galleryCellClickV2(HashMap<String, Object> params) {
    // 非当前页面的动作应该舍弃。
    if (!isVisible()) return;
    Log.d("TSS", "galleryCellClickV2 1");

    // Like galleryCellClick, but the event also carries the cell's ViewHolder, so only that cell's
    // checkbox image is changed instead of rebinding the list. The row comes from mCurrentList,
    // the device-tab rows.
    int pos = (int)params.get("position");
    int cellIndex = (int)params.get("cellIndex");
    GalleryAdapter.ViewHolder holder = (GalleryAdapter.ViewHolder) params.get("holder");
    GalleryRow row = mCurrentList.get(pos);

    Gallery gallery;
    ImageView checkBox;
    if (cellIndex == 1) {
      gallery = row.getGallery1();
      checkBox = holder.ivCheckBox1;
    } else if (cellIndex == 2) {
      gallery = row.getGallery2();
      checkBox = holder.ivCheckBox2;
    } else {
      gallery = row.getGallery3();
      checkBox = holder.ivCheckBox3;
    }

    // 如果正在选择列表文件操作，直接更新勾选图标
    if (mSelectable) {
      Log.d("TSS", "galleryCellClickV2 2");

      if (gallery.getSelected()) {
        Log.d("TSS", "galleryCellClickV2 3");
        gallery.setSelected(false);
        if (checkBox != null) {
          checkBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked, null));
        }
      } else {
        gallery.setSelected(true);
        Log.d("TSS", "galleryCellClickV2 4");
        if (checkBox != null) {
          checkBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked, null));
        }
      }
      //要通知底部选中状态变化
      EventBus.getDefault().post(0, "GALLERY_ITEM_SELECT");
      return;
    }

    // 根据选择的cell，打开Gallery查看器
    Log.d("TSS", "galleryCellClickV2 5");
    if (rbInDevice.isChecked()) {
      intent = GalleryViewerActivity.createIntent(context, mediaVoList, gallery.getId());
    } else {
      intent = GalleryViewerActivity.createIntent(context, localVos, gallery.getId());
    }
    toActivity(intent, DELETE_FROM_VIEWER, true);
  }

  public Boolean getSelectable() {
    return mSelectable;
  }

  /**
   * hover效果和长按效果差不多：滑过的项切换选中状态
   * @param params 包含 "position" 和 "cellIndex"
   * @param ivCoorInfo 被滑过项的视图信息
   */
  public void galleryHover(HashMap<String, Integer> params, ItemViewCoorInfo ivCoorInfo) {
    // 非当前页面的动作应该舍弃。
    if (!isVisible()) return;

    // Called from the drag-select touch listener; the view references let the cell's look change
    // directly without rebinding the list.
    if (ivCoorInfo == null || ivCoorInfo.ivCheckBox == null || ivCoorInfo.rlView == null || ivCoorInfo.imageView == null) return;

    int pos = params.get("position");
    int cellIndex = params.get("cellIndex");
    GalleryRow row = (rbInLocal.isChecked()) ? mLocalList.get(pos) : mCurrentList.get(pos);

    Gallery gallery;
    if (cellIndex == 1) {
      gallery = row.getGallery1();
    } else if (cellIndex == 2) {
      gallery = row.getGallery2();
    } else {
      gallery = row.getGallery3();
    }
    // A selected cell gets the border background and a 0.9 image scale to look pressed;
    // deselecting removes the border and restores scale 1.0.
    if (!mSelectable || gallery == null) return;
    if (gallery.getSelected()) {
      gallery.setSelected(false);
      ivCoorInfo.ivCheckBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked, null));
      ivCoorInfo.rlView.setBackground(null);
      ivCoorInfo.imageView.setScaleX(1.0f);
      ivCoorInfo.imageView.setScaleY(1.0f);
    } else {
      gallery.setSelected(true);
      ivCoorInfo.ivCheckBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked, null));
      ivCoorInfo.rlView.setBackgroundResource(R.drawable.background_border);   //通过设置边框，来模拟长按效果
      ivCoorInfo.imageView.setScaleX(0.9f);
      ivCoorInfo.imageView.setScaleY(0.9f);
    }
    EventBus.getDefault().post(0, "GALLERY_ITEM_SELECT");
    return;
  }

  public Boolean selectLocalTab() {
    return rbInLocal.isChecked();
  }

  /**
   * 给点和矩形位置信息，返回点是否落在矩阵内
   */
  public static boolean isInRect(Rect rcItemView, float x, float y) {
    // Edges are excluded: for a rect spanning left 0 to right 100, x = 100 is outside and x = 50
    // is inside, given y within top and bottom.
    if (rcItemView == null)
      return false;
    if (x > rcItemView.left && x < rcItemView.right
        && y > rcItemView.top && y < rcItemView.bottom)
      return true;
    return false;
  }

  public void setSelectable(boolean selectable) {
    // The mode is applied to the active tab's adapter. Turning it off clears the active tab's
    // selections and removes the touch listener; turning it on installs a drag-to-select listener.
    // The list is rebound either way so checkboxes appear or disappear.
    getAdapter(rbInLocal.isChecked()).setSelectable(selectable);
    mSelectable = selectable;
    if (!selectable) {//mSelectable需要改变，这样刷新状态才有效；而且这里要清除掉被选中的。
      clearSelected();
      lvGallery.setOnTouchListener(null);  //监听器取消
    } else {
    //listView长按滑动选择事件。
      lvGallery.setOnTouchListener(new View.OnTouchListener() {
        // Sent 200 ms after a press; when it fires it records the visible cells' screen rects,
        // toggles the cell under the press and marks the gesture as a horizontal drag, so later
        // moves select cells instead of scrolling.
        private static final int UI_MSG_DOWN_SELECT = 1;

        float downX;
        float downY;
        float moveX;
        float moveY;
        long timeDown;      //按下的时间
        long timeMove;
        boolean bEnsureDirect = false;    //触摸手势的方向确定
        boolean bDirectHorizon = true;      //true-左右运动的手势，false-上下运动的手势

        View mCurrentView = null;
        List<ItemViewCoorInfo> mSelectableViews = new ArrayList<>();    //预先存入所有可见可选项的rect、row、col，然后判断touch消息所在位置。

        boolean bTouchDown = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          Log.d(TAG, "onTouch");
          switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
              Log.d(TAG, "onTouch: ACTION_DOWN");
              // Raw screen coordinates are stored because cell rects are measured on screen.
              // Returning false leaves the press to the ListView for scrolling and clicks.
              timeDown = System.currentTimeMillis();     //按下的时间
              downX = motionEvent.getRawX();
              downY = motionEvent.getRawY();

              //下面在一开始对触摸手势进行方向判断
              bEnsureDirect = false;
              bDirectHorizon = true;
              mSelectableViews.clear();
              mCurrentView = null;

              bTouchDown = true;

              move_event_cnt = 0;
              dx = 0;
              dy = 0;

              //延迟200ms触发
              handler.removeMessages(UI_MSG_DOWN_SELECT);
              Message message = Message.obtain();
              message.what = UI_MSG_DOWN_SELECT;
              message.obj = motionEvent;
              handler.sendMessageDelayed(message, 200);
              return false;

            case MotionEvent.ACTION_MOVE:
              Log.d(TAG, "onTouch: ACTION_MOVE event.getX()：" + motionEvent.getRawX()
                  + "  ACTION_MOVE event.getY()：" + motionEvent.getRawY()
              );
              Log.d(TAG, "onTouch: lvGallery.getFirstVisiblePosition()：" + lvGallery.getFirstVisiblePosition()
                  + "lvGallery.getLastVisiblePosition():" + lvGallery.getLastVisiblePosition());

              //这里采取最初几次滑动，判断手势方向。
              if (!bEnsureDirect) {
                moveX = motionEvent.getRawX();
                moveY = motionEvent.getRawY();
                if (move_event_cnt++ <= MAX_CNT) {
                  dx += Math.abs(moveX - downX);
                  dy += Math.abs(moveY - downY);
                  if (dy > 50) handler.removeMessages(UI_MSG_DOWN_SELECT);   //防止误触
                  return false;
                } else {
                  dx /= 4;
                  dy /= 4;
                }
                Log.d("TSS", "dy:" + dy + "  dx:" + dx);
                if (dx >= 0.2 || dy >= 0.2) {
                  bTouchDown = false;
                }
              }


              if (!bEnsureDirect) {
                timeMove = System.currentTimeMillis();
                // Until the delayed message has fired, direction is guessed from time since the
                // press: over 100 ms counts as horizontal. Moves are consumed only when rects were
                // captured, so the list cannot scroll during a drag selection.
                if (timeMove - timeDown > 100) {
                  bDirectHorizon = true;
                } else {
                  bDirectHorizon = false;
                }
              }

              // If the direction is settled but no rects were captured, they are gathered now from
              // the visible children.
              if (bEnsureDirect && bDirectHorizon) {
                if (mSelectableViews == null || mSelectableViews.size() == 0) {
                  getAllIItems();
                }
              }

              if (bDirectHorizon) {
                if (mSelectableViews == null || mSelectableViews.size()<=0) {
                  return false;
                }

                Log.d(TAG, "mSelectableViews size:" + mSelectableViews.size());
                checkAndProcessAllItemsEvents(motionEvent);
                return true;
              }
              return false;

            case MotionEvent.ACTION_UP:
              moveX = motionEvent.getRawX();
              moveY = motionEvent.getRawY();
              //快速滑动，则取消长按
              if (Math.abs(moveY - downY) > 10 && System.currentTimeMillis() - timeDown < 50) {
                handler.removeMessages(UI_MSG_DOWN_SELECT);
              }
              timeDown = System.currentTimeMillis();
              bDirectHorizon = true;
              bEnsureDirect = false;
              break;
          }
          return false;
        }

        // Toggles at most one cell per event: the first rect containing the point. Staying inside
        // the last toggled cell is skipped, so holding still does not flip it back; entering a new
        // cell also cancels a pending press selection.
        private void checkAndProcessAllItemsEvents(MotionEvent motionEvent) {
          //一次判断，光标在哪一个节点处。
          for (ItemViewCoorInfo ivi : mSelectableViews) {
            if (isInRect(ivi.rect, motionEvent.getRawX(), motionEvent.getRawY())) {
              if (ivi.rlView == mCurrentView) { //是同一个项，移动时不重复切换。
                Log.d(TAG, "the same view mCurrentView：" + mCurrentView);
                continue;
              }
              if (mSelectableViews.size()>0) bTouchDown = false;
              handler.removeMessages(UI_MSG_DOWN_SELECT);   //长按还没有到-就移动到新的节点
              mCurrentView = ivi.rlView;
              Log.d(TAG, "1 EventBus send ivi.row:" + ivi.row + " ivi.col:" + ivi.col);
              HashMap<String, Integer> params = new HashMap<String, Integer>();
              params.put("position", ivi.row);
              params.put("cellIndex", ivi.col);
              galleryHover(params, ivi);
              break; //找到了就走啦
            }
          }
        }

        // Visible adapter positions map to ListView children by subtracting the first visible
        // position: with positions 5 to 7 visible, children 0 to 2 give rows 5 to 7. The stored
        // row is the adapter position that galleryHover uses to index the row list.
        private void getAllIItems() {
          for (int i = lvGallery.getFirstVisiblePosition(); i < lvGallery.getLastVisiblePosition() + 1; i++) {
            if (lvGallery.getChildAt(i - lvGallery.getFirstVisiblePosition()) == null) continue;

            GalleryAdapter.ViewHolder holder = (GalleryAdapter.ViewHolder) lvGallery.getChildAt(i - lvGallery.getFirstVisiblePosition()).getTag();

            // Only visible cells are recorded; each rect runs from the on-screen location by the
            // view's width and height, matching raw touch coordinates.
            if (holder.rlCell1.getVisibility() == View.VISIBLE) {
              ItemViewCoorInfo mItemview = new ItemViewCoorInfo();
              mItemview.rect = new Rect();
              int[] location = new int[2];
              mItemview.imageView = holder.ivCell1;
              mItemview.rlView = holder.rlCell1;
              mItemview.rlView.getLocationOnScreen(location);
              mItemview.rect.left = location[0];
              mItemview.rect.top = location[1];
              mItemview.rect.right = mItemview.rect.left + mItemview.rlView.getWidth();
              mItemview.rect.bottom = mItemview.rect.top + mItemview.rlView.getHeight();
              mItemview.row = i;
              mItemview.col = 1;
              mItemview.ivCheckBox = holder.ivCheckBox1;

              mSelectableViews.add(mItemview);
            }

            if (holder.rlCell2.getVisibility() == View.VISIBLE) {
              ItemViewCoorInfo mItemview = new ItemViewCoorInfo();
              mItemview.rect = new Rect();
              int[] location = new int[2];
              mItemview.imageView = holder.ivCell2;
              mItemview.rlView = holder.rlCell2;
              mItemview.rlView.getLocationOnScreen(location);
              mItemview.rect.left = location[0];
              mItemview.rect.top = location[1];
              mItemview.rect.right = mItemview.rect.left + mItemview.rlView.getWidth();
              mItemview.rect.bottom = mItemview.rect.top + mItemview.rlView.getHeight();
              mItemview.row = i;
              mItemview.col = 2;
              mItemview.ivCheckBox = holder.ivCheckBox2;

              mSelectableViews.add(mItemview);
            }


            if (holder.rlCell3.getVisibility() == View.VISIBLE) {
              ItemViewCoorInfo mItemview = new ItemViewCoorInfo();
              mItemview.rect = new Rect();
              int[] location = new int[2];
              mItemview.imageView = holder.ivCell3;
              mItemview.rlView = holder.rlCell3;
              mItemview.rlView.getLocationOnScreen(location);
              mItemview.rect.left = location[0];
              mItemview.rect.top = location[1];
              mItemview.rect.right = mItemview.rect.left + mItemview.rlView.getWidth();
              mItemview.rect.bottom = mItemview.rect.top + mItemview.rlView.getHeight();
              mItemview.row = i;
              mItemview.col = 3;
              mItemview.ivCheckBox = holder.ivCheckBox3;

              mSelectableViews.add(mItemview);
            }
          }
        }

        float dx = 0;
        float dy = 0;
        final int MAX_CNT = 4;
        int move_event_cnt = 0;
        // Runs on the main thread, so the delayed selection touches views safely.
        private Handler handler = new Handler(Looper.getMainLooper()) {
          public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
              case UI_MSG_DOWN_SELECT: //长按事件
                getAllIItems();
                Log.d(TAG, "2 mSelectableViews size:" + mSelectableViews.size());
                checkAndProcessAllItemsEvents((MotionEvent) msg.obj);
                bEnsureDirect = true;
                bDirectHorizon = true;        //区域内移动，并触发
                break;
              default:
                break;
            }
            super.handleMessage(msg);
          }
        };
      });
    }

    refreshListViewData();
  }

  public int getTabOn() {
    // 1 for the device tab, 2 for the local tab.
    return (rbInDevice.isChecked() ? 1 : 2);
  }

  public int getSelectedTotal() {
    // Counts selected cells in the active tab's rows; empty cells in a partly filled row are
    // skipped.
    List<GalleryRow> list = (rbInLocal.isChecked()) ? mLocalList : mCurrentList ;
    int selTotal = 0;
    for (int i = 0; i < list.size(); i++) {
      GalleryRow row = list.get(i);
      if (row.getGallery1() != null && row.getGallery1().getSelected()) {
        selTotal++;
      }
      if (row.getGallery2() != null && row.getGallery2().getSelected()) selTotal++;
      if (row.getGallery3() != null && row.getGallery3().getSelected()) selTotal++;
    }
    return selTotal;
  }

  /**
   * Lets the host refresh this list after a deletion done elsewhere.
   */
  public void onDeleteResult() {
    tvNoPhotoVideo.setVisibility(View.GONE);
    srlSyncGallery.autoRefresh();    //要刷新一下
  }

  /**
   * Only the active tab's rows are cleared; the other tab keeps its selections.
   */
  private void clearSelected() {
    //clear all selected item true ==> false
    List<GalleryRow> list = (rbInLocal.isChecked()) ? mLocalList : mCurrentList ;
    for (int i = 0; i < list.size(); i++) {
      GalleryRow row = list.get(i);
      if (row.getGallery1() != null) {
        row.getGallery1().setSelected(false);
      }
      if (row.getGallery2() != null) {
        row.getGallery2().setSelected(false);
      }
      if (row.getGallery3() != null) {
        row.getGallery3().setSelected(false);
      }
    }
  }

  public void downloadFile() {
    // Storage permission is checked first; doDownloadFile runs at once when granted, or from
    // onRequestPermissionsResult after the user grants it.
    requestMorePermissionsToDownload();
  }

  public void doDownloadFile() {
    downloadInfos.clear();

    // Downloads need the phone on the device's Wi-Fi subnet and the connected device to be the
    // current device; otherwise a toast is shown and nothing starts.
    if (!ToolUtil.getIP(context).contains("192.168.8")
        || !Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice())) {
      showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
      return;
    }

    // Counters restart for this batch so the progress window shows only these files.
    downloadTotal = 0;
    downloadFinish = 0;
    downloadError = 0;
    downloadProgress = 0;
    downloadSize = 0;

    // Selected cells are taken from the active tab's rows. The name is prefix, yyyyMMdd creation
    // date, _, file id, -, uid, then the lowercased extension, so a video with id 57 ends in
    // _57-uid.mp4; parseGalleryLocalList reads the date and id back from this pattern.
    List<GalleryRow> list = (rbInLocal.isChecked()) ? mLocalList : mCurrentList ;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      //将文件保存到 DCIM/GardePro Mobile 目录，文件名为 filePrefix+日期+"_"+FileID+"-"+uid+"."+后缀
      for (int i = 0; i < list.size(); i++) {
        GalleryRow row = list.get(i);
        Gallery gallery;
        for (int j = 1; j < 4; j++) {
          if (j == 1) {
            gallery = row.getGallery1();
          } else if (j == 2) {
            gallery = row.getGallery2();
          } else {
            gallery = row.getGallery3();
          }
          if (gallery != null && gallery.getSelected()) {
            long fileId = gallery.getId();
            String suffix = "." + exts[gallery.getType()].toLowerCase();
            String filename = filePrefix + TimeUtil.formatDate(gallery.getCreateTime(), "yyyyMMdd") + "_" + String.valueOf(fileId)
            + "-" + gallery.getUid() + suffix;
            downloadInfos.add(new DownloadInfo(gallery.getS3Url(), filename,  gallery.getFileSize().intValue(), gallery.getType(), null));
          }
        }
      }

      // One MediaStore row is inserted per file, in the image collection for type 1 and the video
      // collection otherwise, under the DCIM subfolder; its Uri becomes the download destination.
      String relativePath = Environment.DIRECTORY_DCIM + File.separator + "GardePro Mobile" + File.separator;
      List<Uri> uris = new ArrayList<>();

      Uri destUri;
      for (DownloadInfo di : downloadInfos) {
        ContentValues values = new ContentValues();
        if (di.getType() == 1) {
          values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
          values.put(MediaStore.MediaColumns.DISPLAY_NAME, di.getDest());
          destUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
          values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
          values.put(MediaStore.MediaColumns.DISPLAY_NAME, di.getDest());

          destUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        Log.d("TSS", "di.getDest():" + di.getDest() + "  filepath:" + relativePath);
        uris.add(destUri);
        di.setDestUri(destUri);
      }

      // Downloads start only after the user grants write access, in onActivityResult with
      // DOWNLOAD_REQUEST_CODE, where the counters are also filled. With nothing selected, no
      // request is made and nothing happens.
      if (uris.size() > 0) {
        //请求写入权限，结果在onActivityResult中处理后开始下载
        PendingIntent pendingIntent = MediaStore.createWriteRequest(context.getContentResolver(), uris);
        try {
          startIntentSenderForResult(pendingIntent.getIntentSender(), DOWNLOAD_REQUEST_CODE, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
        }
      }
    } else {
      // Before Android 11 downloads start immediately by file name, and the progress window opens
      // with the totals; when it returns with DOWNLOAD_FINISHED, selection mode is cancelled.
      for (int i = 0; i < list.size(); i++) {
        GalleryRow row = list.get(i);
        Gallery gallery;
        for (int j = 1; j < 4; j++) {
          if (j == 1) {
            gallery = row.getGallery1();
          } else if (j == 2) {
            gallery = row.getGallery2();
          } else {
            gallery = row.getGallery3();
          }
          if (gallery != null && gallery.getSelected()) {
            long fileId = gallery.getId();
            String suffix = "." + exts[gallery.getType()].toLowerCase();
            String filename = filePrefix + TimeUtil.formatDate(gallery.getCreateTime(), "yyyyMMdd") + "_" + String.valueOf(fileId)
            + "-" + gallery.getUid() + suffix;
            HttpRequest.downloadFileToGallery(gallery.getS3Url(), filename, HttpRequest.CODE_DOWNLOAD_TO_GALLERY, this);
            downloadTotal++;
            downloadSize += gallery.getFileSize().intValue();
          }
        }
      }
      intent = DownloadProgressWindow.createIntent(context, downloadTotal, downloadSize);
      toActivity(intent, DOWNLOAD_FINISHED, false);
    }
  }


  public void deleteFile() {
    // Only device deletes need the Wi-Fi connection; local deletes skip the check.
    if (rbInDevice.isChecked() && (
        !ToolUtil.getIP(context).contains("192.168.8")
        || !Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), DataManager.getInstance().getCurrentDevice()))) {
      showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
      return;
    }

    deleteTotal = 0;
    deleteFinish = 0;
    deleteError = 0;
    List<Uri> uris = new ArrayList<>();
    Gallery gallery;
    List<GalleryRow> rowList = (rbInLocal.isChecked()) ? mLocalList : mCurrentList ;
    for (int i = 0; i < rowList.size(); i++) {
      GalleryRow row = rowList.get(i);
      for (int j = 1; j < 4; j++) {
        if (j == 1) {
          gallery = row.getGallery1();
        } else if (j == 2) {
          gallery = row.getGallery2();
        } else {
          gallery = row.getGallery3();
        }
        if (gallery != null && gallery.getSelected()) {
          // A device delete sends one POST per file, answered in onHttpResponse under code 2013;
          // deleteTotal counts the requests sent.
          if (rbInDevice.isChecked()) {
            long fileId = gallery.getId();
            int type = gallery.getType();
            String ext = exts[type];
            deleteGalleryDevice(String.format("http://192.168.8.1:8080/cmd/delete/%1$s/%2$s", fileId, ext));
            deleteTotal++;
          } else {
            // Local deletes on Android 11+ build the content Uri from the stored MediaStore id, in
            // the video collection for type above 1 and the image collection otherwise, and gather
            // them for one system confirmation. Older versions delete the path stored in the S3
            // url field, which for local items holds the file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              Uri uri;
              if (gallery.getType() > 1) {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(gallery.getLocalMediaId()));
              } else {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(gallery.getLocalMediaId()));
              }
              uris.add(uri);
            } else {
              ToolUtil.deleteFile(gallery.getS3Url());
            }
          }
        }
      }
    }

    // The system asks the user to confirm; the answer returns with DELETE_REQUEST_CODE and
    // triggers a delayed refresh.
    if (uris.size() > 0) {
      PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), uris);
      try {
        Intent intent=new Intent(Intent.ACTION_DELETE);
        intent.putExtra("data", uris.toArray());
        startIntentSenderForResult(pendingIntent.getIntentSender(), DELETE_REQUEST_CODE, intent, 0, 0, 0, null);
      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
    }


    // Device deletes show a dialog updated from onHttpResponse as answers arrive; local deletes
    // refresh immediately.
    if (rbInDevice.isChecked()) {
      showProgressDialog(String.format(getString(R.string.delete_file_message_g5a6r7p8r9o), ""+deleteTotal, ""+deleteFinish, ""+deleteError));
    } else {  //本地删除
      //这里没有显示界面，直接进行刷新处理。
      tvNoPhotoVideo.setVisibility(View.GONE);
      srlSyncGallery.autoRefresh();    //要刷新一下
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The host may add bits above the low 16 when routing a result to a fragment; masking restores
    // the plain request code. Cancelled or failed results are ignored, so a declined write request
    // starts no download.
    requestCode &= 0xffff;

    if (resultCode != Activity.RESULT_OK){
      return;
    }

    switch (requestCode) {
      case DOWNLOAD_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {
          for (DownloadInfo di : downloadInfos) {
            HttpRequest.downloadFileToGallery(di.getSrc(), di.getDest(), di.getDestUri(), HttpRequest.CODE_DOWNLOAD_TO_GALLERY, this);
            downloadTotal++;
            downloadSize += di.getLen();
          }
          intent = DownloadProgressWindow.createIntent(context, downloadTotal, downloadSize);
          toActivity(intent, DOWNLOAD_FINISHED, false);
        }
        return;
      case DELETE_FROM_VIEWER:
        //Viewer中删除的要重新刷新。
        srlSyncGallery.autoRefresh();    //要刷新一下
        return;
      case DELETE_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {
          // Waits one second after the user confirms deletion before rebinding the local adapter
          // and refreshing.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              tvNoPhotoVideo.setVisibility(View.GONE);
              getAdapter(true).notifyDataSetChanged();
              srlSyncGallery.autoRefresh();    //要刷新一下
              Log.d(TAG, "srlSyncGallery.autoRefresh");
            }
          }, 1000);
        }
        return;

      case DOWNLOAD_FINISHED:
        EventBus.getDefault().post(false, "GALLERY_CANCEL_SELECTABLE");
    }

  }


  private void getGalleryDeviceList() {
    // Three outcomes: no device clears the active tab; no connection to that device renders the
    // cached items; otherwise it renders prefetched items or requests the next page.
    currentDevice = DataManager.getInstance().getCurrentDevice();
    boolean isConnectFinished = Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), currentDevice);

    if (currentDevice == null) {
      lastTime = "";
      groupNum = 0;
      groupShowNum = 0;
      devicePageNo = 0;
      preFileId = 900000;
      prePageNo = 0;
      filePrefix = "";
      clearSelected();
      if (rbInLocal.isChecked()) {
        mLocalList.removeAll(mLocalList);
      } else {
        mCurrentList.removeAll(mCurrentList);
      }
      refreshListViewData();
      return;
    }
    // Offline, the cache from DataManager is rendered from devicePageNo, so a refresh with the
    // counter at 0 shows the cached items from the start.
    if (!isConnectFinished || !ToolUtil.getIP(context).contains("192.168.8")) { //未连接设备wifi，显示缓存的数据
      mediaVoList = DataManager.getInstance().getMediaVos();
      renderMore(mediaVoList);
      return;
    }

    if (currentDevice != null) {
      if (devicePageNo  + pageSize + 2 + 100/*任意数字*/ <= prePageNo * preSize) {  //已预加载足够数据，直接显示
        renderMore(mediaVoList); //更多
      } else {
        HttpRequest.get(null, String.format("http://192.168.8.1:8080/list/detail/backward/%1$s/%2$s",
            preFileId, preSize), 902003, this);
      }
    }//if (currentDevice != null) end
  }


  /**
   * 2013 is the request code onHttpResponse uses to count device delete answers.
   */
  private void deleteGalleryDevice(String url) {
    HttpRequest.post(null, url, 2013, this);
  }

  private void renderMore(List<MediaVo> mList) {    //更多
    renderMore(mList, false, false);
  }

  private void renderMore(List<MediaVo> mList, boolean isLastPage) {    //更多
    renderMore(mList, isLastPage, false);
  }

  /***把数据按日期分组显示，每行三项，并更新每组的总计项。
   * 数据为空 || 加载中时 不显示 总计项
   * @param mList
   * @param isLastPage    这次加载更多动作是最后分页的数据。
   * @param isLoadding    这次加载更多动作不是分页的数据，显示“加载中”
   */
  private void renderMore(List<MediaVo> mList, boolean isLastPage, boolean isLoadding) {    //更多
    // Unlocks the tabs one second after any render, matching the lock set at refresh and
    // load-more.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        rbInDevice.setEnabled(true);
        rbInLocal.setEnabled(true);
      }
    }, 1000);

    if (mList == null) {    //解决异常后没数据的问题。
      srlSyncGallery.finishLoadMore();
      srlSyncGallery.finishRefresh();
      return;
    }

    boolean isLocal = rbInLocal.isChecked();
    if (mList.size() == 0) {
      if (isLocal) {
        mLocalList.removeAll(mLocalList);
      } else {
        mCurrentList.removeAll(mCurrentList);
      }
    }

    // Items before devicePageNo are already in rows; the loop appends from there and advances
    // devicePageNo per item, so repeated calls continue where the last stopped.
    int startIndex = devicePageNo;

    int groupTobeShow = 0;
    for (int i = startIndex; i < mList.size(); i++) {
      MediaVo item = mList.get(i);
      String myTime = TimeUtil.formatDate(item.getDate(), TimeUtil.getSystemDefaultDateFormat(context.getApplicationContext()));
      // After pageSize items, or from the start on the last page, the loop keeps going only while
      // the date stays the same, so a date group is not split between loads. In loading mode it
      // stops at pageSize. With startIndex 0 and pageSize 30, items 0 to 29 are added, then later
      // items only while their date matches item 29.
      if (isLastPage || i >= startIndex + pageSize) {
        if (isLoadding) {
          break;
        }
        if ((isLastPage && i == startIndex) || (i >= startIndex + pageSize && i == startIndex + pageSize)) {
          // Records how many cells of the current group's last row are filled when the page
          // boundary is crossed.
          groupTobeShow = groupShowNum%3;
        }

        // A new date past the page boundary closes the current group's subtitle and ends this
        // call; the new date's items wait for the next load-more.
        if (!myTime.equals(lastTime)) {
          Log.i(TAG, "Break, GroupNum = " + groupNum + "  createTime = " + myTime + " lastTime = " + lastTime + " loadding="
              + isLoadding+ " loadedTotal=" + mList.size());

          // Group subtitle rule: above 99 shows 99+, exactly 1 uses the single-photo or
          // single-video text by the first cell's type, and otherwise the count.
          if (groupNum > 99) {
            groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), "99+"));
          } else if (groupNum == 1) {
            if (groupFirstRow.getGallery1() != null && groupFirstRow.getGallery1().getType() > 1) {
              groupFirstRow.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
            } else {
              groupFirstRow.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
            }
          } else {
            groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), String.valueOf(groupNum)));
          }
          break;
        }

        // While the last row of the group is still partly filled and the item is at most two past
        // the page end, nothing extra is counted; otherwise groupNum rises again here, and above
        // 99 the subtitle becomes 99+ and rendering stops.
        if (groupTobeShow > 0 && groupShowNum % 3 > 0 && i <= startIndex + pageSize + 2/*显示不全三条，加上2条预加载的数据*/) {
          //do nothing
        } else {
          groupNum++;
          Log.i(TAG, "GroupNum = " + groupNum + "  createTime = " + myTime + " lastTime = " + lastTime + " loadding="
              + isLoadding+ " loadedTotal=" + mList.size());
          if (groupNum > 99) {
            groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), "99+"));
            break;
          }
        }
      }

      // The first item of a render from index 0 replaces the tab's rows with one new row that
      // starts the first date group.
      if (startIndex == 0 && i == 0) {  //刷新时的初次项。
        row = new GalleryRow(myTime);
        groupFirstRow = row;
        groupNum = 1;
        groupShowNum = groupNum;
        if (isLoadding) {
          row.setSubTitle(" ");
        } else if (row.getGallery1() != null && row.getGallery1().getType() > 1) {
          row.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
        } else {
          row.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
        }

        if (isLocal) {
          mLocalList.removeAll(mLocalList);
          mLocalList.add(row);
        } else {
          mCurrentList.removeAll(mCurrentList);
          mCurrentList.add(row);
        }
      } else if (!myTime.equals(lastTime)) { //日期不同，就new一个row, add
        if (groupNum > 99) {
          groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), "99+"));
        } else if (groupNum == 1) {
          if (groupFirstRow.getGallery1() != null && groupFirstRow.getGallery1().getType() > 1) {
            groupFirstRow.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
          } else {
            groupFirstRow.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
          }
        } else {
          groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), String.valueOf(groupNum)));
        }

        row = new GalleryRow(myTime);
        groupFirstRow = row;
        groupNum = 1;
        groupShowNum = groupNum;
        if (isLoadding) {
          row.setSubTitle(" ");
        } else if (row.getGallery1() != null && row.getGallery1().getType() > 1) {
          row.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
        } else {
          row.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
        }

        if (isLocal) {
          mLocalList.add(row);
        } else {
          mCurrentList.add(row);
        }
      } else {  //日期相同，加到当前行，当前行满了则新建一行
        // The same date adds to the current row; when its third cell is filled a new row is
        // appended. The group's first row gets a live total, or a blank subtitle while loading.
        if (row.getGallery3() != null) {
          row = new GalleryRow();
          if (isLocal) {
            mLocalList.add(row);
          } else {
            mCurrentList.add(row);
          }
        }
        groupNum++;
        groupShowNum++;

        if (groupNum > 99) {
          groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), "99+"));
        } else if (isLoadding) {
          groupFirstRow.setSubTitle(" ");
        } else {
          groupNum = groupShowNum;
          if (groupShowNum == 1 ) {
            if (groupFirstRow.getGallery1() != null && groupFirstRow.getGallery1().getType() > 1) {
              groupFirstRow.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
            } else {
              groupFirstRow.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
            }
          } else {
            groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), String.valueOf(groupNum)));
          }
        }
      }

      // Type above 1 is treated as video.
      Gallery gallery = new Gallery();
      gallery.setId(item.getId());
      gallery.setType(item.getType());
      gallery.setMediaType((item.getType() > 1) ? "video" : "photo");
      gallery.setCreateTime(item.getDate());
      gallery.setFileSize(item.getSize());
      gallery.setUid(item.getUid());

      // Device items have no url, so thumbnail and file URLs are built from id and extension;
      // local items carry their file path or content Uri, used for both.
      if (item.getUrl() == null) {
        String s3ThumbUrl = String.format("http://192.168.8.1:8080/thumb/%1$s/%2$s", item.getId(), exts[item.getType()]);
        String s3Url = String.format("http://192.168.8.1:8080/file/%1$s/%2$s", item.getId(), exts[item.getType()]);
        gallery.setS3ThumbUrl(s3ThumbUrl);
        gallery.setS3Url(s3Url);
      } else {
        gallery.setS3ThumbUrl(item.getUrl());
        gallery.setS3Url(item.getUrl());
      }

      gallery.setLocalMediaId(item.getLocalMediaId());

      // Fills the first empty cell of the current row.
      if (row.getGallery1() == null) {
        row.setGallery1(gallery);
      } else if (row.getGallery2() == null) {
        row.setGallery2(gallery);
      } else {
        row.setGallery3(gallery);
      }
      devicePageNo++;
      lastTime = myTime;
    }
    refreshListViewData();
    srlSyncGallery.finishLoadMore();
    srlSyncGallery.finishRefresh();
    // Lets the bottom bar recount selections after the rows change.
    EventBus.getDefault().post(0, "GALLERY_ITEM_SELECT");
  }


  private void refreshListViewData() {
    GalleryAdapter adapter = getAdapter(rbInLocal.isChecked());
    if (adapter != lvGallery.getAdapter()) { //避免再次setAdapter，listView滚动频繁复位。
      lvGallery.setAdapter(adapter);
    }
    // The adapter is notified on every call, even when it was already set.
    adapter.notifyDataSetChanged();
  }



  private void parseGalleryLocalList() {
    // On Android 11+ an empty MediaStore result empties the local rows; before that, a null
    // listing leaves the rows unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (wifiGallerysOnLocal == null || wifiGallerysOnLocal.size() == 0) {
        mLocalList.clear();
        refreshListViewData();
        srlSyncGallery.finishLoadMore();
        srlSyncGallery.finishRefresh();
        return;
      }
      //按文件名排序
      Collections.sort(wifiGallerysOnLocal, new Comparator<Gallery>() {
        @Override
        public int compare(Gallery a1, Gallery a2) {

          if (a1 == null || StringUtils.isTrimEmpty(a1.getName())) {
            return 1;
          } else if (a2 == null || StringUtils.isTrimEmpty(a2.getName())) {
            return -1;
          } else {
            return a2.getName().compareTo(a1.getName());  //降序
          }
        }
      });


      // Resets the grouping cursor so renderMore starts new date groups from this listing.
      lastTime = "";
      groupNum = 0;
      groupShowNum = 0;
      localPageNo = 0;
      localVos = new ArrayList<>();
      for (int i = 0; i < wifiGallerysOnLocal.size(); i++) {
        String filename = wifiGallerysOnLocal.get(i).getName();
        // Matches the names doDownloadFile writes: prefix, 8-digit date, file id, then anything
        // (the -uid part), and a JPG, MOV or MP4 extension in any case. Names that do not match
        // are skipped. The date is rebuilt as yyyy-MM-dd 00:00:00, so local items group by day
        // only.
        String regex = "^(.*)_+(\\d{8})_+(\\d*).*\\.((?i)JPG|MOV|MP4)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(filename);
        if (matcher.find()) {
          String date = matcher.group(2);
          String fileId = matcher.group(3);
          String suffix = matcher.group(4);
          MediaVo mediaVo = new MediaVo();
          mediaVo.setUrl(wifiGallerysOnLocal.get(i).getS3Url());
          mediaVo.setId(Long.valueOf(fileId));
          mediaVo.setLocalMediaId(wifiGallerysOnLocal.get(i).getLocalMediaId());

          // Maps the extension back to the exts index: JPG 1, MP4 2, anything else (MOV) 3.
          if (suffix.toUpperCase().contains("JPG")) {
            mediaVo.setType(1);
          } else if (suffix.toUpperCase().contains("MP4")) {
            mediaVo.setType(2);
          } else {
            mediaVo.setType(3);
          }
          // yyyyMMdd becomes yyyy-MM-dd 00:00:00, so local items group by day.
          mediaVo.setDate(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " 00:00:00");
          localVos.add(mediaVo);
        }
      }
      renderMore(localVos);
    } else {
      if (wifiFileOnLocal == null) {
        srlSyncGallery.finishLoadMore();
        srlSyncGallery.finishRefresh();
        return;
      }
      //按文件名排序
      Collections.sort(wifiFileOnLocal, new Comparator<String>() {
        @Override
        public int compare(String a2, String a1) {
          return a1.compareTo(a2);  //降序
        }
      });

        lastTime = "";
        groupNum = 0;
        groupShowNum = 0;
        localPageNo = 0;
        localVos = new ArrayList<>();
        for (int i = 0; i < wifiFileOnLocal.size(); i++) {
          String filename = wifiFileOnLocal.get(i);
          String regex = "^(.*)_+(\\d{8})_+(\\d*).*\\.((?i)JPG|MOV|MP4)$";
          Pattern pattern = Pattern.compile(regex);
          Matcher matcher = pattern.matcher(filename);
          if (matcher.find()) {
            String date =  matcher.group(2);
            String fileId = matcher.group(3);
            String suffix = matcher.group(4);
            MediaVo mediaVo = new MediaVo();
            // The full file path is the item url, so the viewer and pre-Android 11 delete use it
            // directly.
            mediaVo.setUrl(localFilePath + filename);
            mediaVo.setId(Long.valueOf(fileId));

            if (suffix.toUpperCase().contains("JPG")) {
              mediaVo.setType(1);
            } else if (suffix.toUpperCase().contains("MP4")) {
              mediaVo.setType(2);
            } else {
              mediaVo.setType(3);
            }
            mediaVo.setDate(date.substring(0, 4)+"-"+date.substring(4, 6)+"-"+date.substring(6, 8)+" 00:00:00");
            localVos.add(mediaVo);
          }
        }
        renderMore(localVos, false, false);
    }
  }

  /**
   * Granted: refresh the tab and leave selection mode. Denied before: an explanation dialog
   * precedes the request. Otherwise the system request is made directly, and its result arrives in
   * onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
   */
  private void requestMorePermissions() {//需要授权照片和文件
    PermissionUtils.checkMorePermissions(context, PERMISSIONS,
        new PermissionUtils.PermissionCheckCallBack() {
          @Override
          public void onHasPermission() {
            Log.d(TAG, "onHasPermission");
            tvNoPhotoVideo.setVisibility(View.GONE);
            srlSyncGallery.autoRefresh();    //要刷新一下
            setSelectable(false);
            EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
          }
          @Override
          public void onUserHasAlreadyTurnedDown(String... permission) {
            Log.d(TAG, "onUserHasAlreadyTurnedDown");
            showExplainDialog(REQUEST_CODE_PERMISSIONS);
          }

          @Override
          public void onUserHasAlreadyTurnedDownAndDontAsk(
              String... permission) {
            Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
            fragment.requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSIONS);
          }
        });
  }

  /**
   * Same check as requestMorePermissions, but a grant leads to doDownloadFile, and requests use
   * REQUEST_CODE_PERMISSIONS_DOWNLOAD.
   */
  private void requestMorePermissionsToDownload() {
    PermissionUtils.checkMorePermissions(context, PERMISSIONS,
        new PermissionUtils.PermissionCheckCallBack() {
          @Override
          public void onHasPermission() {
            Log.d(TAG, "onHasPermission");
            doDownloadFile();
          }
          @Override
          public void onUserHasAlreadyTurnedDown(String... permission) {
            Log.d(TAG, "onUserHasAlreadyTurnedDown");
            showExplainDialog(REQUEST_CODE_PERMISSIONS_DOWNLOAD);
          }

          @Override
          public void onUserHasAlreadyTurnedDownAndDontAsk(
              String... permission) {
            Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
            fragment.requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSIONS_DOWNLOAD);
          }
        });
  }

  /**
   * The dialog cannot be dismissed by back or outside touch; the positive button requests the
   * permissions with the code given, so the result reaches the matching branch.
   */
  private void showExplainDialog(final int code) {
    AlertDialogNoBackPress dialog = new AlertDialogNoBackPress(context, null, getString(R.string.access_request_permission_storage_g5a6r7p8r9o),
        true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new AlertDialog.OnDialogButtonClickListener() {
      @Override
      public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (isPositive) {
          fragment.requestPermissions(PERMISSIONS, code);
        }
      }
    });
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  /**
   * Used when the user chose not to be asked again; the positive button opens the app settings
   * screen.
   */
  private void showToAppSettingDialog() {
    AlertDialogNoBackPress dialog = new AlertDialogNoBackPress(context, null, getString(R.string.access_request_permission_storage_g5a6r7p8r9o),
        true, DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog.OnDialogButtonClickListener() {
      @Override
      public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (isPositive) {
          PermissionUtils.toAppSetting(context);
        }
      }
    });
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Same masking as onActivityResult.
    requestCode &= 0xffff;
    // Only when at least two results are present and the first two are granted are the tabs reset
    // to the device tab and the branch for the request code run.
    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
      rbInDevice.setChecked(true);
      rbInLocal.setChecked(false);
      switch (requestCode) {
        case REQUEST_CODE_PERMISSIONS:
          // Re-checks the permissions; the do-not-ask-again case shows a toast and then offers the
          // settings dialog.
          PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS,
              new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                  Log.d(TAG, "onHasPermission");
                }
                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                  Log.d(TAG, "onUserHasAlreadyTurnedDown");
                  Toast.makeText(context,
                      context.getResources().getString(R.string.access_request_permission_storage_g5a6r7p8r9o),
                      Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(
                    String... permission) {
                  Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
                  Toast.makeText(context,
                      context.getResources().getString(R.string.access_request_permission_storage_g5a6r7p8r9o),
                      Toast.LENGTH_SHORT).show();
                  showToAppSettingDialog();
                }
              });
          return;
        case REQUEST_CODE_PERMISSIONS_DOWNLOAD:
          if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
            doDownloadFile();
          } else {
            Toast.makeText(context,
                context.getResources().getString(R.string.access_request_tip_camera_g5a6r7p8r9o),
                Toast.LENGTH_SHORT).show();
          }
          return;
        case REQUEST_CODE_RESULT:
          if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
            tvNoPhotoVideo.setVisibility(View.GONE);
            srlSyncGallery.autoRefresh();    //要刷新一下
            setSelectable(false);
            EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
          } else {
            Toast.makeText(context,
                context.getResources().getString(R.string.access_request_tip_camera_g5a6r7p8r9o),
                Toast.LENGTH_SHORT).show();
          }
          return;
      }

      return;
    }

    // Fewer than two results or a denial: the list refreshes and selection mode ends.
    tvNoPhotoVideo.setVisibility(View.GONE);
    srlSyncGallery.autoRefresh();    //要刷新一下
    setSelectable(false);
    EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
  }

  /**
   * Interface callbacks with nothing to handle in this fragment.
   */
  @Override
  public void onDialogButtonClick(int requestCode, boolean isPositive) {
  }

  @Override
  public void onPreloadError(String url, int tag, Exception e) {
  }

  @Override
  public void onPreloadFinish(String url, int tag, Map<String, Object> rawData, Bitmap bitmap) {
  }

  // 列表中一个可选项的视图及其屏幕坐标信息，用于滑动选择
  class ItemViewCoorInfo {
    public ImageView ivCheckBox;
    /**
     * Screen rectangle of the cell, compared with raw touch coordinates.
     */
    public Rect rect;
    // 位置信息
    public int row, col;

    /**
     * Cell container; its identity is compared with the last toggled view so one cell is not
     * toggled twice in a row.
     */
    public RelativeLayout rlView;
    public ImageView imageView;

    //将该对象转成字符串
    @Override
    public String toString() {
      // Reports the fragment's root view under the name view, not the cell's own views.
      return "ItemViewCoorInfo{" +
          "view=" + GalleryWifiFragment.this.view +
          ", ivCheckBox=" + ivCheckBox +
          ", rect=" + rect +
          ", row=" + row +
          ", col=" + col +
          '}';
    }
  }
}
