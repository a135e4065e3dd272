/*
 * Packages the app's log files into one zip archive, posts it to a server as a multipart form
 * upload, and then removes the archive. The static entry point first deletes non-log files from
 * the log directory, zips the remaining files whose path contains .log, and hands the archive to
 * UploadUtil.upload. That method sends it synchronously over the cellular network, then over the
 * Wi-Fi network held by MyApplication, until one succeeds. Toasts report the outcome, and the
 * archive is deleted whether the upload succeeds or every network fails. UploadUtil also holds a
 * callback-based sender and a sender that writes the multipart body by hand over
 * HttpURLConnection.
 */
package com.teltenex.gardepro.feedback;

import android.net.Network;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teltenex.gardepro.activity.AboutActivity;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import zuo.biao.library.util.Log;

public class uploadlog {
    /**
     * Blocks the calling thread until the upload finishes or every network fails. Any exception
     * from cleanup, zipping or upload is logged and shown as a toast carrying its message.
     */
    public static void uploadlog(String url,AboutActivity activity)
    {
        try {
            // Returning true deletes the file, so a file is kept only when its extension contains
            // "log". For example, app.log stays, while notes.txt or an earlier archive.zip is
            // removed.
            FileUtils.deleteFilesInDirWithFilter(Constant.getLogDir(), new FileFilter() {
                @Override
                public boolean accept(File file) {
                    Log.i("TSS",FileUtils.getFileName(file)); //获得文件名。
                    if (FileUtils.getFileExtension(file).contains("log")) //获得扩展名
                    {
                        return false;
                    }
                    Log.d("TSS", "ok");
                    return true;
                }
            });
            String zipfilepath = Constant.getLogZipFilePath();
            Log.i("TSS","uploadlog:"+zipfilepath);
            // This test matches on the whole path rather than the extension, but the deletion
            // above has already run, so it only sees files that survived it.
            ZipUtils.zipFiles(FileUtils.listFilesInDirWithFilter(Constant.getLogDir(), new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.getPath().contains(".log"))
                    {
                        return true;
                    }
                    return false;
                }
            }),new File(zipfilepath));
            // The enclosing class can reach UploadUtil's private constructor, so it creates the
            // uploader directly.
            new UploadUtil().upload(url, new File(zipfilepath),activity);
        }
        catch (Exception ex)
        {
            Log.e("TSS",ex.getMessage());
            ToastUtils.showLong("upload log error:"+ex.getMessage());
        }
    }

    public static class UploadUtil
    {
        private final static String TAG = "TSS";
        private static Network deviceWifiNetwork;
        private static Network cellularNetwork;

        public void upload(String url, File file, AboutActivity activity)
        {
            // Array order sets priority: cellular is tried first, then Wi-Fi. A null entry makes
            // getSocketFactory throw, and the catch below turns that into a skip to the next
            // network.
            Network[] networksToTry = {MyApplication.cellularNetwork, MyApplication.deviceWifiNetwork};

            // try each network
            for (int tryNetworkIdx = 0; tryNetworkIdx < networksToTry.length; tryNetworkIdx++) {
                Log.d(TAG, "start nws:" + tryNetworkIdx);
                OkHttpClient client;
                try {
                    // Building the client on this network's socket factory routes its connections
                    // through that specific network instead of the system default.
                    client = new OkHttpClient.Builder()
                            .socketFactory(networksToTry[tryNetworkIdx].getSocketFactory())
                            .build();
                } catch (Exception e) {
                    // try another
                    Log.e(TAG, e);
                    continue;
                }

                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // The archive goes into form field "file", with its own file name as the filename
                // and a generic binary media type.
                if (null != file) {
                    // log archive
                    RequestBody fileBody = RequestBody.create(file, MediaType.parse("application/octet-stream"));
                    requestBodyBuilder.addFormDataPart("file", file.getName(), fileBody);
                }

                RequestBody formBody = requestBodyBuilder.build();

                Request request = new Request.Builder()
                        .post(formBody)
                        .url(url)
                        .build();

                // A transport failure or an error status tries the next network with the same
                // archive. The return stops the remaining networks from being tried.
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx status is turned into an exception so it takes the same fallback
                    // path as a transport error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Toasts are posted to the main handler because this method runs on whatever
                    // thread called it.
                    ThreadUtils.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showLong("upload log successfully");
                        }
                    });

                    // The archive is removed as soon as the server accepts it.
                    FileUtils.delete(file);

                    Log.d(TAG, "RESULT:\n" + response.body().string());
                    Log.d(TAG, "ok nws:" + tryNetworkIdx);
                    // Returning here skips the remaining networks and the failure toast below.
                    return;
                } catch (Exception e) {
                    Log.d(TAG, "exception nws:" + tryNetworkIdx);
                    Log.e(TAG, e);
                    e.printStackTrace();
                }
            }
            // Every network failed or none could build a client.
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong("upload log failed");
                }
            });
            // The archive is deleted on failure too, so the next upload always zips the logs
            // afresh.
            FileUtils.delete(file);
        }


        /**
         * The callback-based client returns at once. The handler methods report the result, and
         * both onSuccess and onFailure delete the file.
         */
        public void uploadAsync(String url, File file) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The client allows up to two retries, with a 5000 ms timeout.
            client.setMaxRetriesAndTimeout(2, 5000);
            try {
                // 向服务器发送 File
                params.put("file", file);
                params.put("name", file.getName());
                client.post(url, params, new AsyncHttpResponseHandler(){
                    @Override
                    public void onStart() {
                        // called before request is started
                        Log.d(TAG,"onStart");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(TAG, statusCode + " responseBody" + new String(responseBody));
                        ToastUtils.showLong("upload log successfully");
                        FileUtils.delete(file);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.d(TAG, statusCode + " responseBody" + responseBody + " error:" + error.getMessage());
                        ToastUtils.showLong("upload log failed");
                        FileUtils.delete(file);
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, e.getMessage());
                ToastUtils.showLong("upload log failed");
            }
        }
        /**
         * These are the delimiter pieces for the hand-built multipart body: each part opens with
         * --*****, and the body ends with --*****--, each line ending in CRLF.
         */
        private final static String boundary = "*****";
        private final static String crlf = "\r\n";
        private final static String twoHyphens = "--";

        /**
         * Writes one multipart part by hand: the opening boundary, a header naming field file1
         * with the full path as filename, a blank line, the raw file bytes, a CRLF, then the
         * closing boundary.
         */
        private void uploadByConnection(String url, String path) {
            try {
                HttpURLConnection connection = null;
                DataOutputStream outputStream = null;
                URL urlObj = new URL(url);

                connection = (HttpURLConnection) urlObj.openConnection();
                //允许输入流和输出流
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(connection.getOutputStream());
                //分界线 --*****
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                //写文件头
                //name 是Content-Disposition的一个属性
                outputStream.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";" + "filename=\"" + path + "\"" + crlf);
                // The blank line separates the part headers from the file content, as multipart
                // encoding requires.
                outputStream.writeBytes(crlf);
                //要上传的文件真实路径 path
                FileInputStream fileInputStream = new FileInputStream(path);
                int bytes = 0;
                byte[] bufferOut = new byte[1024];
                //把文件内容写入请求
                while ((bytes = fileInputStream.read(bufferOut)) != -1) {
                    outputStream.write(bufferOut, 0, bytes);
                }
                //加上 \r\n
                outputStream.writeBytes(crlf);
                //写结束符  --*****--
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                //关闭文件
                fileInputStream.close();
                outputStream.flush();
                // Reading the response completes the exchange. HttpURLConnection throws here for
                // error statuses, which sends control to the catch and its failure toast.
                InputStream is = connection.getInputStream();
                int ch;
                StringBuffer b = new StringBuffer();
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                Log.d(TAG, "上传成功");
                ToastUtils.showLong("上传成功");
                outputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "上传失败" + e.getMessage());
                ToastUtils.showLong("上传失败" + e.getMessage());
            }
        }

        /**
         * The constructor is private, so instances come only from the enclosing class.
         */
        private UploadUtil() {
        }
    }
}
