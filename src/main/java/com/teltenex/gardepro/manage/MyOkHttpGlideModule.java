/*
 * Makes Glide fetch every GlideUrl image through one OkHttp client instead of its default loader.
 * The client uses connect, write and read timeouts of 10, 30 and 20 seconds. Its pool keeps up to
 * 10 idle connections for 5 minutes, and an interceptor re-sends responses that are not
 * successful.
 */
package com.teltenex.gardepro.manage;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@GlideModule
public class MyOkHttpGlideModule extends AppGlideModule {


    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        OkHttpClient okHttpClient =  new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) //连接超时
                .writeTimeout(30, TimeUnit.SECONDS) //写入超时
                .readTimeout(20, TimeUnit.SECONDS) //读取超时
                .addInterceptor(new RetryIntercepter(3)).connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES)) //连接池
                .build();
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));

    }





    class RetryIntercepter implements Interceptor {

        public int maxRetry;//最大重试次数

        public RetryIntercepter(int maxRetry) {
            this.maxRetry = maxRetry;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            int retryNum = 0;//假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）
            Request request = chain.request();
            Log.e("TSS", "retryNum=" + retryNum);
            Response response = chain.proceed(request);

            // With maxRetry 3, a request that keeps failing is sent 4 times. Each failed response
            // is closed before the retry so its connection is freed. An IOException thrown by
            // proceed leaves the loop at once, with no retry.
            while (!response.isSuccessful() && retryNum < maxRetry) {
                retryNum++;
                Log.e("TSS", "retryNum=" + retryNum);
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }

}
