/*
 * Shows a camera's media in a list of three cells per row, grouped under date headers. The media
 * comes either from the cloud for the current device or from files saved in a folder on the phone.
 * Pull-to-refresh and load-more call getGalleryList, whose paged reply arrives in onHttpResponse
 * under code 400, or rescan the folder in parseGalleryLocalList. Both paths feed renderMore, which
 * fills mCurrentList, the list the adapter shows. In selection mode, taps toggle each Gallery's
 * selected flag, and public methods then download, delete or request originals for the selected
 * items. EventBus subscriptions live only between onStart and onStop, and the download counters
 * are shared by all of that batch's callbacks.
 */
package com.teltenex.gardepro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.GalleryViewerActivity;
import com.teltenex.gardepro.adapter.GalleryAdapter;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.GalleryRow;
import com.teltenex.gardepro.model.GallerySelectedVo;
import com.teltenex.gardepro.model.MediaVo;
import com.teltenex.gardepro.model.OriginalVo;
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
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.PermissionUtils;
import zuo.biao.library.util.TimeUtil;
import zuo.biao.library.util.ToolUtil;

/**相册fragment<br>
 */
public class GalleryFragment extends BaseFragment implements View.OnClickListener,AlertDialog.OnDialogButtonClickListener
	,OnHttpResponseListener,OnFileDownloadListener,OnPreloadImageListener {
	private static final String TAG = "GalleryFragment";

	public static GalleryFragment createInstance() {
		return new GalleryFragment();
	}

	/**
	 * File extensions indexed by Gallery type as renderMore sets it: 1 is JPG, 2 is MP4, 3 is MOV,
	 * and 0 (unknown) gives an empty extension. For example, type 2 becomes ".mp4" in a download
	 * name.
	 */
	public static final String[] exts = new String[] { "", "JPG", "MP4", "MOV" };
	/**
	 * Read from DataManager again on refresh and on device switch, so requests use whichever
	 * device is current at that time.
	 */
	private Device currentDevice;
	/**
	 * The device's product code plus "_", or empty with no device. It starts every downloaded file
	 * name and is passed to ToolUtil.getFileList when the local folder is listed.
	 */
	private String filePrefix;


	//视图
	private ListView lvGallery;
	private RadioButton rbInDevice, rbInLocal;

	private Fragment fragment;
	private RefreshLayout srlSyncGallery;

	/**
	 * The rows the adapter displays; it is the same list object handed to GalleryAdapter in
	 * initData.
	 */
	private List<GalleryRow> mCurrentList;
	private List<GalleryRow> mDeviceList;
	private List<GalleryRow> mLocalList;
	private List<GalleryRow> mDoDeletePhotoList;
	private List<GalleryRow> mDoDeleteVideoList;

	GalleryRow row;
	GalleryRow groupFirstRow;
	private GalleryAdapter galleryAdapter;

	private TextView tvNoPhotoVideo;

	private static final String GALLERIES_DEVICE_CACHE = "GALLERIES_DEVICE_CACHE";

	private static final int INIT_PAGE_NO = 900000;

	/**
	 * Index of the next cloud page to request. It rises only after a non-empty page has been
	 * rendered, and a value of 0 makes renderMore start the display over.
	 */
	private Integer devicePageNo = 0;
	private Integer localPageNo = 0;
	private Integer preFileId = 900000;			//上一个文件Id
	private Integer prePageNo = 0;				//上一个页数
	/**
	 * Items asked for per cloud page, placed in the request URL.
	 */
	private Integer pageSize = 30;
	private Integer preSize = pageSize;



	/**
	 * Selection mode flag. In it, a cell tap toggles selection instead of opening the viewer.
	 */
	private Boolean mSelectable = false;		//是否选择功能
	/**
	 * File names found in the local folder by the last local refresh; parseGalleryLocalList turns
	 * them into Gallery items.
	 */
	private List<String> wifiFileOnLocal = new ArrayList<>();
	/**
	 * Every cloud item loaded since page 0, across pages. The viewer's device list is built from
	 * it, and DataManager caches it.
	 */
	private List<Gallery> galleryList = new ArrayList<>();

	/**
	 * The fixed folder under the public DCIM directory. Downloads are named into it and the local
	 * tab lists it.
	 */
	private String localFilePath;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout must be set before initView looks up views in it.
		setContentView(R.layout.gallery_wifi_fragment);
		fragment = this;

		currentDevice = DataManager.getInstance().getCurrentDevice();
		if (currentDevice != null) {
			filePrefix = currentDevice.getProductCode() + "_";
		} else {
			filePrefix = "";
		}
		localFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
				+ File.separator +"GardePro Mobile" + File.separator ;
		Log.d("TSS","getCacheDir:" + context.getCacheDir());
		// The order matters: initData and initEvent both use the views that initView finds.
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
		// Paired with unregister in onStop, so the @Subscriber methods below only receive events
		// while the fragment is started.
		EventBus.getDefault().register(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 *
	 * 组件初始化
	 */
	@Override
	public void initView() {
		lvGallery = findView(R.id.lv_gallery);
		rbInDevice = findView(R.id.rb_in_device);
		rbInLocal = findView(R.id.rb_in_local);
		srlSyncGallery =  findView(R.id.srlSyncGallery);
		tvNoPhotoVideo = findView(R.id.tv_no_photo_video);
	}

	/**
	 *
	 *   相关数据初始化
	 */
	@Override
	public void initData() {
		// Paging and the lists start empty; the device tab is checked first.
		devicePageNo = 0;
		preFileId = 900000;
		prePageNo = 0;
		localPageNo = 0;
		mDeviceList = new ArrayList<>();
		mLocalList = new ArrayList<>();
		// This list is given to the adapter below. The rest of the class therefore only changes it
		// in place (removeAll, add) and never replaces it, or the adapter would keep showing the
		// old list.
		mCurrentList = new ArrayList<>();
		rbInDevice.setChecked(true);
		rbInLocal.setChecked(false);

		// Galleries cached by an earlier load through saveGalleries, so the viewer has device
		// items before the first reply arrives.
		galleryList = DataManager.getInstance().getGalleries();
		if (galleryList == null) {
			galleryList = new ArrayList<>();
		}


		//设置适配器
		galleryAdapter = new GalleryAdapter(getContext(), mCurrentList);

		lvGallery.setAdapter(galleryAdapter);


	}

	/**
	 *
	 * 事件处理
	 */
	@Override
	public void initEvent() {
		rbInDevice.setOnClickListener(this);
		rbInLocal.setOnClickListener(this);

		srlSyncGallery.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout layout) {
				// The tabs are disabled while loading, so the user cannot switch source mid-load.
				// The handlers below enable them again one second later.
				rbInDevice.setEnabled(false);
				rbInLocal.setEnabled(false);
				// Clearing the grouping state makes renderMore open a new date group instead of
				// continuing the last one shown.
				lastTime = "";
				groupNum = 0;
				groupShowNum = 0;
				devicePageNo = 0;
				preFileId = 900000;
				prePageNo = 0;
				clearSelected();
				//清空列表
				mCurrentList.removeAll(mCurrentList);
				galleryAdapter.notifyDataSetChanged();
				currentDevice = DataManager.getInstance().getCurrentDevice();
				// With no device there is nothing to fetch, so the refresh ends at once on an
				// empty list.
				if (currentDevice == null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							rbInDevice.setEnabled(true);
							rbInLocal.setEnabled(true);
						}
					},1000);
					srlSyncGallery.finishRefresh();
					return;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						rbInDevice.setEnabled(true);
						rbInLocal.setEnabled(true);
					}
				},1000);
				// The device tab fetches page 0, and the refresh indicator stops when
				// onHttpResponse handles the reply. The local tab stops the indicator at once and
				// rescans the folder synchronously.
				if (rbInDevice.isChecked()) {
					// Cleared before page 0 is fetched, so the viewer list built from galleryList
					// does not repeat items from the previous load. The refresh runs on until the
					// page's reply, so a second refresh cannot add the same page again.
					galleryList = new ArrayList<>();
					getGalleryList();
				} else {
					srlSyncGallery.finishRefresh();
					wifiFileOnLocal = ToolUtil.getFileList(localFilePath, filePrefix);
					parseGalleryLocalList();
				}
			}
		});

		// 上拉加载更多
		srlSyncGallery.setEnableLoadMore(true);
		srlSyncGallery.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The device tab asks for the page at devicePageNo. The local tab is not paged:
				// the list scanned by the last refresh, localVos, is passed to renderMore again,
				// and renderMore stops the indicators if that list is null.
				rbInDevice.setEnabled(false);
				rbInLocal.setEnabled(false);
				if (rbInDevice.isChecked()) {
					getGalleryList();
				} else {
					renderMore(localVos);
				}
			}
		});
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		JSONObject sonObject;
		List<Gallery> list = null;
		// Defaults used only until the reply is parsed. The parsed code is not consulted by the
		// branches below.
		Integer code = 200;
		String data = "";
		try {
			sonObject = JSON.parseObject(resultJson);
			// A missing "code" field or JSON that cannot be parsed lands in the catch. That path
			// only stops the refresh and load-more indicators and enables the tabs again.
			code = sonObject.getInteger("code").intValue();
			data = sonObject.getString("data");
		} catch (Exception e1) {
			Log.e(TAG,"onHttpResponse  try { sonObject = new JSONObject(resultJson);... >> } catch (JSONException e1) {\n" + e1.getMessage());
			rbInDevice.setEnabled(true);
			rbInLocal.setEnabled(true);
			srlSyncGallery.finishRefresh();
			srlSyncGallery.finishLoadMore();
			return;
		}
		try {
			// 400 is the code getGalleryList sends for a page of the device gallery.
			if (requestCode == 400) {
				// The literal text "[]" means an empty page. The indicators stop, and the empty
				// label shows only when nothing was loaded from page 0 on.
				if (!data.equals("[]")) {
					list = JSON.parseArray(data, Gallery.class);
					// A page that parses to nothing also clears the cache. On page 0 the empty
					// label shows and load-more is marked as having no more data; on a later page
					// only the indicators stop.
					if (list == null || list.size() == 0) {
						DataManager.getInstance().saveGalleries(new ArrayList<Gallery>());

						if (devicePageNo == 0) {
							tvNoPhotoVideo.setVisibility(View.VISIBLE);
							devicePageNo = 0 ;
							srlSyncGallery.finishRefresh();
							srlSyncGallery.finishLoadMoreWithNoMoreData();
							return;
						} else {
							tvNoPhotoVideo.setVisibility(View.GONE);
							srlSyncGallery.finishRefresh();
							srlSyncGallery.finishLoadMore();
							return;
						}
					}
					// Page 0 restarts the accumulated list, and later pages append to it.
					if (devicePageNo == 0) {
						galleryList = new ArrayList<>();
					}
					galleryList.addAll(list);
					// The cache is written only while the total fits in 200. With 30 per page,
					// pages 0 to 5 give 180 and are saved; page 6 brings 210, so the cache keeps
					// the 180 saved before.
					if (galleryList.size() <= 200) {
						DataManager.getInstance().saveGalleries(galleryList); 						//更新设备相册列表
					}
					tvNoPhotoVideo.setVisibility(View.GONE);
				} else {
					rbInDevice.setEnabled(true);
					rbInLocal.setEnabled(true);
					srlSyncGallery.finishRefresh();
					srlSyncGallery.finishLoadMore();
					if (devicePageNo == 0 && galleryList.size() == 0) {
						tvNoPhotoVideo.setVisibility(View.VISIBLE);
					}
					return;
				}
				// renderMore reads devicePageNo before it is increased, so page 0 replaces the
				// display and later pages extend it.
				renderMore(list);
				devicePageNo += 1;
				srlSyncGallery.finishRefresh();
				srlSyncGallery.finishLoadMore();
			} else if (requestCode == 404) {
				hideLoading();
				refreshOriginal(true);
			} else if (requestCode == 405) {
				hideLoading();
				refreshOriginal(false);
			} else if (requestCode == HttpRequest.CODE_GALLERY_DELETE) {
				// Reloads and leaves selection mode whether or not the cloud deleted them.
				tvNoPhotoVideo.setVisibility(View.GONE);
				srlSyncGallery.autoRefresh();
				EventBus.getDefault().post(false, "GALLERY_CANCEL_SELECTABLE");
			}
		} catch (Exception e2) {
			// Any failure while handling the reply hides the loading view and ends the refresh as
			// failed.
			hideLoading();
			srlSyncGallery.finishRefresh(false);
			e2.printStackTrace();
			Log.e(TAG, "parseData error!");
		}
	}

	int repetition = 0;

	/**
	 * Counters for one download batch. doDownloadFile resets them, and every callback below posts
	 * a snapshot of all five under "GALLERY_TO_DOWNLOAD_PROGRESS". downloadSize is the sum of the
	 * selected files' sizes, and downloadProgress adds up the bytes of all files together. For
	 * example, files of 1000 and 3000 give a size of 4000, which the progress reaches once both
	 * have fully arrived.
	 */
	private int downloadTotal = 0;
	private int downloadFinish = 0;
	private int downloadError = 0;
	private long downloadSize = 0;
	private long downloadProgress = 0;
	private int deleteTotal = 0;
	private int deleteFinish = 0;
	private int deleteError = 0;
	@Override
	public void onDownloadFinish(String url, String filename, int requestCode, File file) {
		downloadFinish++;
		Map<String, Object> result = new HashMap<>();
		result.put("downloadError", downloadError);
		result.put("downloadFinish", downloadFinish);
		result.put("downloadTotal", downloadTotal);
		result.put("downloadProgress", downloadProgress);
		result.put("downloadSize", downloadSize);
		EventBus.getDefault().post(result, "GALLERY_TO_DOWNLOAD_PROGRESS");
		Log.d(TAG, "onDownloadFinish url=" + url + " filename=" + filename);
	}

	@Override
	public void onDownloadError(String url, String filename, int requestCode, Exception e) {
		// Deletes any file of that name in the local folder, so a failed download does not show up
		// on the local tab.
		downloadError++;
		ToolUtil.deleteFile(localFilePath + filename);
		Map<String, Object> result = new HashMap<>();
		result.put("downloadError", downloadError);
		result.put("downloadFinish", downloadFinish);
		result.put("downloadTotal", downloadTotal);
		result.put("downloadProgress", downloadProgress);
		result.put("downloadSize", downloadSize);
		EventBus.getDefault().post(result, "GALLERY_TO_DOWNLOAD_PROGRESS");
		Log.d(TAG, "onDownloadError url=" + url + " filename=" + filename);
	}

	@Override
	public void onDownloadProgress(String url, String filename, int bytes, int requestCode) {
		downloadProgress += bytes;
		Map<String, Object> result = new HashMap<>();
		result.put("downloadError", downloadError);
		result.put("downloadFinish", downloadFinish);
		result.put("downloadTotal", downloadTotal);
		result.put("downloadProgress", downloadProgress);
		result.put("downloadSize", downloadSize);
		EventBus.getDefault().post(result, "GALLERY_TO_DOWNLOAD_PROGRESS");
	}

	@Override
	public void onPreloadFinish(String url, int requestCode, Map<String, Object> data, Bitmap bitmap) {
	}

	@Override
	public void onPreloadError(String url, int requestCode, Exception e) {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// The device tab reloads through autoRefresh, which runs the refresh listener. It also
			// leaves selection mode and tells listeners so through GALLERY_SELECTABLE_CHANGE.
			case R.id.rb_in_device:
				tvNoPhotoVideo.setVisibility(View.GONE);
				srlSyncGallery.autoRefresh();
				setSelectable(false);
				EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
				break;
			case R.id.rb_in_local:
				// The local tab loads only after the storage permission check allows it; see
				// onHasPermission in requestMorePermissions.
				requestMorePermissions();
				break;
		}
	}

	@Subscriber(tag = "DEVICE_SWITCH")
	public void deviceSwitch(Long data) {
		Log.d(TAG, "alive=" + isAlive() + " running=" + isRunning() + " onResume=" + isResumed()
				+ " visiable=" + isVisible()+ " hidden=" + isHidden() + " added=" + isAdded());
		currentDevice = DataManager.getInstance().getCurrentDevice();
		// When no device remains, the list and the paging and grouping state are cleared and no
		// request is made.
		if (currentDevice == null) {
			lastTime = "";
			groupNum = 0;
			groupShowNum = 0;
			devicePageNo = 0;
			preFileId = 900000;
			prePageNo = 0;
			filePrefix = "";
			clearSelected();
			mCurrentList.removeAll(mCurrentList);
			galleryAdapter.notifyDataSetChanged();
			return;
		}
		// A hidden fragment does not reload here. The next visible refresh reads the device again.
		if (!isVisible()) {
			return;
		}
		tvNoPhotoVideo.setVisibility(View.GONE);
		filePrefix = currentDevice.getProductCode() + "_";
		srlSyncGallery.autoRefresh();

	}

	@Subscriber(tag = "GALLERY_CELL_CLICK")
	public void galleryCellClick(HashMap<String, Integer> params) {
		if (!isVisible()) {
			return;
		}
		// position indexes mCurrentList. cellIndex is 1 to 3, and any value other than 1 or 2
		// selects the third cell.
		int position = params.get("position");
		int cellIndex = params.get("cellIndex");
		GalleryRow row = mCurrentList.get(position);

		Gallery gallery = null;
		if (cellIndex == 1) {
			gallery = row.getGallery1();
		} else if (cellIndex == 2) {
			gallery = row.getGallery2();
		} else {
			gallery = row.getGallery3();
		}
		// In selection mode the tap only flips the flag. GALLERY_ITEM_SELECT lets listeners update
		// counts, for example through getSelectedTotal.
		if (mSelectable) {
			if (gallery.getSelected()) {
				gallery.setSelected(false);
			} else {
				gallery.setSelected(true);
			}
			galleryAdapter.notifyDataSetChanged();
			EventBus.getDefault().post(0, "GALLERY_ITEM_SELECT");
		} else {
			// Otherwise the viewer opens on every item of the current tab. selectId is the id kind
			// used in that tab's MediaVo list (mediaId for device items, the file-name id for
			// local ones), so the viewer can locate the tapped item.
			Long selectId = 0L;
			List<MediaVo> mediaVoList = new ArrayList<>();
			List<Gallery> galleryList = new ArrayList<>();
			if (rbInDevice.isChecked()) {
				selectId = gallery.getMediaId();
				galleryList = this.galleryList;
				for (int i = 0; i < galleryList.size(); i++) {
					Gallery item = galleryList.get(i);
					MediaVo mediaVo = new MediaVo();
					mediaVo.setId(item.getMediaId());
					mediaVo.setDate(TimeUtil.formatDate(item.getShootingTime(), TimeUtil.getSystemDefaultDateFormat(context.getApplicationContext())));
					mediaVo.setSize(item.getFileSize());
					mediaVo.setType(item.getType());
					// A device item uses its full URL when one is set. Otherwise it falls back to
					// the thumbnail URL and is flagged as a thumbnail.
					if (item.getS3Url() != null && !item.getS3Url().equals("")) {
						mediaVo.setUrl(item.getS3Url());
						mediaVo.setThumbnail(false);
					} else {
						mediaVo.setUrl(item.getS3ThumbUrl());
						mediaVo.setThumbnail(true);
					}
					mediaVoList.add(mediaVo);
				}
			} else {
				selectId = gallery.getId();
				galleryList = this.localVos;
				for (int i = 0; i < galleryList.size(); i++) {
					Gallery item = galleryList.get(i);
					MediaVo mediaVo = new MediaVo();
					mediaVo.setId(item.getId());
					mediaVo.setDate(TimeUtil.formatDate(item.getShootingTime(), TimeUtil.getSystemDefaultDateFormat(context.getApplicationContext())));
					mediaVo.setSize(item.getFileSize());
					mediaVo.setType(item.getType());
					// For local items s3Url holds the file path set by getGalleryInfoFromFileName.
					mediaVo.setUrl(item.getS3Url());
					mediaVoList.add(mediaVo);
				}
			}
			intent = GalleryViewerActivity.createIntent(context, mediaVoList, selectId);
			// A RESULT_OK from the viewer under DELETE_FROM_VIEWER reloads the list in
			// onActivityResult.
			toActivity(intent,DELETE_FROM_VIEWER,true);

		}
	}




	/**
	 * 获取当前选择模式
	 */
	public Boolean getSelectable() {
		return mSelectable;
	}

	/**
	 * 设置成选择模式
	 */
	public void setSelectable(boolean selectable) {
		// Every switch, in or out, starts with nothing selected.
		galleryAdapter.setSelectable(selectable);
		mSelectable = selectable;
		clearSelected();
		// The adapter leaves the cells unclickable in selection mode, so a tap on the list (lifted
		// where it went down) toggles the cell under the finger, as GalleryWifiFragment's listener does.
		lvGallery.setOnTouchListener(!selectable ? null : new View.OnTouchListener() {
			float downX;
			float downY;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A press that moves less than the system touch slop on both axes between down and
				// up counts as a tap. Anything farther is a scroll.
				int slop = ViewConfiguration.get(context).getScaledTouchSlop();
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP && Math.abs(motionEvent.getRawX() - downX) < slop && Math.abs(motionEvent.getRawY() - downY) < slop) {
					// Only the rows on screen have child views. Child index is the adapter
					// position minus the first visible position, and that position is also the
					// mCurrentList index galleryCellClick expects.
					for (int i = lvGallery.getFirstVisiblePosition(); i <= lvGallery.getLastVisiblePosition(); i++) {
						GalleryAdapter.ViewHolder holder = (GalleryAdapter.ViewHolder) lvGallery.getChildAt(i - lvGallery.getFirstVisiblePosition()).getTag();
						View[] cells = {holder.rlCell1, holder.rlCell2, holder.rlCell3};
						for (int col = 0; col < cells.length; col++) {
							// Rects in screen coordinates, compared with getRawX and getRawY; a cell that is gone
							// keeps the bounds it had.
							int[] location = new int[2];
							cells[col].getLocationOnScreen(location);
							if (cells[col].getVisibility() == View.VISIBLE && GalleryWifiFragment.isInRect(new Rect(location[0], location[1], location[0] + cells[col].getWidth(), location[1] + cells[col].getHeight()), motionEvent.getRawX(), motionEvent.getRawY())) {
								HashMap<String, Integer> params = new HashMap<>();
								params.put("position", i);
								params.put("cellIndex", col + 1);
								galleryCellClick(params);
							}
						}
					}
				}
				// Returning false lets the ListView still handle the event, so scrolling keeps
				// working.
				return false;
			}
		});
		galleryAdapter.notifyDataSetChanged();
	}

	/**
	 * 1 means the device tab and 2 the local tab.
	 */
	public int getTabOn() {
		if (rbInDevice.isChecked()) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * 获取选中图片总数
	 */
	public int getSelectedTotal() {
		// Counts selected items over all three cells of every displayed row; empty cells are
		// skipped.
		int total = 0;
		for (int i = 0; i < mCurrentList.size(); i++) {
			GalleryRow row = mCurrentList.get(i);
			if (row.getGallery1()!= null) {
				if (row.getGallery1().getSelected()) {
					total++;
				}
			}
			if (row.getGallery2()!= null) {
				if (row.getGallery2().getSelected()) {
					total++;
				}
			}
			if (row.getGallery3()!= null) {
				if (row.getGallery3().getSelected()) {
					total++;
				}
			}
		}
		return total;
	}

	/**
	 * Splits the selected items by status: 0 is a thumbnail only, 1 waits for its original, 2 has
	 * its original. An item with any other status counts in total but joins no list. For example,
	 * selected statuses 0, 2 and 5 give one thumbnail, one original and a total of 3.
	 */
	public GallerySelectedVo getSelectedInfo() {
		GallerySelectedVo gallerySelectedVo = new GallerySelectedVo();
		List<Gallery> thumbnails = new ArrayList<>();
		List<Gallery> waitOriginals = new ArrayList<>();
		List<Gallery> originals = new ArrayList<>();
		int total = 0;
		for (int i = 0; i < mCurrentList.size(); i++) {
			GalleryRow row = mCurrentList.get(i);
			if (row.getGallery1()!= null && row.getGallery1().getSelected()) {
				if (row.getGallery1().getStatus() == 0) {
					thumbnails.add(row.getGallery1());
				} else if (row.getGallery1().getStatus() == 1) {
					waitOriginals.add(row.getGallery1());
				} else if (row.getGallery1().getStatus() == 2) {
					originals.add(row.getGallery1());
				}
				total++;
			}
			if (row.getGallery2()!= null && row.getGallery2().getSelected()) {
				if (row.getGallery2().getStatus() == 0) {
					thumbnails.add(row.getGallery2());
				} else if (row.getGallery2().getStatus() == 1) {
					waitOriginals.add(row.getGallery2());
				} else if (row.getGallery2().getStatus() == 2) {
					originals.add(row.getGallery2());
				}
				total++;
			}
			if (row.getGallery3()!= null && row.getGallery3().getSelected()) {
				if (row.getGallery3().getStatus() == 0) {
					thumbnails.add(row.getGallery3());
				} else if (row.getGallery3().getStatus() == 1) {
					waitOriginals.add(row.getGallery3());
				} else if (row.getGallery3().getStatus() == 2) {
					originals.add(row.getGallery3());
				}
				total++;
			}
		}

		gallerySelectedVo.setThumbnails(thumbnails);
		gallerySelectedVo.setWaitOriginals(waitOriginals);
		gallerySelectedVo.setOriginals(originals);
		gallerySelectedVo.setTotal(total);
		return gallerySelectedVo;
	}



	/**
	 * Request code for the viewer, checked in onActivityResult.
	 */
	private static final int DELETE_FROM_VIEWER = 101;

	/**
	 * Reloads the current tab with the empty label hidden until the reply decides it.
	 */
	public void onDeleteResult() {
		tvNoPhotoVideo.setVisibility(View.GONE);
		srlSyncGallery.autoRefresh();
	}


	/**
	 * 清空所有选摘
	 */
	private void clearSelected() {
		// Only the items in displayed rows are cleared.
		for (int i = 0; i < mCurrentList.size(); i++) {
			GalleryRow row = mCurrentList.get(i);
			if (row.getGallery1()!= null) {
				row.getGallery1().setSelected(false);
			}
			if (row.getGallery2()!= null) {
				row.getGallery2().setSelected(false);
			}
			if (row.getGallery3()!= null) {
				row.getGallery3().setSelected(false);
			}
		}
	}



	//下载文件到本地
	public void downloadFile() {
		// Goes through the storage permission check first; doDownloadFile runs once it is granted.
		requestMorePermissionsToDownload();
	}


	public void doDownloadFile() {
		// Starts a new batch, so progress from an earlier batch does not carry over.
		downloadTotal = 0;
		downloadFinish = 0;
		downloadError = 0;
		downloadProgress = 0;
		downloadSize = 0;
		for (int i = 0; i < mCurrentList.size(); i++) {
			GalleryRow row = mCurrentList.get(i);
			for (int j = 1; j < 4; j++) {
				Gallery gallery = null;
				if (j == 1) {
					gallery = row.getGallery1();
				} else if (j == 2) {
					gallery = row.getGallery2();
				} else {
					gallery = row.getGallery3();
				}
				// Only selected items with a non-empty URL are fetched. Unselected items and items
				// without a URL are not counted.
				if (gallery != null && gallery.getSelected() && gallery.getS3Url() != null && !gallery.getS3Url().equals("")) {
					long id = gallery.getId();
					// Name layout: prefix, creation date as yyyyMMdd, "_", id, then the lowercase
					// extension. For example, prefix "P_", id 42 and type 2 give "P_" + eight
					// digits + "_42.mp4". getGalleryInfoFromFileName parses this same layout for
					// the local tab, while type 0 gives a name ending in "." that its pattern does
					// not match.
					String totalFileName = filePrefix + TimeUtil.formatDate(gallery.getCreateTime(), "yyyyMMdd") + "_" + id
							+ "." + exts[gallery.getType()].toLowerCase();
					HttpRequest.downloadFileToGallery(gallery.getS3Url(), totalFileName, HttpRequest.CODE_DOWNLOAD_TO_GALLERY, this);
					downloadTotal++;
					downloadSize += gallery.getFileSize();
				}
			}

		}
		//提示框
		if (downloadTotal > 0) {
			intent = DownloadProgressWindow.createIntent(context, downloadTotal, downloadSize);
			toActivity(intent,DOWNLOAD_FINISHED,false);
		}
	}

	private static final int DOWNLOAD_FINISHED = 100;


	//请求原图或取消原图请求
	public void getOriginalFile() {
		// Originals apply only to cloud items.
		if (rbInLocal.isChecked()) {
			return;
		}

		GallerySelectedVo gallerySelectedVo = getSelectedInfo();
		// Selected thumbnails take priority: if any exist, originals are requested for them under
		// 404. Only when none are selected are waiting requests cancelled under 405, so waiting
		// items in a mixed selection are left as they were.
		if (gallerySelectedVo.getThumbnails().size() > 0) {
			List<OriginalVo> list = new ArrayList<>();
			for (Gallery gallery:gallerySelectedVo.getThumbnails()) {
				OriginalVo vo = new OriginalVo();
				vo.setMediaId(String.valueOf(gallery.getMediaId()));
				vo.setUniqueId(String.valueOf(gallery.getUniqueId()));
				list.add(vo);
			}
			HttpRequest.post(list, String.format("https://cloud-service.example/api/device/gallery/original/%1$s", currentDevice.getId()), 404, this);
			showLoading();
		} else if (gallerySelectedVo.getWaitOriginals().size() > 0){
			List<OriginalVo> list = new ArrayList<>();
			for (Gallery gallery:gallerySelectedVo.getWaitOriginals()) {
				OriginalVo vo = new OriginalVo();
				vo.setMediaId(String.valueOf(gallery.getMediaId()));
				vo.setUniqueId(String.valueOf(gallery.getUniqueId()));
				list.add(vo);
			}
			HttpRequest.post(list, String.format("https://cloud-service.example/api/device/gallery/canceloriginal/%1$s", currentDevice.getId()), 405, this);
			showLoading();
		}



	}

	/**
	 * Called with the 404 or 405 reply. It sets every selected displayed item to status 1 or 0,
	 * whatever its previous status, then ends selection mode through GALLERY_CANCEL_SELECTABLE.
	 */
	public void refreshOriginal(boolean isOriginal) {
		for (int i = 0; i < mCurrentList.size(); i++) {
			GalleryRow row = mCurrentList.get(i);
			for (int j = 1; j < 4; j++) {
				Gallery gallery = null;
				if (j == 1) {
					gallery = row.getGallery1();
				} else if (j == 2) {
					gallery = row.getGallery2();
				} else {
					gallery = row.getGallery3();
				}
				if (gallery != null && gallery.getSelected()) {
					gallery.setStatus(isOriginal? 1 : 0);
				}
			}
		}
		galleryAdapter.notifyDataSetChanged();
		EventBus.getDefault().post(false, "GALLERY_CANCEL_SELECTABLE");
	}


	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Keeps the low 16 bits, where the fragment's own request code sits; the bits above it may
		// carry routing data.
		final int oldRequestCode = (requestCode & 0x0000ffff);
		// Cancelled or failed results change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (oldRequestCode) {
			case DELETE_FROM_VIEWER: {
				srlSyncGallery.autoRefresh();
				break;
			}
			// The request code doDownloadFile passes to toActivity.
			case DOWNLOAD_FINISHED: {
				EventBus.getDefault().post(false, "GALLERY_CANCEL_SELECTABLE");
			}
		}
	}







	/**
	 * Grouping state carried between renderMore calls, so a date group can continue across pages.
	 * lastTime is the formatted date of the last item placed, groupNum and groupShowNum count the
	 * items in the current group, and groupFirstRow is the group's header row, whose subtitle
	 * shows that count.
	 */
	String lastTime = "";
	 int groupNum = 0;
	 int groupShowNum = 0;

	private void getGalleryList() {

		if (currentDevice == null) {
			lastTime = "";
			groupNum = 0;
			groupShowNum = 0;
			devicePageNo = 0;
			preFileId = 900000;
			prePageNo = 0;
			filePrefix = "";
			clearSelected();
			mCurrentList.removeAll(mCurrentList);
			galleryAdapter.notifyDataSetChanged();
			return;
		}
		// The path is device id, "all", page index, page size; for example, page 2 gives
		// ".../all/2/30". The reply is handled in onHttpResponse under 400.
		HttpRequest.get(null,String.format("https://cloud-service.example/api/device/gallery/%1$s/%2$s/%3$s/%4$s", currentDevice.getId(), "all", devicePageNo, pageSize),400, this);
	}

	private void renderMore(List<Gallery> list) {
		renderMore(list, false);
	}

	private void renderMore(List<Gallery> list, boolean isLocal) {
		// The tabs are enabled again one second later whatever the list holds.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rbInDevice.setEnabled(true);
				rbInLocal.setEnabled(true);
			}
		}, 1000);

		//增加更多数据项给ListView适配器
		if (list == null) {
			srlSyncGallery.finishLoadMore();
			srlSyncGallery.finishRefresh();
			return;
		}
		// An empty list clears the display.
		if (list.size() == 0) {
			mCurrentList.removeAll(mCurrentList);
		}
		// On page 0 the first item restarts the display with a fresh group.
		int pageNo = devicePageNo;
		for (int i = 0; i < list.size(); i++) {
			Gallery gallery = list.get(i);
			// Cloud items get their type from mediaType, which is case-insensitive. An item with
			// no mediaType, such as a parsed local file, keeps the type it already has.
			if (gallery.getMediaType() != null) {
				if (gallery.getMediaType().toLowerCase().equals("jpg") || gallery.getMediaType().toLowerCase().equals("jpeg") || gallery.getMediaType().toLowerCase().equals("image/jpeg")) {
					gallery.setType(1);
				} else if (gallery.getMediaType().toLowerCase().equals("mp4") || gallery.getMediaType().toLowerCase().equals("video/mp4")  ) {
					gallery.setType(2);
				} else if (gallery.getMediaType().toLowerCase().equals("mov") || gallery.getMediaType().toLowerCase().equals("video/mov")  ) {
					gallery.setType(3);
				} else {
					gallery.setType(0);
				}
			}

			// Items whose formatted shooting times are equal share one group.
			String galleryTime = TimeUtil.formatDate(gallery.getShootingTime(), TimeUtil.getSystemDefaultDateFormat(context.getApplicationContext()));

			// The first item of page 0 opens a new header row and replaces everything displayed.
			if (pageNo == 0 && i ==0) {
				row = new GalleryRow(galleryTime);
				groupFirstRow = row;
				groupNum = 1;
				groupShowNum = 1;
				// A header reads as a single video when its first cell is MP4 or MOV (type over
				// 1), otherwise as a single photo.
				if (row.getGallery1() != null && row.getGallery1().getType() > 1 ) {
					row.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
				} else {
					row.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
				}
				mCurrentList.removeAll(mCurrentList);
				mCurrentList.add(row);
			} else if (!galleryTime.equals(lastTime)) {
				row = new GalleryRow(galleryTime);
				groupFirstRow = row;
				groupNum = 1;
				groupShowNum = 1;
				if (row.getGallery1() != null && row.getGallery1().getType() > 1 ) {
					row.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
				} else {
					row.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
				}
				mCurrentList.add(row);
			} else {
				// Same date: a new row starts only when the current one has all three cells
				// filled. The group count grows, and the header subtitle is updated. For example,
				// five items with one date fill a row of 3 and a row of 2, and the header shows 5.
				if (row.getGallery3() != null) {
					row = new GalleryRow();
					mCurrentList.add(row);
				}
				groupNum++;
				groupShowNum++;
				// Counts over 99 show as "99+".
				if (groupNum > 99) {
					groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), "99+"));
				} else {
					groupNum = groupShowNum;
					if (groupShowNum == 1) {
						if (groupFirstRow.getGallery1() != null && groupFirstRow.getGallery1().getType() > 1 ) {
							groupFirstRow.setSubTitle(String.format(getString(R.string.total_video_single_g5a6r7p8r9o), String.valueOf(groupNum)));
						} else {
							groupFirstRow.setSubTitle(String.format(getString(R.string.total_photo_single_g5a6r7p8r9o), String.valueOf(groupNum)));
						}
					} else {
						groupFirstRow.setSubTitle(String.format(getString(R.string.total_galleries_g5a6r7p8r9o), String.valueOf(groupNum)));
					}
				}
			}
			// The item goes into the first empty cell of the current row.
			if (row.getGallery1() == null) {
				row.setGallery1(gallery);
			} else if (row.getGallery2() == null) {
				row.setGallery2(gallery);
			} else {
				row.setGallery3(gallery);
			}
			lastTime = galleryTime;
		}
		galleryAdapter.notifyDataSetChanged();
		srlSyncGallery.finishLoadMore();
		srlSyncGallery.finishRefresh();
		// Lets listeners refresh counts that depend on the new rows.
		EventBus.getDefault().post(0, "GALLERY_ITEM_SELECT");


	}

	private void parseGalleryLocalList() {
		if (wifiFileOnLocal == null) {
			srlSyncGallery.finishLoadMore();
			srlSyncGallery.finishRefresh();
			return;
		}

		// Names sort descending as strings. For names sharing a prefix, this puts later dates
		// first, since the eight date digits follow the prefix.
		Collections.sort(wifiFileOnLocal, new Comparator<String>() {
			public int compare(String name1, String name2) {
				return name2.compareTo(name1);
			}
		});
		// A local scan always renders as a new list with fresh groups.
		lastTime = "";
		groupNum = 0;
		groupShowNum = 0;
		localPageNo = 0;
		localVos = new ArrayList<>();
		for (int i = 0; i < wifiFileOnLocal.size(); i++) {
			Gallery gallery = getGalleryInfoFromFileName(wifiFileOnLocal.get(i));
			// Names that do not fit the download name layout are skipped.
			if (gallery != null) {
				localVos.add(gallery);
			}
		}
		renderMore(localVos);
	}

	private List<Gallery> localVos;
	private Gallery getGalleryInfoFromFileName(String fileName) {
		// Groups: 1 is the prefix, 2 is an eight-digit date, 3 is the digit id, and 4 is the
		// extension, matched in any case. For example, "P_" + eight digits + "_42.mp4" gives id 42
		// and extension mp4.
		String regEx="^(.*)_+(\\d{8})_+(\\d*)\\.((?i)JPG|MOV|MP4)$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(fileName);
		if (m.find()) {
			String date = m.group(2);
			String id = m.group(3);
			String extend = m.group(4);
			Gallery gallery = new Gallery();
			// For a local item s3Url holds its file path; galleryCellClick and deleteFile use it
			// that way.
			gallery.setS3Url(localFilePath + fileName);
			gallery.setId(Long.valueOf(id));
			if (extend.toUpperCase().contains("JPG")) {
				gallery.setType(1);
			} else if (extend.toUpperCase().contains("MP4")) {
				gallery.setType(2);
			} else {
				gallery.setType(3);
			}
			// The shooting time is midnight of the date taken from the name. Local items therefore
			// group by that date.
			gallery.setShootingTime(TimeUtil.parseDate(date.substring(0, 4)+ "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " 00:00:00"));
			return gallery;
		}
		return null;
	}

	/**
	 *  删除相册
	 */
	private void deleteGalleries() {
	}

	public void deleteFile() {
		List<Long> ids = new ArrayList<>();
		for (GalleryRow row : mCurrentList) {
			for (Gallery gallery : new Gallery[] {row.getGallery1(), row.getGallery2(), row.getGallery3()}) {
				// Device items are deleted in the cloud by id, all in one request answered under 403;
				// local items are files on the phone, whose path s3Url holds.
				if (gallery != null && gallery.getSelected()) {
					if (rbInDevice.isChecked()) {
						ids.add(gallery.getId());
					} else {
						ToolUtil.deleteFile(gallery.getS3Url());
					}
				}
			}
		}
		// The cloud reply (CODE_GALLERY_DELETE) triggers the reload. Locally, the files are
		// already gone, so the folder is rescanned at once.
		if (rbInDevice.isChecked()) {
			HttpRequest.delete(ids, HttpRequest.URL_GALLERY_DELETE, HttpRequest.CODE_GALLERY_DELETE, this);
		} else {
			tvNoPhotoVideo.setVisibility(View.GONE);
			srlSyncGallery.autoRefresh();
		}
	}




	/**权限请求处理
	 */

	private final String[] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Request codes: 2 is for opening the local tab, 3 for downloading. onRequestPermissionsResult
	 * branches on them.
	 */
	private final int REQUEST_CODE_RESULT = 1;  		//结果请求码
	private final int REQUEST_CODE_PERMISSIONS = 2;		//权限请求码：请求存储权限
	private final int REQUEST_CODE_PERMISSIONS_DOWNLOAD = 3;		//权限请求码：下载时请求存储权限

	private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;	//显示存储权限说明对话框
	private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;		//跳转到APP设置对话框


	/**
	 * Read and write storage are both needed before the local folder is listed.
	 */
	private void requestMorePermissions() {
		PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
			@Override
			public void onHasPermission() {
				Log.d(TAG,"onHasPermission");
				tvNoPhotoVideo.setVisibility(View.GONE);
				srlSyncGallery.autoRefresh();
				setSelectable(false);
				EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
			}

			@Override
			public void onUserHasAlreadyTurnedDown(String... permission) {
				Log.d(TAG, "onUserHasAlreadyTurnedDown");
				//说明已经拒绝权限
				showExplainDialog(REQUEST_CODE_PERMISSIONS);

			}

			@Override
			public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
				Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
				//说明拒绝和不再询问
				fragment.requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSIONS);
			}
		});
	}

	/**
	 * Same check as requestMorePermissions, but a grant starts the download instead of loading the
	 * local tab.
	 */
	private void requestMorePermissionsToDownload() {
		PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
			@Override
			public void onHasPermission() {
				doDownloadFile();
			}

			@Override
			public void onUserHasAlreadyTurnedDown(String... permission) {
				//说明已经拒绝权限
				showExplainDialog(REQUEST_CODE_PERMISSIONS_DOWNLOAD);

			}

			@Override
			public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
				//说明拒绝和不再询问
				fragment.requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSIONS_DOWNLOAD);
			}
		});
	}

	/**
	 * Either dialog button requests the permissions again under the code given, so the result
	 * returns to the matching branch.
	 */
	private void showExplainDialog(final int code) {
		new AlertDialog(context, null, getString(R.string.access_request_permission_storage_g5a6r7p8r9o), true, DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new OnDialogButtonClickListener(){

			@Override
			public void onDialogButtonClick(int requestCode, boolean isPositive) {	//显式请求权限
				fragment.requestPermissions(PERMISSIONS, code);
			}
		}).show();
	}


	/**
	 * Sends the user to this app's system settings page, where storage can be granted by hand.
	 */
	private void showToAppSettingDialog() {

		new AlertDialog(context, null, getString(R.string.access_request_permission_storage_g5a6r7p8r9o), true, DIALOG_REQUEST_PERMISSIONS_SET, new OnDialogButtonClickListener() {
			@Override
			public void onDialogButtonClick(int requestCode, boolean isPositive) {
				PermissionUtils.toAppSetting(context);
			}
		}).show();

	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Keeps the low 16 bits, where the fragment's own request code sits.
		final int oldRequestCode = (requestCode & 0x0000ffff);
		// Both storage permissions must be granted. If fewer than two results arrive, this counts
		// as a denial.
		if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& grantResults[1] == PackageManager.PERMISSION_GRANTED) { //用户同意使用,执行我们的操作
			rbInDevice.setChecked(true);
			rbInLocal.setChecked(false);
			switch (oldRequestCode) {

				case REQUEST_CODE_RESULT: {

					if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
						tvNoPhotoVideo.setVisibility(View.GONE);
						srlSyncGallery.autoRefresh();
						setSelectable(false);
						EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.access_request_tip_camera_g5a6r7p8r9o),Toast.LENGTH_SHORT).show();
					}
					break;
				}

				case REQUEST_CODE_PERMISSIONS_DOWNLOAD: {
					if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
						doDownloadFile();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.access_request_tip_camera_g5a6r7p8r9o),Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// For the local tab, PermissionUtils reports the outcome again. A further refusal
				// shows a toast, and a "don't ask again" refusal also offers the settings dialog.
				case REQUEST_CODE_PERMISSIONS: {
					PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
						@Override
						public void onHasPermission() {
							Log.d(TAG, "onHasPermission");
						}

						@Override
						public void onUserHasAlreadyTurnedDown(String... permission) {
							Log.d(TAG, "onUserHasAlreadyTurnedDown");
							Toast.makeText(context, context.getResources().getString(R.string.access_request_permission_storage_g5a6r7p8r9o),Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
							Log.d(TAG, "onUserHasAlreadyTurnedDownAndDontAsk");
							Toast.makeText(context, context.getResources().getString(R.string.access_request_permission_storage_g5a6r7p8r9o),Toast.LENGTH_SHORT).show();
							showToAppSettingDialog();
						}
					});
					break;
				}
				default:
					break;
			}
		} else { //用户拒绝了权限
			// On any denial, selection mode ends and the list reloads with the empty label hidden.
			tvNoPhotoVideo.setVisibility(View.GONE);
			srlSyncGallery.autoRefresh();
			setSelectable(false);
			EventBus.getDefault().post(false, "GALLERY_SELECTABLE_CHANGE");
		}
	}
}
