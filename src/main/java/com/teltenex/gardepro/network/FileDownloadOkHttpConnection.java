/*
 * Adapts OkHttp to the FileDownloader library's connection interface so that the library's
 * transfers run through OkHttp. Each constructor records the URL and prepares a client builder
 * with an optional proxy and timeouts. For URLs containing "192.168.8" on Android 10 or later,
 * when MyApplication holds a Wi-Fi Network, sockets are also bound to that network. Response
 * getters read the response stored by execute(), so they have nothing to return before it. Resume
 * offsets are declined and setRequestMethod ignores its argument, so every request is a GET.
 * Creator supplies the library with new connections that share one optional Configuration.
 */
package com.teltenex.gardepro.network;

import android.net.Network;
import android.os.Build;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.teltenex.gardepro.application.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import zuo.biao.library.util.Log;

/**
 * FileDownloader connection backed by OkHttp. The GET request is set up in the constructor and built
 * on each execute() with the headers given to addHeader; the client is built lazily on the first execute().
 */
public  class FileDownloadOkHttpConnection implements FileDownloadConnection {
    private static final String TAG = "TSS";
    private OkHttpClient client;
    /**
     * Collects the socket factory, proxy and timeouts from the constructor. These take effect only
     * when execute() builds the client.
     */
    private OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    private Request request;
    private Response response;
    private Request.Builder requestBuilder;
    private Call call;
    private String originUrl;
    public FileDownloadOkHttpConnection(final String url, final Configuration configuration) throws IOException {
        Log.d(TAG, "FileDownloadOkHttpConnection create originUrl:"+url+ " Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
        originUrl = url;
        requestBuilder = new Request.Builder().url(url);
        // Replaced by the request that execute() builds, which also carries the added headers.
        request = requestBuilder.get().build();
        Network wifi = MyApplication.deviceWifiNetwork;
        // Network.getSocketFactory binds each socket it creates to that network, so matching URLs
        // go over Wi-Fi regardless of the system's default network.
        if(wifi!=null&&url.contains("192.168.8")&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(wifi!=null) {
                Log.d(TAG, "clientBuilder socketFactory");
                clientBuilder.socketFactory(wifi.getSocketFactory());
            }
        }
        Proxy proxy = null;
        if (configuration != null) proxy = configuration.proxy;
        // A null proxy leaves OkHttp to choose through its proxy selector.
        clientBuilder.proxy(proxy);
        if (configuration != null) {
            // Timeouts are in milliseconds, and any field left null keeps OkHttp's default.
            if (configuration.readTimeout != null)
                clientBuilder.readTimeout(configuration.readTimeout.intValue(), TimeUnit.MILLISECONDS);
            if (configuration.connectTimeout != null)
                clientBuilder.connectTimeout(configuration.connectTimeout.intValue(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Same setup as the String constructor, starting from the URL's string form.
     */
    public FileDownloadOkHttpConnection(URL url, Configuration configuration) throws IOException {
        originUrl = url.toString();
        requestBuilder = new Request.Builder().url(originUrl);
        request = requestBuilder.get().build();

        Network wifi = MyApplication.deviceWifiNetwork;
        if(wifi!=null&&originUrl.contains("192.168.8")&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(wifi!=null) {
                Log.d(TAG, "clientBuilder socketFactory");
                clientBuilder.socketFactory(wifi.getSocketFactory());
            }
        }
        Proxy proxy = null;
        if (configuration != null) proxy = configuration.proxy;
        clientBuilder.proxy(proxy);
        if (configuration != null) {
            if (configuration.readTimeout != null)
                clientBuilder.readTimeout(configuration.readTimeout.intValue(), TimeUnit.MILLISECONDS);
            if (configuration.connectTimeout != null)
                clientBuilder.connectTimeout(configuration.connectTimeout.intValue(), TimeUnit.MILLISECONDS);

        }
    }

    public FileDownloadOkHttpConnection(final String url) throws IOException {
        this(url, null);
        Log.d(TAG, "FileDownloadOkHttpConnection:"+url);
    }

    @Override
    public void addHeader(String name, String value) {
        Log.d(TAG, "addHeader:"+name);
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean dispatchAddResumeOffset(String eTag, long startOffset) {
        Log.d(TAG, "dispatchAddResumeOffset:"+eTag);
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        Log.d(TAG, "getInputStream");
        // Returns null until execute() has stored a response.
        if(response!=null) {
            return  response.body().byteStream();
        }
        return null;
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        // Built from the live builder, so headers added after the last execute() are included.
        // values(name) returns every value for a name, so repeated headers map to one list.
        Map<String, List<String>> headers=new HashMap<>();
        Request request = this.requestBuilder.build();
        Headers requestHeaders = request.headers();
        int size = requestHeaders.size();
        for (int i = 0; i < size; i++) {
            String name = requestHeaders.name(i);
            headers.put(name, requestHeaders.values(name));
        }
        return headers;
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        // Unlike the other response getters, this one has no null check and needs execute() to
        // have run first.
        Headers responseHeaders = response.headers();
        Map<String, List<String>> headers=new HashMap<>();
        int size = responseHeaders.size();
        for (int i = 0; i < size; i++) {
            String name = responseHeaders.name(i);
            headers.put(name, responseHeaders.values(name));
        }
        return headers;
    }

    @Override
    public String getResponseHeaderField(String name) {
        if(response!=null) {
            return response.headers().get(name);
        }
        // Returns an empty string rather than null when no response exists yet.
        return "";
    }


    @Override
    public boolean setRequestMethod(String method) throws ProtocolException {
        Log.d(TAG, "setRequestMethod");
        return true;
    }

    @Override
    public void execute() throws IOException {
        Log.d(TAG, "execute");
        if (client == null) {
            client = clientBuilder.build();
        }
        // Rebuilding picks up every header from addHeader. call.execute() blocks until the
        // response headers arrive.
        request = requestBuilder.build();
        call = client.newCall(request);
        response = call.execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        if(response!=null) {
            return response.code();
        }
        // 0 stands for no response yet, not an HTTP status.
        return 0;
    }

    @Override
    public void ending() {
        // Closes the response body stream. Any failure, including a missing response, is only
        // logged.
        try {
            response.body().byteStream().close();
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Fluent settings holder whose null fields leave the matching OkHttp defaults in place.
     */
    public static class Configuration {
        private Proxy proxy;
        private Integer readTimeout;
        private Integer connectTimeout;

        public FileDownloadOkHttpConnection.Configuration proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public FileDownloadOkHttpConnection.Configuration readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public FileDownloadOkHttpConnection.Configuration connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }
    }

    /**
     * Factory registered with FileDownloader. Each connection it creates receives the same
     * Configuration, or null from the no-argument constructor.
     */
    public static class Creator implements FileDownloadHelper.ConnectionCreator
    {
        private final FileDownloadOkHttpConnection.Configuration mConfiguration;

        public Creator() {
            this(null);
        }

        public Creator(FileDownloadOkHttpConnection.Configuration configuration) {
            this.mConfiguration = configuration;
        }

        /**
         * Package-private URL variant, not part of the ConnectionCreator interface.
         */
        FileDownloadConnection create(URL url) throws IOException
        {
            return new FileDownloadOkHttpConnection(url, mConfiguration);
        }

        @Override
        public FileDownloadConnection create(String url) throws IOException {
            Log.d(TAG, "FileDownloadConnection create");
            return new FileDownloadOkHttpConnection(url, mConfiguration);
        }
    }

}
