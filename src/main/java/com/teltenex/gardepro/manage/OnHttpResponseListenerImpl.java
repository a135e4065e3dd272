package com.teltenex.gardepro.manage;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;

/**
 * 解析云端、相机统一的返回 {"code": int, "data": ...}，把 code 和 data（文本，对象/数组为 JSON）
 * 交给 onHttpSuccess；请求失败或返回不是这种 JSON 时调用 onHttpError（无异常也无内容时 exception 为 null）。
 * 传入 Context 时，回调在它的主线程上执行（供在后台线程发请求、回调里操作界面的调用者）。
 */
public class OnHttpResponseListenerImpl implements zuo.biao.library.interfaces.OnHttpResponseListener {
    private final OnHttpResponseListener listener;
    private final Context context;

    public OnHttpResponseListenerImpl(OnHttpResponseListener listener) {
        this(listener, null);
    }

    public OnHttpResponseListenerImpl(OnHttpResponseListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onHttpResponse(final int requestCode, String resultJson, Exception e) {
        Exception error = e;
        Integer code = null;
        String data = null;
        if (error == null && resultJson != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                code = jsonObject.getInteger("code");
                if (code == null) {
                    throw new JSONException("no code in " + resultJson);
                }
                data = jsonObject.getString("data");
            } catch (Exception parseError) {
                error = parseError;
                code = null;
            }
        }
        final Exception exception = error;
        final Integer resultCode = code;
        final String resultData = data;
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (resultCode == null) {
                    listener.onHttpError(requestCode, exception);
                } else {
                    listener.onHttpSuccess(requestCode, resultCode, resultData);
                }
            }
        };
        if (context == null) {
            callback.run();
        } else {
            new Handler(context.getMainLooper()).post(callback);
        }
    }
}
