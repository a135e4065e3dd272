/*
 * Fetches a remote picture on a background thread and shows it in the given ImageView.
 * doInBackground first requests only the leading bytes of the file and tries to read the thumbnail
 * stored in the JPEG APP1 header. If one is found, it is written to a file and decoded; otherwise
 * the whole picture is downloaded and decoded. onPostExecute sets the result on the UI thread, and
 * that result is null after any caught error.
 */
package zuo.biao.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.sourceforge.jheader.JpegHeaders;

/**
 * 获取网络图片的缩略图
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private Context context;
    private ImageView imageView;

    public ImageAsyncTask(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used. A call with no URL throws here, before the try block.
        String targetURL = urls[0];
        Bitmap result = null;
        try {
            // 第1步：获取连接
            URL url = new URL(targetURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // 设置只获取一部分文件流
            connection.setRequestProperty("Range", "bytes=0-40960");
            // bytes=0-40960 asks for the first 40961 bytes. A server that ignores Range sends the
            // whole file.
            connection.connect();
            InputStream is = connection.getInputStream();
            // 第2步：获取JPEG格式的APP1缩略图
            JpegHeaders jpegHeaders = new JpegHeaders(is);
            // If there is no APP1 header or it holds no thumbnail, the else branch is taken.
            int[] thumbAry = jpegHeaders.getApp1Header() == null ? null : jpegHeaders.getApp1Header().getThumbnailBytes();
            if (thumbAry != null) {
                // 第3步：保存缩略图到本地文件
                String picPath = context.getFilesDir().getAbsolutePath() + String.valueOf((new Date()).getTime()) + ".jpg";
                FileOutputStream fos = new FileOutputStream(picPath);
                DataOutputStream dos = new DataOutputStream(fos);
                // writeByte keeps only the low 8 bits of each int, so 255 and -1 both write 0xFF.
                for (int aThumbAry : thumbAry) {
                    dos.writeByte(aThumbAry);
                }
                // 第4步：加载缩略图
                result = BitmapFactory.decodeFile(picPath);
                // 第5步：关闭流
                dos.close();
                fos.close();
            } else {
                // The header parser has read this stream up to the picture data and the range cut it
                // short, so the whole picture is fetched again.
                is.close();
                is = url.openConnection().getInputStream();
                result = BitmapFactory.decodeStream(is);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // This runs on the UI thread. A null result clears the view.
        imageView.setImageBitmap(result);
    }
}
