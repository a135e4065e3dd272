/*
 * Packs the log files and images the user picked into one zip, uploads it to an S3 log bucket,
 * then files a feedback record that points at the uploaded object. uploadlog runs the whole flow
 * in order: it clears non-log leftovers from the log directory, compresses each image into that
 * directory and zips the images with the .log files. It then calls upload2S3 and, only if that
 * succeeds, addFeedbackMessage, and finally deletes the zip and every non-log file again. Before
 * their network calls, upload2S3 and addFeedbackMessage bind the whole process to the cellular
 * network held in MyApplication.
 */
package com.teltenex.gardepro.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;

import com.amazonaws.services.s3.sample.PutS3ObjectSample;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.nanchen.compresshelper.CompressHelper;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.AboutActivity;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.model.FeedbackVo;
import com.teltenex.gardepro.util.Constant;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import zuo.biao.library.util.Log;

public class UploadFeedBackInfo {
    /**
     * selectedImages must not be null; with an empty list only the log files are zipped.
     */
    public static void uploadlog(final String email, final String content, final List<Uri> selectedImages, final Context context) {
        String logzip="";
        try {
                // Clears files left by an earlier run, such as an old zip or compressed images, so
                // they are not swept into the new zip; only files whose extension contains "log"
                // survive.
                FileUtils.deleteFilesInDirWithFilter(Constant.getLogDir(), new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        Log.i("TSS",FileUtils.getFileName(pathname));
                        if (!FileUtils.getFileExtension(pathname).contains("log")) {
                            Log.d("TSS","ok");
                            return true;
                        }
                        return false;
                    }
                });
                logzip = Constant.getLogZipFilePath();
                Log.i("TSS","uploadlog:"+logzip);
                // Matches any path containing ".log", a looser test than the extension check
                // above. The returned list is extended with the images below, so it has to accept
                // additions.
                List<File> fileList = FileUtils.listFilesInDirWithFilter(Constant.getLogDir(), new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.getPath().contains(".log"))  {
                            return true;
                        }
                        return false;
                    }
                });

                // Each compressed image is written to the log directory, named by its index (0, 1,
                // 2 and so on), as JPEG at quality 90; with three URIs the zip gets three extra
                // files.
                int i=0;
                for (Uri uri : selectedImages) {
                    Log.d("uri.getPath()：" + uri.getPath());
                    File newFile = new CompressHelper.Builder(context)
                            .setQuality(90)
                            .setFileName(i+"")
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(Constant.getLogDir())
                            .build().compressToFile(UriUtils.uri2File(uri));

                    fileList.add(newFile);
                    i++;
                }

                ZipUtils.zipFiles(fileList,new File(logzip));

                UploadUtil uploader = new UploadUtil();
                // The feedback record names the object as region/bucket/objectName, built from the
                // same key that was uploaded.
                String objectName = Constant.getZipObjectKey(Constant.getS3ObjectPrefix());
                if (uploader.upload2S3(new File(logzip), objectName, context)) {
                  uploader.addFeedbackMessage(email, content,
                          Constant.getS3FeedBackRegionName()+"/"+Constant.getS3FeedBackBucketName()+"/"+ objectName, context);
                } else {
                  ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                      ToastUtils.showLong(R.string.failed);
                    }
                  });
                }
        }catch (Exception e) {
            // Any failure while cleaning, compressing, zipping or uploading lands here, and no
            // feedback record is sent.
            Log.e(e.getMessage());
            ToastUtils.showLong(StringUtils.getString(R.string.feedbackerror)+e.getMessage());
        }

        // Runs after success or failure alike. It deletes the zip and, with the same extension
        // test as at the start, the compressed images, so only log files remain.
        FileUtils.delete(logzip);
        FileUtils.deleteFilesInDirWithFilter(Constant.getLogDir(), new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !FileUtils.getFileExtension(pathname).contains("log");
            }
        });
    }

    /**
     * The constructor is private, so only the outer class creates instances.
     */
    public static class UploadUtil {
        final private static String TAG="TSS";

        private UploadUtil() {
        }

        private static Network deviceWifiNetwork;
        private static Network cellularNetwork;
        private byte[] readFileToByteArray(File file) {
            if (file.exists() == false)
            {
                Log.e(TAG, "File doesn't exist!");
                return null;
            }
            FileInputStream fis = null;
            byte[] b = null;
            try {
                fis = new FileInputStream(file);
                long fLen = fis.getChannel().size();
                if (fLen <= 0) {
                    Log.d(TAG, "The FileInputStream has no content!");
                    fis.close();
                    return null;
                }
                b = new byte[fis.available()];
                fis.read(b);

                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
            return b;
        }



        /**
         * Binds the process to networks[0], the cellular network, then uploads the file with the
         * SDK helper; the binding stays in place after return and applies to later traffic too. A
         * null cellular network clears any binding, so the default network is used. On any
         * exception it posts a failure toast, deletes the file and returns false; otherwise it
         * returns true.
         */
        public boolean upload2S3(final File file,final String objectName,Context context){
            final Network[] networks=new Network[]{
                    MyApplication.cellularNetwork,MyApplication.deviceWifiNetwork};

            final ConnectivityManager connectivityManager =(ConnectivityManager)
                    MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            try {
                Log.d(TAG, "start nws:" + 0);
                // upload over the cellular network
                connectivityManager.bindProcessToNetwork(networks[0]);

                PutS3ObjectSample.putS3ObjectWithAWSSdkToLogBucket(objectName, file);

                return true;
            } catch (Exception e) {
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLong(R.string.uploadattachfailed);
                    }
                });
                FileUtils.delete(file);
                Log.e(TAG, e);
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Tries cellular, then device Wi-Fi, and stops at the first post that succeeds. A null
         * network fails at getSocketFactory and is skipped.
         */
        public void upload(String url, File file, AboutActivity activity) {
            Network[] networks=new Network[]{
                    MyApplication.cellularNetwork,MyApplication.deviceWifiNetwork};

            for (int i=0;i<networks.length;i++) {
                Log.d(TAG, "start nws:" + i);
                //create okhttpclient
                OkHttpClient okHttpClient;
                try {
                    // A socket factory taken from the Network sends this client's sockets over
                    // that network alone, without binding the whole process.
                    okHttpClient=new OkHttpClient.Builder()
                            .socketFactory(networks[i].getSocketFactory())
                            .build();
                } catch (Exception e) {
                    Log.e(e.getMessage());
                    continue;
                }

                MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
                //attach the file if given
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                if (file != null) {
                    // The file goes out as an octet-stream form part named "file", under its own
                    // file name.
                    RequestBody body = RequestBody.create(file, MEDIA_TYPE_OCTET_STREAM);
                    multipartBuilder.addFormDataPart("file", file.getName(), body);
                }
                //create request body
                Request request = new Request.Builder().post(multipartBuilder.build()).url(url).build();

                // An exception or an error status moves on to the next network with the same file.
                try (Response response = okHttpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(R.string.successfully);
                        }
                    });
                    Log.d("RESULT:\n" + response.body().string());
                    Log.d("ok nws:" + i);
                } catch (Exception e) {
                    Log.d("exception nws:" + i);
                    Log.e(TAG, e);
                    e.printStackTrace();
                    continue;
                }
                // Reached only after a successful post, which skips the failure toast and the file
                // deletion below.
                return;
            }
            // Every network failed. For example, a null cellular network and a Wi-Fi post that
            // returns 500 both continue, so the user sees the failure toast and the file is
            // deleted.
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong(R.string.failed);
                }
            });
            FileUtils.delete(file);
        }

        /**
         * Builds a FeedbackVo from the current user id (0 when there is no user), the email, the
         * text and the object path from uploadlog. It then binds the process to the cellular
         * network, as upload2S3 does, and sends the record with request code 1.
         */
        public void addFeedbackMessage(String email, String content, final String objUrl, final Context context) {
            final Network[] networks=new Network[]{
                    MyApplication.cellularNetwork,MyApplication.deviceWifiNetwork};

            final ConnectivityManager connectivityManager =(ConnectivityManager)
                    MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            FeedbackVo feedbackVo=new FeedbackVo();
            feedbackVo.setContent(content);
            feedbackVo.setUserId(MyApplication.getInstance().getCurrentUserId());
            feedbackVo.setEmail(email);
            feedbackVo.setFeedbackAttachUrl(objUrl);

            try {
                Log.e(TAG, "FIXME:........ start upload message:" + 0);
                connectivityManager.bindProcessToNetwork(networks[0]);

                HttpRequest.addFeedback(feedbackVo, 1,
                    new OnHttpResponseListenerImpl(new OnHttpResponseListener() {
                        @Override
                        public void onHttpSuccess(int requestCode, int resultCode, String result) {

                            // After the toast the context is finished if it is an Activity; for
                            // any other context the cast throws and the exception is ignored.
                            ToastUtils.showLong(R.string.successfully);

                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onHttpError(int requestCode, Exception exception) {
                            // A null exception is handled as a success and shows the same toast as
                            // onHttpSuccess.
                            if (exception == null) {
                                ToastUtils.showLong(R.string.successfully);
                            } else {
                                ToastUtils.showLong(StringUtils.getString(R.string.failed) + " " + exception.getMessage());
                            }
                        }
                    }, context));

            } catch (Exception e) {
                // Covers exceptions thrown directly while binding or starting the request. This
                // failure toast is posted to the main handler, unlike the listener's toasts.
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLong(R.string.failed);
                    }
                });
                Log.e(TAG, e);
                e.printStackTrace();
            }
        }

    }
}
