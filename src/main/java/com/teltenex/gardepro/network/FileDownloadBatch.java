/*
 * Runs one background worker thread that takes queued download jobs one at a time, streams each
 * URL through OkHttp into a file in the app cache, copies it to the job's target and reports
 * progress, finish or error to the job's listener. Callers queue jobs with add(), and run()
 * removes the head job or sleeps for a second when there is nothing to do. An event-bus message
 * tagged FILEDOWNLOADBATCH_CLEARITEMS calls reset(), which empties the queue and raises resetFlag,
 * so the current transfer stops at its next read. The next add() lowers the flag again. The items
 * list is also the lock for every queue access.
 */
package com.teltenex.gardepro.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.interfaces.OnFileDownloadListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.Log;

public class FileDownloadBatch extends Thread {
    private static final String TAG = "TSS";
    /**
     * Created lazily by getInstance, which also starts its thread, so the worker runs from the
     * first call.
     */
    private static FileDownloadBatch instance;
    private List<DownloadItem> items =  new ArrayList<>();
    private DownloadItem item = null;
    /**
     * Raised by reset and lowered by add. While it is true, run() takes no job and download()
     * leaves its read loop without copying or reporting finish.
     */
    private boolean  resetFlag = false;
    public FileDownloadBatch()
    {
        // Registration lets the event bus deliver the clear-items event to reset() on this
        // instance.
        EventBus.getDefault().register(this);
    }

    public static FileDownloadBatch getInstance(){
        // Creating and starting inside the class lock means concurrent first calls still produce
        // only one instance and one running thread.
        synchronized (FileDownloadBatch.class) {
            if(instance==null) {
                instance = new FileDownloadBatch();
                instance.start();
            }
        }
        return instance;
    }

    @Subscriber(tag = "FILEDOWNLOADBATCH_CLEARITEMS")
    public void reset(int from) {
        Log.d(TAG, "reset");
        // Uses the same lock as add() and run(), so clearing cannot interleave with a removal or
        // an insertion.
        synchronized (items) {
            resetFlag = true;
            for (DownloadItem item : items) {
                item.listener = null;
            }
            items.clear();
            if(item!=null) {
                item.listener = null;
            }
        }
    }

    public void add(String url, String filepath, String fileName, Uri filepathUri, int requestCode, OnFileDownloadListener listener)
    {
        synchronized (items) {
            DownloadItem item = new DownloadItem();
            item.listener = listener;
            item.fileName = fileName;
            item.requestCode = requestCode;
            item.filepath = filepath;
            item.url = url;
            item.filepathUri = filepathUri;
            // Any newly added job lifts a previous reset, so work queued after a clear is
            // processed normally.
            resetFlag = false;
            items.add(item);
        }
    }

    public class DownloadItem {
        public String url;
        public String filepath;
        public String fileName;
        public Uri filepathUri;
        public int requestCode;
        public OnFileDownloadListener  listener;
    }

    /**
     * Returns -1 when there is no client, -2 when Android 11 or later has no filepathUri, -3 when
     * the directory cannot be created, and 0 otherwise. Failures inside the try still return 0 and
     * reach the caller only through listener.onDownloadError.
     */
    private int download(final Context context, String url, String filepath, final String fileName, final int requestCode, Uri filepathUri,
                         final OnFileDownloadListener listener){

        OkHttpClient client = HttpManager.getInstance().getHttpDownloadClient(url);
        if (client == null){
            Log.d(TAG, ".post  AsyncTask.doInBackground  client == null >> return;");
            if (listener != null) {
                listener.onDownloadError(url, fileName, requestCode, new Exception("client is null"));
            }
            return -1;
        }
        // Derives a per-job client with connection retry, a 20-second read timeout and a 5-second
        // connect timeout.
        client = client.newBuilder().retryOnConnectionFailure(true)
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS).build();

        try{
                final Request request = new Request.Builder()
                        .header("Connection", "close")
                        .url(url)
                        .build();
                long totalBytesRead = 0, bytesRead = 0;
                File file_target;
                // On Android 11 and later the target file comes from the content URI, and the
                // existing entry is deleted through the content resolver. Earlier versions build
                // the target from filepath plus "/" plus fileName after making sure the directory
                // exists.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(filepathUri!=null) {
                        file_target = UriUtils.uri2File(filepathUri);
                        context.getContentResolver().delete(filepathUri, null, null);
                    }
                    else {
                        Log.d(TAG, "cant delete filePathUri:"+filepathUri);
                        if (listener != null) {
                            listener.onDownloadError(url, fileName, requestCode, new Exception("filePathUri is null"));
                        }
                        return -2;

                    }

                }
                else {
                    try {
                        FileUtils.createOrExistsDir(filepath);
                    } catch (Exception e1) {
                        Log.d(TAG, e1.getMessage());
                        if (listener != null) {
                            listener.onDownloadError(url, fileName, requestCode, new Exception("filePathUri is null"));
                        }
                        return -3;
                    }
                    file_target = new File(filepath+"/"+fileName);
                }

                // An existing target counts as already downloaded: finish is reported and a media
                // scan is requested with no network request made.
                if(file_target.exists()){

                    listener.onDownloadFinish(url, fileName, requestCode, file_target);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file_target));
                    context.sendBroadcast(intent);
                    return 0;
                }
                // Download into the app cache first, then copy to the target
                String sPath = PathUtils.getInternalAppCachePath()+"/"+FileUtils.getFileName(file_target);
                // The cache file takes the target's name and is recreated empty, so leftovers from
                // an earlier attempt are discarded.
                FileUtils.createFileByDeleteOldFile(sPath);
                File file = FileUtils.getFileByPath(sPath);
                Response response = client.newCall(request).execute();
                // Non-2xx responses are turned into an IOException so the catch below reports them
                // as download errors.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                BufferedSource source = response.body().source();
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                Buffer sinkBuffer = sink.buffer();
                long bufferSize = 8192;
                long chunkDataSize = 0;
                // Each read moves up to 8192 bytes into the sink's own buffer, and emit() writes
                // them to the cache file.
                while ((bytesRead = source.read(sinkBuffer, bufferSize)) != -1) {
                    if(resetFlag||listener==null) {
                        Log.e(TAG, "resetFlag is true OR listener is null break");
                        break;
                    }
                    sink.emit();
                    totalBytesRead += bytesRead;
                    chunkDataSize += bytesRead;
                    // Progress carries the bytes since the last report, not the running total.
                    // With full 8192-byte reads the count first reaches 102400 after 13 reads
                    // (106496 bytes), then restarts from zero.
                    if(listener!=null&&chunkDataSize>=100*1024) {
                        Log.d(TAG, ("totalBytesRead:" + totalBytesRead));
                        listener.onDownloadProgress(url, fileName, (int)chunkDataSize, requestCode);
                        chunkDataSize=0;
                    }
                }
                // Only a loop that reached end of stream (bytesRead == -1), rather than breaking
                // on reset, copies the cache file to the target. The extra progress call delivers
                // the remainder below 100 KB before finish.
                if (!resetFlag&&listener!=null && bytesRead == -1) {
                    if(listener!=null)    listener.onDownloadProgress(url, fileName, (int)chunkDataSize, requestCode);
                    FileUtils.copy(file, file_target);
                    if(listener!=null)  listener.onDownloadFinish(url, fileName, requestCode, file_target);
                }
                // The media-scan broadcast is sent even when the loop stopped early.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file_target));
                context.sendBroadcast(intent);
                sink.flush();
                sink.close();
                source.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
                Log.d("TSS", "FileDownloadBatch e1:"+e1.getMessage());
                if(listener!=null) {
                    listener.onDownloadError(url, fileName, requestCode, e1);
                }
                else{
                    Log.d(TAG, "listener ==null");
                }
            } catch (Exception e) {
                Log.d(TAG, "e:"+e);
                if(listener!=null) {
                    listener.onDownloadError(url, fileName, requestCode, e);
                }
            }
        // Releases the client's worker threads and idle connections once the job ends, whether it
        // succeeded or failed.
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        Log.d(TAG, url + " download success");
        return 0;
    }

    @Override
    public void run() {
        super.run();
        while(true) {
            int size;
            synchronized (items) {
                size = items.size();
            }
            // The size check and the removal take the lock separately, so the removal checks for
            // emptiness again.
            if (!resetFlag&&size > 0) {
                DownloadItem item;
                synchronized (items) {
                    item = items.isEmpty() ? null : items.remove(0);
                }
                // Jobs whose listener is null are dropped without being downloaded.
                if (item != null&&item.listener!=null) {
                    // Runs on this thread, so jobs finish strictly one after another in insertion
                    // order.
                    download(BaseApplication.getInstance(), item.url, item.filepath, item.fileName, item.requestCode, item.filepathUri,item.listener);
                }
            } else {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
