/*
 * Builds and sends the app's HTTP calls to two back ends: the camera over its own WiFi at
 * URL_BASE_WIFI, and the account server at URL_BASE. Each endpoint is a format-string URL paired
 * with an int request code. Helpers such as login or updateSettings fill the URL and body and hand
 * them to post, put, delete or get. Those helpers serialize the body, attach the token held by
 * MyApplication and pass the code through HttpManager, so the listener can tell which request
 * answered. Network choice rests on state shared in MyApplication: device-address URLs go over
 * deviceWifiNetwork when it is set, and the Cellular variants use cellularNetwork.
 */
package com.teltenex.gardepro.manage;

import android.net.Uri;
import android.os.Environment;

import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.FeedbackVo;
import com.teltenex.gardepro.network.FileDownloadBatch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.interfaces.OnFileDownloadListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.interfaces.OnPreloadImageListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.model.Parameter;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**网络请求控制类
 */
public class HttpRequest {

	/**设备WiFi端口和APP账号服务器端口
	 */
	public static final String URL_BASE_WIFI = "http://192.168.8.1:8080";
	/**
	 * Constants built on this base are served over HTTPS, while those built on URL_BASE_WIFI use
	 * plain HTTP on the camera's local network.
	 */
	public static final String URL_BASE = "https://api.vendor.example/api";


	/**WIFI SET
	 */
	//获取设备电量和SD状态
	public static final String URL_DEVICE_STATUS_WIFI_GET = URL_BASE_WIFI + "/cmd/info/%1$s";
	//获取设备参数设置
	public static final String URL_DEVICE_SETTINGS_WIFI_GET = URL_BASE_WIFI + "/cmd/getSetting";
	//相机设置
	public static final String URL_DEVICE_SETTINGS_WIFI_SET = URL_BASE_WIFI + "/cmd/setSetting";

	//恢复出厂设置
	public static final String URL_FACTORY_RESET = URL_BASE_WIFI + "/cmd/resetFact";
	/**
	 * Request codes in the 2000s label replies from the device WiFi endpoints; they are only tags
	 * handed to HttpManager and back to the listener, not part of the URL.
	 */
	public static final int CODE_FACTORY_RESET = 2016;

	//删除相册指定一个文件  pic\video   name
	public static final String URL_GALLERY_DELETE_WIFI = URL_BASE_WIFI + "/cmd/delete/%1$s/%2$s";
	/**
	 * The two placeholders take the media kind, then the file name, e.g. pic and N give
	 * /cmd/delete/pic/N.
	 */
	public static final int CODE_MEDIA_DELETE_WIFI = 2013;

	//同步调整设备时间
	public static final String URL_SYNC_TIME = URL_BASE_WIFI + "/cmd/setClock";
	public static final int CODE_SYNC_TIME_WIFI = 2014;

	//同步设备GMT时间
	public static final String URL_SYNC_GMT_TIME = URL_BASE_WIFI + "/cmd/setGmtClock";
	public static final int CODE_SYNC_GMT_TIME_WIFI = 2015;

	//格式化SD卡
	public static final String URL_FORMAT_SD_CARD_START = URL_BASE_WIFI + "/cmd/format/start";
	public static final int CODE_FORMAT_SD_CARD_START = 2017;

	/**
	 * Formatting has a separate result endpoint with its own code, so the start reply and the
	 * result reply arrive under different codes.
	 */
	public static final String URL_FORMAT_SD_CARD_RESULT = URL_BASE_WIFI + "/cmd/format/result";
	public static final int CODE_FORMAT_SD_CARD_RESULT = 2018;



	/**GET
	 */
	//获取设备电量和SD状态
	public static final int CODE_DEVICE_STATUS_WIFI_GET = 2000;

	//获取设备参数设置
	public static final String URL_DEVICE_SETTINGS_PARAMETERS_WIFI_GET = URL_BASE_WIFI + "/cmd/getParaSetting";
	public static final int CODE_DEVICE_SETTINGS_PARAMETERS_WIFI_GET = 2021;


	//获取相机参数设置
	public static final int CODE_DEVICE_SETTINGS_WIFI_GET = 2001;

	//相机设置
	public static final int CODE_DEVICE_SETTINGS_WIFI_SET = 2002;


	//获取相册中缩略图
	public static final String URL_GALLERY_THUMB = URL_BASE_WIFI + "/thumb/%1$s/%2$s"; // pic\video ; name
	/**
	 * Filled thumbnail and file URLs contain the device subnet prefix, so preloadImage and
	 * downloadFileToGallery send them over deviceWifiNetwork.
	 */
	public static final int CODE_GALLERY_THUMB = 2004;

	//获取相册中原图
	public static final String URL_GALLERY_FILE = URL_BASE_WIFI + "/file/%1$s/%2$s"; // pic\video ; name
	public static final int CODE_GALLERY_FILE = 2005;

	//重置待机.
	public static final String URL_CMD_STANDBY_RESET = URL_BASE_WIFI + "/cmd/standby/reset";
	public static final int CODE_CMD_STANDBY_RESET = 2006;

	//立即进入待机.
	public static final String  URL_STANDBY_NOW = URL_BASE_WIFI + "/cmd/standby/now";
	public static final int CODE_CMD_STANDBY_NOW = 2007;

	//开始视频录制
	public static final String URL_MEDIA_VIDEO_START = URL_BASE_WIFI + "/media/video/start";
	public static final int CODE_MEDIA_VIDEO_START = 2008;

	//结束视频录制
	public static final String URL_MEDIA_VIDEO_STOP = URL_BASE_WIFI + "/media/video/stop";
	public static final int CODE_MEDIA_VIDEO_STOP = 2009;

	//获取视频录制状态
	public static final String URL_MEDIA_VIDEO_STATUS = URL_BASE_WIFI + "/media/video/status";
	public static final int CODE_MEDIA_VIDEO_STATUS = 2010;

	//拍照
	public static final String URL_MEDIA_PHOTO_TAKE = URL_BASE_WIFI + "/media/pic/take";
	public static final int CODE_MEDIA_PHOTO_TAKE = 2011;

	//获取拍照结果
	public static final String URL_MEDIA_PHOTO_RESULT = URL_BASE_WIFI + "/media/pic/result";
	public static final int CODE_MEDIA_PHOTO_RESULT = 2012;

	//获取设备相册列表信息
	public static final String URL_GALLERY_LIST_WIFI = URL_BASE_WIFI + "/list/detail/backward/%1$s/%2$s";//pic/video   page
	/**
	 * Takes the media kind, then a page number, e.g. video and 2 give
	 * /list/detail/backward/video/2; its code 902003 lies outside the 2000s range of the other
	 * device codes.
	 */
	public static final int CODE_GALLERY_LIST_WIFI = 902003;

	/**
	 * 固件升级
	 */
	public static final int CODE_UPGRADE = 2024;
	// 下载固件
	public static final int CODE_DOWNLOAD_FIRMWARE = 2025;
	// 上传升级包到设备
	public static final String URL_UPLOAD_FIRMWARE = URL_BASE_WIFI + "/upload/%1$s";
	/**
	 * The single placeholder is filled by the caller; CODE_UPGRADE and CODE_DOWNLOAD_FIRMWARE have
	 * no URL constant here.
	 */
	public static final int CODE_UPLOAD_FIRMWARE = 2026;

	// 开始设备升级固件
	public static final String URL_UPGRADE_START = URL_BASE_WIFI + "/cmd/upgrade/start";
	public static final int CODE_UPGRADE_START = 2027;
	// 获取升级结果.
	public static final String URL_UPGRADE_RESULT = URL_BASE_WIFI + "/cmd/upgrade/result";
	public static final int CODE_UPGRADE_RESULT = 2028;

	// 下载原图到相册
	public static final int CODE_DOWNLOAD_TO_GALLERY = 2019;
	// 加载九宫格
	public static final int CODE_DOWNLOAD_FOR_NINE_GRID = 2020;


	/**WIFI CODE END
	 */


	 /**
	 * 获取用户资料信息
	 */
	public static final int CODE_USER_PROFILE_GET = 201;



	/**
	 * 系统设置
	 */

	// 意见反馈
	public static final String URL_FEEDBACK = URL_BASE + "/feedback";
	// 帮助 FAQ
	public static final String URL_HELPFAQ = "http://res.vendor.example/faq/faq_app_and_dev_gardepro.html";
	// 隐私政策
	public static final String URL_PRIVACY_POLICY = "http://res.vendor.example/privacy/Privacy_Policy_GardePro.html";
	// APP版本检查
	public static final String URL_UPGRADE_CHECK = "https://mobile.s3.cn-northwest-1.amazonaws.com.cn/release/ver_info/%1$s_%2$s.json";


	/**
	 * 用户操作
	 */
	// 用户登录
	public static final String URL_USER_LOGIN = URL_BASE + "/user/login/email";
	/**
	 * Codes in the 200s tag user calls to the account server, the 300s device management and the
	 * 400s the gallery; URL_USER_PROFILE below is sent with CODE_USER_PROFILE_GET, declared
	 * earlier.
	 */
	public static final int CODE_USER_LOGIN = 200;
	//用户资料信息.
	public static final String URL_USER_PROFILE = URL_BASE + "/user/personal/info/%1$s";


	// 保存用户资料
	public static final int CODE_USER_PROFILE_PUT = 202;


	// 检查邮箱是否占用
	public static final String URL_USER_REGISTER_CHECK_EMAIL = URL_BASE + "/user/check/email";
	public static final int CODE_USER_REGISTER_CHECK_EMAIL = 203;

	//  用户注册
	public static final String URL_USER_REGISTER_EMAIL = URL_BASE + "/user/register/email";
	public static final int CODE_USER_REGISTER_EMAIL  = 204;

	// 用户注册 - 发送邮件验证码
	public static final String URL_USER_REGISTER_SEND_CODE = URL_BASE + "/user/register/email/code";
	public static final int CODE_USER_REGISTER_SEND_CODE = 205;

	// 用户注册 - 邮件验证码验证
	public static final String URL_USER_REGISTER_CHECK_CODE = URL_BASE + "/user/check/email/code";
	public static final int CODE_USER_REGISTER_CHECK_CODE = 206;

	// 用户忘记密码
	public static final String URL_FORGOT_PASSWORD = URL_BASE + "/user/revise/email";
	/**
	 * The forgot-password steps are told apart by code alone: 207 for the account, 208 for the
	 * verification code and 209 for the new password; 208 and 209 have no URL of their own.
	 */
	public static final int CODE_FORGOT_PASSWORD_ACCOUNT = 207;


	// 用户忘记密码 - 验证码
	public static final int CODE_FORGOT_PASSWORD_CODE = 208;

	// 用户修改密码
	public static final int CODE_FORGOT_PASSWORD_SET = 209;

	// 重置密码
	public static final String URL_RESET_PASSWORD = URL_BASE + "/user/reset/password";

	/**
	 * 设备管理
	 */
	// 获取绑定设备的列表信息
	public static final String URL_DEVICE_LIST = URL_BASE + "/device/list/%1$s";
	public static final int CODE_DEVICE_LIST = 301;
	// 绑定设备
	public static final String URL_DEVICE_BIND = URL_BASE + "/device/bind/%1$s/%2$s/%3$s";
	/**
	 * The placeholders take the account, the serial number and the device name, in that order; see
	 * bindDevice.
	 */
	public static final int CODE_DEVICE_BIND = 302;
	// 解绑设备
	public static final String URL_DEVICE_UNBIND = URL_BASE + "/device/unbind/%1$s/%2$s";
	public static final int CODE_DEVICE_UNBIND = 303;
	//获取设备状态
	public static final String URL_DEVICE_STATUS = URL_BASE + "/device/status/%1$s";
	public static final int CODE_DEVICE_STATUS_GET = 304;
	//获取设备设置
	public static final String URL_DEVICE_SETTINGS = URL_BASE + "/device/settings/%1$s";
	/**
	 * updateSettings pairs this path with CODE_DEVICE_SETTINGS_PUT for devices that are not on
	 * WiFi.
	 */
	public static final int CODE_DEVICE_SETTINGS_GET = 305;
	//设备设置
	public static final int CODE_DEVICE_SETTINGS_PUT = 306;

	/**
	 * 图库管理
	 */
	// 获取卡片拍摄列表
	public static final String URL_GALLERY_LIST = URL_BASE + "/device/gallery/%1$s/%2$s/%3$s/%4$s";
	/**
	 * Takes four placeholders; the photo and video list codes 401 and 402 have no URL of their
	 * own.
	 */
	public static final int CODE_GALLERY_LIST = 400;
	// 获取卡片拍摄的照片列表
	public static final int CODE_GALLERY_LIST_PHOTO = 401;
	// 获取卡片拍摄的视频列表
	public static final int CODE_GALLERY_LIST_VIDEO = 402;
	// 夜视强度设置
	public static final String URL_MEDIA_LR_POWER_SET = URL_BASE_WIFI + "/media/setIrPower";

	// 删除图库照片
	public static final String URL_GALLERY_DELETE = URL_BASE + "/device/gallery";
	public static final int CODE_GALLERY_DELETE = 403;

	// 设定为原图
	public static final String URL_GALLERY_ORIGINAL = URL_BASE + "/device/gallery/original/%1$s";
	public static final int CODE_GALLERY_ORIGINAL = 404;

	// 取消设置原图
	public static final String URL_GALLERY_ORIGINAL_CANCEL = URL_BASE + "/device/gallery/canceloriginal/%1$s";
	public static final int CODE_GALLERY_ORIGINAL_CANCEL = 405;


	//夜视强度设置
	public static final int CODE_MEDIA_LR_POWER_SET = 2023;
	// 获取夜视状态
	public static final String URL_MEDIA_LR_STATUS_GET = URL_BASE_WIFI + "/media/getIrStatus";
	/**
	 * Night-vision set and status are device WiFi calls with codes 2023 and 2022, even though they
	 * sit among the gallery constants.
	 */
	public static final int CODE_MEDIA_LR_STATUS_GET = 2022;



	/**
	 请求参数
	 */
	public static final String PASSWORD = "password";

	public static final String USER_ID = "userId";

	/**
	 * Key names for request parameter maps; login builds its own map with literal keys instead of
	 * these.
	 */
	public static final String CURRENT_USER_ID = "currentUserId"; //当前用户id
	public static final String ID = "id";
	public static final String PHONE = "phone"; // 联系方式
	public static final String PAGE_NUM = "pageNum";
	public static final String RANGE = "range";

	/**
	 * Sends {"email":…,"password":…} as a JSON POST, and post attaches whatever token
	 * MyApplication holds at that moment.
	 */
	public static void login(String email, String password, OnHttpResponseListener listener) {
		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("email", email);
		userInfo.put("password", password);
		post(userInfo, URL_USER_LOGIN, CODE_USER_LOGIN, listener);

	}

	/**
	 * The long id fills %1$s, e.g. 42 gives a path ending /user/personal/info/42, and the call
	 * sends no query parameters.
	 */
	public static void getUser(long id, OnHttpResponseListener listener) {
		get(null, String.format(URL_USER_PROFILE, id), CODE_USER_PROFILE_GET, listener);
	}

	public static void bindDevice(long account, String sn, String name, OnHttpResponseListener listener) {
		// Only the name goes through Uri.encode, so "Back Yard" becomes Back%20Yard and cannot
		// break the path; the account and serial are inserted as they are.
		put(null, String.format(URL_DEVICE_BIND, account, sn, Uri.encode(name)), CODE_DEVICE_BIND, listener);
	}

	/**
	 * Wraps one setting in a single-entry map, e.g. ("x", 1) becomes {x=1}, and uses the map
	 * overload's routing.
	 */
	public static void updateSettings(String name, Object currentValue, OnHttpResponseListener listener) {
		Map<String, Object> params = new HashMap<>();
		params.put(name, currentValue);
		updateSettings(params, listener);
	}
	public static void updateSettings(Map<String, Object> settings, OnHttpResponseListener listener) {
		// 只更新当前已连接的设备
		if (Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(),
				DataManager.getInstance().getCurrentDevice()) == false) {
			// Returns without calling the listener when the connected device differs from the
			// selected one, so the caller gets no reply in that case.
			return;
		}

		Device device = DataManager.getInstance().getCurrentDevice();
		// The model string picks the target: with {x=1}, a WiFi device gets a POST of
		// {"data":{"x":1}} to the camera, and any other device gets a PUT of {"x":1} to the
		// account server's settings path for its id.
		if (device.getModel().equals("DEVICE_MODEL_WIFI")) {
			// WiFi设备的设置包在 data 字段里直接发给设备
			Map<String, Object> paramData = new HashMap<>();
			paramData.put("data", settings);
			post(paramData, URL_DEVICE_SETTINGS_WIFI_SET, CODE_DEVICE_SETTINGS_WIFI_SET, listener);
		} else {
			put(settings, String.format(URL_DEVICE_SETTINGS, device.getId()), CODE_DEVICE_SETTINGS_PUT, listener);
		}
	}



	/**
	 * Serializes any object to JSON with the JSON utility and sends it with the token; put and
	 * delete do the same, differing only in the method string.
	 */
	public static void post(Object object, String url, int requestCode, OnHttpResponseListener listener) {
		String json = JSON.toJSONString(object);
		String token = MyApplication.getInstance().getToken();
		HttpManager.getInstance().doRequest(json, url, requestCode, token, "POST", listener);
	}
	public static void postCellular(Object object, String url, int requestCode, OnHttpResponseListener listener) {
		String json = JSON.toJSONString(object);
		String token = MyApplication.getInstance().getToken();
		// Runs the same request on the HttpManager instance bound to the cellular network.
		HttpManager.getInstance(MyApplication.cellularNetwork).doRequest(json, url, requestCode, token, "POST", listener);
	}

	public static void put(Object object, String url, int requestCode, OnHttpResponseListener listener) {
		String json = JSON.toJSONString(object);
		String token = MyApplication.getInstance().getToken();
		HttpManager.getInstance().doRequest(json, url, requestCode, token, "PUT", listener);
	}

	public static void delete(Object object, String url, int requestCode, OnHttpResponseListener listener) {
		String json = JSON.toJSONString(object);
		String token = MyApplication.getInstance().getToken();
		HttpManager.getInstance().doRequest(json, url, requestCode, token, "DELETE", listener);
	}
	/**
	 * The map goes to HttpManager as it is instead of being turned into a JSON body.
	 */
	public static void get(Map<String, Object> object, String url, int requestCode, OnHttpResponseListener listener) {
		String token = MyApplication.getInstance().getToken();
		HttpManager.getInstance().get(object, url, requestCode, token, listener);
	}
	public static void getCellular(Map<String, Object> object, String url, int requestCode, OnHttpResponseListener listener) {
		// Unlike get, passes no token.
		HttpManager.getInstance(MyApplication.cellularNetwork).get(object, url, requestCode, listener);
	}

	/**
	 * Same arguments as get, but delegates to HttpManager.getAsync.
	 */
	public static void getAsync(Map<String, Object> object, String url, int requestCode, OnHttpResponseListener listener) {
		String token = MyApplication.getInstance().getToken();
		HttpManager.getInstance().getAsync(object, url, requestCode, token, listener);
	}
	public static void uploadFile(File file, String url, String fileType, int requestCode, OnHttpResponseListener listener) {
		String token = MyApplication.getInstance().getToken();
		List<File> files = new ArrayList<>();
		// The file is wrapped in a one-element list because HttpManager.upload takes a list.
		files.add(file);
		HttpManager.getInstance().upload(files, url, fileType, requestCode, token, listener);
	}

	// 设备WiFi下的地址走设备WiFi网络
	public static void preloadImage (String url, int requestCode, OnPreloadImageListener listener) {
		// Both conditions must hold: a URL on the device subnet while deviceWifiNetwork is null
		// goes through the default HttpManager.
		if (MyApplication.deviceWifiNetwork != null
				&& url.contains("192.168.8")) {
			HttpManager.getInstance(MyApplication.deviceWifiNetwork).preloadImage(url, requestCode, listener);
		} else {
			HttpManager.getInstance().preloadImage(url, requestCode, listener);
		}
	}
	public static void downloadFileToGallery(String url, String type, int id, OnFileDownloadListener listener) {
		// Delegates with a null Uri.
		downloadFileToGallery(url, type, null, id, listener);
	}
	public static void downloadFileToGallery(String url, String type, Uri uri,int id, OnFileDownloadListener listener) {
		// Files land in a fixed subfolder of DCIM on external storage, and the path ends with a
		// separator.
		String targetDirectoryPath = Environment.getExternalStorageDirectory() + File.separator
				+ Environment.DIRECTORY_DCIM + File.separator + "GardePro Mobile" + File.separator;
		if ( MyApplication.deviceWifiNetwork != null
				&& url.contains("192.168.8")) {
			// Camera URLs are queued in FileDownloadBatch with the Uri; other URLs go to
			// HttpManager, which is not given the Uri.
			FileDownloadBatch.getInstance().add(url, targetDirectoryPath, type, uri, id, listener);
		} else {
			HttpManager.getInstance().downloadFileToGallery(url, targetDirectoryPath, type, id, listener);
		}
	}


	public static void standbyReset(OnHttpResponseListener listener){
		// While the app is in the background the request is skipped and the listener is not
		// called.
		if(MyApplication.getInstance().isAppOnBackground()) {
			// APP 在后台时不重置待机
			return;
		}
		get(null, URL_CMD_STANDBY_RESET, CODE_CMD_STANDBY_RESET, listener);
	}

	//添加反馈信息
	public static void addFeedback(FeedbackVo feedbackVo, int requestCode, OnHttpResponseListener listener){
		// The string is built only for the log line; post serializes feedbackVo again on its own.
		String body = feedbackVo == null ? "" : JSON.toJSONString(feedbackVo);
		Log.d("TSS body:" + body);

		post(feedbackVo,URL_FEEDBACK,requestCode,listener);
	}

	@Deprecated
	public static void addExistParameter(List<Parameter> first, String key, Object value) {
		if (first == null) {
			first = new ArrayList<Parameter>();
		}
		// A parameter is added only when both key and value pass StringUtil.isNotEmpty with its
		// second argument set to true.
		if (StringUtil.isNotEmpty(key, true) && StringUtil.isNotEmpty(value, true)) {
			first.add(new Parameter(key, value));
		}
	}

}
