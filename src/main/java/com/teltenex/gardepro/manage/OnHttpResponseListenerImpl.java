package com.teltenex.gardepro.manage;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.view.TokenIncorrectWindow;

/**
 * 解析云端、相机统一的返回 {"code": int, "data": ...}，把 code 和 data（文本，对象/数组为 JSON，无 data 时 null）
 * 交给 onHttpSuccess；请求失败或返回不是这种 JSON 时调用 onHttpError。回调所在线程与 HttpManager 的相同（主线程）。
 * 云端拒绝 token 时（code {@link #CODE_TOKEN_REFUSED}）不交给界面，而是打开 TokenIncorrectWindow。
 */
public class OnHttpResponseListenerImpl implements zuo.biao.library.interfaces.OnHttpResponseListener {
    /** The cloud's code for a request whose token it does not know (expired, or none sent). */
    public static final int CODE_TOKEN_REFUSED = 401;

    private final OnHttpResponseListener listener;

    public OnHttpResponseListenerImpl(OnHttpResponseListener listener) {
        this.listener = listener;
    }

    /**
     * 带发起请求的界面；HttpManager 已在主线程回调，解析与回调都不需要它
     */
    public OnHttpResponseListenerImpl(OnHttpResponseListener listener, Context context) {
        this(listener);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        if (e != null || resultJson == null) {
            listener.onHttpError(requestCode, e);
            return;
        }
        int code;
        String data;
        try {
            JSONObject jsonObject = JSON.parseObject(resultJson);
            Integer resultCode = jsonObject.getInteger("code");
            if (resultCode == null) {
                throw new JSONException("no code in " + resultJson);
            }
            code = resultCode;
            data = jsonObject.getString("data");
        } catch (Exception parseError) {
            listener.onHttpError(requestCode, parseError);
            return;
        }
        if (code == CODE_TOKEN_REFUSED) {
            // One window for the requests refused together: a window already on top is not opened again.
            Context app = MyApplication.getInstance();
            app.startActivity(TokenIncorrectWindow.createIntent(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;
        }
        listener.onHttpSuccess(requestCode, code, data);
    }
}
