/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads the image at the given URL through Glide (and its caches) off the main thread, then shows it in the ImageView. */
public class GlideAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private final Context context;
	private final ImageView imageView;

	public GlideAsyncTask(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		try {
			return Glide.with(context.getApplicationContext()).asBitmap().load(url[0]).submit().get();
		} catch (Exception e) {
			Log.e("GlideAsyncTask", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
