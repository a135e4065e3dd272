package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.view.BottomMenuWindow;
import com.teltenex.gardepro.view.ConfirmWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.GlideUtil;
import zuo.biao.library.util.ToolUtil;

public class ImageViewerActivity extends BaseActivity implements
		View.OnClickListener, OnHttpResponseListener {
	private static final String TAG = "ImageViewerActivity";
	private PhotoView photoView;
	public static final String IMAGE_SRC = "IMAGE_SRC";
	public static final String GALLERY_ID = "GALLERY_ID";
	public static final String GALLERY_NAME = "GALLERY_NAME";
	public static final String FILE_ID = "FILE_ID";
	public static final String FILE_TYPE = "FILE_TYPE";
	public static final String FILE_PATH = "FILE_PATH";

	/**
	 * Request codes that onActivityResult tells apart: the menu choice, then the delete
	 * confirmation.
	 */
	private static final int REQUEST_TO_IMAGE_ACTION = 1;
	private static final int REQUEST_TO_GALLERY_DELETE = 2;
	private TextView topbarView;
	private long galleryId;
	private String galleryName;
	private String imgSrc;

	public static Intent createIntent(Context context, String imgSrc,
									  Long galleryId, String galleryName) {
		// The id is read back with a default of 0 when absent.
		return new Intent(context, ImageViewerActivity.class)
				.putExtra(IMAGE_SRC, imgSrc).putExtra(GALLERY_ID, galleryId)
				.putExtra(GALLERY_NAME, galleryName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity);

		imgSrc = getIntent().getStringExtra(IMAGE_SRC);
		galleryId = getIntent().getLongExtra(GALLERY_ID, 0);
		galleryName = getIntent().getStringExtra(GALLERY_NAME);

		initView();
		initData();
		initEvent();

	}

	// 生命周期与状态回调<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		if (ToolUtil.avoidRepeatClick(v)) {
			return;
		}

		switch (v.getId()) {
		}
	}

	@Override
	public void onForwardClick(View v) {
		intent = BottomMenuWindow.createIntent(context);
		toActivity(intent, REQUEST_TO_IMAGE_ACTION, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		requestCode &= 0xFFFF; // 只保留低16位
		if (resultCode != RESULT_OK) { // 选择取消
			return;
		}

		switch (requestCode) {
		case REQUEST_TO_IMAGE_ACTION:
			// 1: share, 2: delete
			int function = data.getIntExtra(
					"BOTTOM_MENU_ACTION", 0);
			if (function == 1) {
				shareTo(imgSrc);
			} else if (function == 2) {
				String title = getString(R.string.tips_confirm_delete_title_photo_single_g5a6r7p8r9o);
				// Uses the single-photo wording, with no count formatted in.
				String message = getString(R.string.tips_confirm_delete_msg_photo_single_g5a6r7p8r9o);
				intent = ConfirmWindow.createIntent(context, title, message);
				toActivity(intent, REQUEST_TO_GALLERY_DELETE, false);
			}
			break;
		case REQUEST_TO_GALLERY_DELETE:
			// Reached only when the user confirmed the delete.
			delete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, int resultCode, String resultData) {
		switch (requestCode) {
		// CODE_GALLERY_DELETE and CODE_MEDIA_DELETE_WIFI are the request codes passed in delete().
		// Only the cloud branch showed the spinner and returns GALLERY_ID.
		case HttpRequest.CODE_GALLERY_DELETE:// 云端删除成功
			hideLoading();
			intent = new Intent();
			intent.putExtra(GALLERY_ID, galleryId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case HttpRequest.CODE_MEDIA_DELETE_WIFI:// 设备端删除成功
			intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onHttpError(int requestCode, Exception e) {
		// Any error from either HTTP route is shown as a failed photo delete.
		hideLoading();
		showShortToast(getString(R.string.tips_photo_delete_fail_g5a6r7p8r9o));
	}

	// 初始化<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void initView() {
		topbarView = findView(R.id.topbar_title);

		photoView = findView(R.id.photo_view);
		// Lets a pinch zoom go up to ten times.
		photoView.setMaximumScale(10);
	}

	@Override
	public void initData() {

		if (galleryName != null) {
			topbarView.setText(galleryName);
		}

		if (imgSrc.contains("http://")) {
			GlideUtil.load(context, imgSrc, photoView);
		} else {
			GlideUtil.loadLocal(context, imgSrc, photoView);
		}

	}

	@Override
	public void initEvent() {

	}

	// 逻辑使用方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	private void shareTo(File file) {
		try {
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// 适配Android 7 的共享文件问题
				Uri contentUri = FileProvider.getUriForFile(context,
						context.getPackageName() + ".provider", file);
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

	/**
	 * Shares the image source path as plain text, not the image file.
	 */
	private void shareTo(String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tips_choose_share_to_g5a6r7p8r9o));
		intent.putExtra(Intent.EXTRA_TEXT, filePath.trim());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void delete() {

		// Device route: both the phone's own IP and the current device checks must pass, or a
		// toast is shown and nothing is sent.
		if (imgSrc.contains("http://192.168.8")) {
			if (!ToolUtil.getIP(context).contains("192.168.8")) {
				showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
				return;
			}
			if (!Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),
					DataManager.getInstance().getCurrentDevice())) {
				showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
				return;
			}

			// The first "file", the path's, is rewritten: ".../file/a.jpg" becomes
			// ".../cmd/delete/a.jpg".
			String url = imgSrc.replaceFirst("file", "cmd/delete");
			// Posts with no body and shows no spinner; onHttpSuccess finishes with an empty
			// result.
			HttpRequest.post(null, url, HttpRequest.CODE_MEDIA_DELETE_WIFI, new OnHttpResponseListenerImpl(this));
		} else if (imgSrc.contains("http://")) {
			// Cloud route: the gallery id goes in a one-element list, and the spinner stays up
			// until an HTTP callback.
			List<Long> idList = new ArrayList<>();
			idList.add(galleryId);
			HttpRequest.delete(idList, "https://us.api.device-cloud.example/api/device/gallery", HttpRequest.CODE_GALLERY_DELETE, new OnHttpResponseListenerImpl(this));
			showLoading();
		} else {
			// Local route: the file is removed with no request, so the result is set and the
			// activity closes at once.
			ToolUtil.deleteFile(imgSrc);
			intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void grantUriPermission(Context context, Uri contentUri, Intent intent) {
		List<ResolveInfo> resolveList = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolveList) {
			context.grantUriPermission(info.activityInfo.packageName, contentUri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}
}
