/*
 * Static helpers that start Glide image loads into an ImageView from a remote URL, a local path or
 * a File, each with its own disk cache strategy, size and fallback. Every method stops at once on
 * a null source, builds a RequestOptions, attaches a RequestListener that logs and shows or hides
 * the loading spinner or video overlay, and then hands the image to the view itself or to a custom
 * target. Each listener returns false, so Glide goes on to call the target's own callbacks, and
 * those set the drawable or the failure image. The signature variants add a string to the cache
 * key, and for IM loads some URLs are read from cache only.
 */
package zuo.biao.library.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.File;

import zuo.biao.library.R;

public class GlideUtil {
	public static final String TAG = "GlideUtil";

	/**
	 * 加载图片
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 */
	public static void loadThumbnail(final Context context, String imageUrl, final ImageView imageView) {
		// A null URL stops here, before GlideUrl is built, so the view keeps whatever it already
		// shows.
		if (imageUrl == null) {
			return;
		}

		// No extra headers are added, so the request carries only Glide's defaults.
		Headers headers = new LazyHeaders.Builder()
				.build();
		GlideUrl glideUrl = new GlideUrl(imageUrl, headers);

		// ALL keeps both the fetched bytes and the decoded 320x180 result on disk. A later load of
		// the same URL at another size can then skip the network. centerInside scales the picture
		// to fit inside that box without cropping.
		RequestOptions options = new RequestOptions()
				//所有缓存
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerInside()
				.override(320,180);

		// dontAnimate changes this options object in place, so the result need not be reassigned.
		// It turns off the fade when the drawable is set.
		options.dontAnimate();
		Glide.with(context)
				.load(glideUrl)
				.apply(options)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
						Log.d(TAG, "GlideUtil.loadThumbnail() error!");
						// Returning false lets Glide go on to the ImageView target. No error
						// drawable is set, so the view shows no fallback image.
						return false;
					}

					@Override
					public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
												   final DataSource dataSource, final boolean isFirstResource) {
						Log.d(TAG, "GlideUtil.loadThumbnail() success!");
						return false;
					}
				})
				.into(imageView);
	}

	/**
	 * 加载图片
	 * @param context
	 * @param thumbPath
	 * @param imageView
	 */
	public static void loadLocalThumb(final Context context, String thumbPath, final int type, final ImageView imageView, final View videoView){
		if (thumbPath == null) {
			return;
		}
		// RESOURCE keeps only the decoded 320x180 result on disk, not the source data.
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.centerInside()
                .override(320, 180);

		options.dontAnimate();
		Glide.with(context)
				.load(thumbPath)
				.apply(options)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
						Log.d(TAG, "GlideUtil.loadLocalThumb() error!");
						// A type above 1, for example 2, hides the videoView and shows
						// video_default. A type of 0 or 1 shows pic_fail. Because this returns
						// false, the target's onLoadFailed below makes the same choice again.
						if (type > 1) {
							if (videoView != null) {
								videoView.setVisibility(View.GONE);
							}
							imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_default,null));
						}else {
							imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_fail,null));
						}
						return false;
					}

					@Override
					public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
												   final DataSource dataSource, final boolean isFirstResource) {
						Log.d(TAG, "GlideUtil.loadLocalThumb() success!");
						return false;
					}
				})
				.into(new ViewTarget<ImageView, Drawable>(imageView) {
					// This target is bound to the ImageView, so a later load into the same view
					// cancels this one and only the latest load sets the drawable.
					@Override
					public void onResourceReady(final Drawable resource, final Transition<? super Drawable> glideAnimation) {
						// A null resource leaves the current drawable in place. The videoView is
						// shown only for a type above 1, and only after the picture has arrived.
						if (resource != null) {
							imageView.setImageDrawable(resource);
						}
						if (type > 1) {
							if (videoView != null) {
								videoView.setVisibility(View.VISIBLE);
							}
						}
					}

                    @Override
                    public void onLoadFailed(final Drawable errorDrawable) {
                        if (type > 1) {
                            if (videoView != null) {
                                videoView.setVisibility(View.GONE);
                            }
                            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_default,null));
                        }else {
                            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_fail,null));
                        }

                        super.onLoadFailed(errorDrawable);
                    }
                });
	}


	/**
	 * 加载图片
	 * @param context
	 * @param picturePath
	 * @param imageView
	 */
	public static void loadLocal(final Context context, String picturePath, final ImageView imageView){
		if (picturePath == null) {
			return;
		}

		// Loading a File lets Glide read the path directly. NONE skips the disk cache, so each
		// load decodes the file again unless the memory cache still holds it.
		File file = new File(picturePath);

		RequestOptions options = new RequestOptions()
				//不使用磁盘缓存
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.centerInside();

		options.dontAnimate();
		Glide.with(context)
				.load(file)
				.apply(options)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
						Log.d(TAG, "GlideUtil.loadLocal() error!");
						return false;
					}

					@Override
					public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
												   final DataSource dataSource, final boolean isFirstResource) {
						Log.d(TAG, "GlideUtil.loadLocal() success!");
						return false;
					}
				})
				.into(imageView);
	}


	/**
	 * 加载图片
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 */
	public static void load(final Context context, String imageUrl, final ImageView imageView) {
		if (imageUrl == null) {
			return;
		}

		// Connection: close asks the server to end the connection after this response instead of
		// keeping it open for reuse.
		Headers headers = new LazyHeaders.Builder()
				.addHeader("Connection", "close")
				.build();
		GlideUrl glideUrl = new GlideUrl(imageUrl, headers);

		// AUTOMATIC lets Glide choose what to keep on disk from where the data came from. There is
		// no override, so the target decides the size.
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.centerInside();
		options.dontAnimate();
		Glide.with(context)
				.load(glideUrl)
				.apply(options)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
						e.printStackTrace();
						Log.d(TAG, "GlideUtil.load() => error!");
						return false;
					}

					@Override
					public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
												   final DataSource dataSource, final boolean isFirstResource) {
						Log.d(TAG, "GlideUtil.load() success!");
						return false;
					}
				})
				.into(new SimpleTarget<Drawable>() {
					// A SimpleTarget is not tied to the ImageView, so Glide loads at the original
					// size. A newer load into the same view does not cancel this one, so whichever
					// finishes last sets the drawable.
					@Override
					public void onResourceReady(final Drawable resource, final Transition<? super Drawable> glideAnimation) {
						if (resource != null) {
							imageView.setImageDrawable(resource);
						}
					}
				});
	}


	/**
	 * 加载图片
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 */
	public static void loadSignature(final Context context, String imageUrl, final int type, final ImageView imageView, final SpinKitView loadingView, String signature, final View videoView, final boolean isIM) {
		if (imageUrl == null) {
			return;
		}
		// A null signature becomes the empty string so ObjectKey always gets a value. All callers
		// that pass no signature therefore share one cache entry per URL.
		if (signature == null) {
			signature = "";
		}
		// The spinner is shown before the request starts. It is hidden by the listener on both
		// success and failure, or by the catch block.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		Headers headers = new LazyHeaders.Builder()
				.addHeader("Connection", "close")
				.build();
		GlideUrl glideUrl = new GlideUrl(imageUrl, headers);

		// The signature joins the cache key. For the same URL, signature "a" and then "b" are two
		// separate fetches, while a second load with "a" is served from the cache.
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.signature(new ObjectKey(signature))
				.centerInside();

		options.dontAnimate();

		// For IM loads whose URL contains this substring, onlyRetrieveFromCache makes Glide fail
		// instead of fetching when nothing is cached. Both callbacks' onLoadFailed then show the
		// fallback.
		if (isIM && imageUrl.contains("192.168.8")) {
			options.onlyRetrieveFromCache(true);
		}

		// Glide.with throws for an Activity that is already destroyed. The catch then shows the
		// same fallback and hides the same views as a failed load.
		try {
			Glide.with(context)
					.load(glideUrl)
					.apply(options)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
							e.printStackTrace();
							Log.d(TAG, "GlideUtil.loadWithLoading() => error!");
							// Unlike the target's onLoadFailed, this hides the videoView whatever
							// the type is.
							if (videoView != null) {
								videoView.setVisibility(View.GONE);
							}

							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							return false;
						}

						@Override
						public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
													   final DataSource dataSource, final boolean isFirstResource) {
							Log.d(TAG, "GlideUtil.loadWithLoading() success! ");

							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							return false;
						}
					})
					.into(new ViewTarget<ImageView, Drawable>(imageView) {
						// The ViewTarget ties this request to imageView, so a later load into the
						// same view replaces it.
						@Override
						public void onResourceReady(final Drawable resource, final Transition<? super Drawable> glideAnimation) {
							if (resource != null) {
								imageView.setImageDrawable(resource);
							}
							if (type > 1) {
								if (videoView != null) {
									videoView.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onLoadFailed(final Drawable errorDrawable) {
							Log.d(TAG, "GlideUtil.loadWithLoading() => onLoadFailed!");
							if (type > 1) {
								if (videoView != null) {
									videoView.setVisibility(View.GONE);
								}
								imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_default, null));
							} else {
								imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_fail, null));
							}

							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "GlideUtil.loadWithLoading() => read cache failed!");
			if (type > 1) {
				if (videoView != null) {
					videoView.setVisibility(View.GONE);
				}
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_default, null));
			} else {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_fail, null));
			}

			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 获取图片加载
	 * @param context
	 * @param imageUrl
	 * @return
	 */
	public static RequestBuilder getLoadSignature(final Context context, final String imageUrl, String signature, final boolean isIM) {
		// This builds the same request as loadSignature but does not start it, so the caller adds
		// the listener and target. It returns null for a null URL or if building throws.
		if (imageUrl == null) {
			return null;
		}
		if (signature == null) {
			signature = "";
		}

		Headers headers = new LazyHeaders.Builder()
				.addHeader("Connection", "close")
				.build();
		GlideUrl glideUrl = new GlideUrl(imageUrl, headers);

		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.signature(new ObjectKey(signature))
				.centerInside();
		options.dontAnimate();

		// The same cache-only rule as in loadSignature, carried by the returned builder.
		if (isIM && imageUrl.contains("192.168.8")) {
			options.onlyRetrieveFromCache(true);
		}

		try {
			return Glide.with(context)
					.load(glideUrl)
					.apply(options);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "GlideUtil.getLoadSignature() => read cache failed!");
		}
		return null;
	}


	/**
	 * 加载图片
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 */
	public static void loadWithLoading(final Context context, String imageUrl, final ImageView imageView, final SpinKitView loadingView, final boolean isIM) {
		if (imageUrl == null) {
			return;
		}
		// The spinner is hidden again on both outcomes, in the listener below or in the catch.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		Headers headers = new LazyHeaders.Builder()
				.addHeader("Connection", "close")
				.build();
		GlideUrl glideUrl = new GlideUrl(imageUrl, headers);

		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.centerInside();
		options.dontAnimate();

		// When this branch applies and nothing is cached, the load fails without a network
		// request.
		if (isIM && imageUrl.contains("192.168.8")) {
			options.onlyRetrieveFromCache(true);
		}

		try {
			Glide.with(context)
					.load(glideUrl)
					.apply(options);

			// This request is the one actually started, because into() is called on it.
			Glide.with(context)
					.load(glideUrl)
					.apply(options)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
							e.printStackTrace();
							Log.d(TAG, "GlideUtil.loadWithLoading() => error!");

							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							return false;
						}

						@Override
						public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
													   final DataSource dataSource, final boolean isFirstResource) {
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							return false;
						}
					})
					.into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(final Drawable resource, final Transition<? super Drawable> glideAnimation) {
							if (resource != null) {
								imageView.setImageDrawable(resource);
							}
						}

						@Override
						public void onLoadFailed(final Drawable errorDrawable) {
							Log.d(TAG, "GlideUtil.loadWithLoading() => onLoadFailed!");
							// On failure only the scale type changes, and the view keeps the
							// drawable it had before.
							imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "GlideUtil.loadWithLoading() => read cache failed!");

			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 加载图片
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 */
	public static void loadPicture(final Context context, String imageUrl, final ImageView imageView) {
		if (imageUrl == null) {
			return;
		}
		// This delegates with the fixed signature "isCache", so every load through this overload
		// shares one cache key per URL.
		loadPicture(context, imageUrl, imageView, "isCache");
	}


	/**
	 * 加载图片
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 */
	public static void loadPicture(final Context context, String imageUrl, final ImageView imageView, String signature) {
		if (imageUrl == null) {
			return;
		}
		// An empty header set, so unlike load() no Connection header is sent.
		GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder().build());

		// The same default image serves as the placeholder while loading and as the error image.
		// ALL caches both the source bytes and the transformed result.
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.ic_default_image)
				.error(R.drawable.ic_default_image)
				.signature(new ObjectKey(signature));

		// 70 is the quality Glide uses when it writes transformed bitmaps to the disk cache as
		// JPEG or WEBP. It does not change the data fetched from the network.
		int compress = 70;
		options.encodeQuality(compress);

		Glide.with(context)
				.load(glideUrl)
				.apply(options)
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(final Drawable resource, final Transition<? super Drawable> glideAnimation) {
						// imageView is checked only here, when the drawable is set. A null view
						// means the load still runs but nothing is shown.
						if (resource != null && imageView != null) {
								imageView.setImageDrawable(resource);
						}
					}
				});
	}


	/**
	 * 加载图片
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 */
	public static void loadS3(final Context context, String imageUrl, final int type, final ImageView imageView, final SpinKitView loadingView, final View videoView) {
		if (imageUrl == null) {
			return;
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		// The GlideUrlCacheKey built from the URL is the model Glide loads and keys its caches on.
		// No Connection header is set here.
		GlideUrlCacheKey glideUrl = new GlideUrlCacheKey(imageUrl);

		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.centerInside();
		options.dontAnimate();


		try {
			Glide.with(context)
					.load(glideUrl)
					.apply(options);

			Glide.with(context)
					.load(glideUrl)
					.apply(options)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
							e.printStackTrace();
							// The videoView is hidden here only for a type above 1, while the
							// spinner is hidden either way.
							if (type > 1) {
								if (videoView != null) {
									videoView.setVisibility(View.GONE);
								}
							}
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							return false;
						}

						@Override
						public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
													   final DataSource dataSource, final boolean isFirstResource) {

							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							return false;
						}
					})
					.into(new ViewTarget<ImageView, Drawable>(imageView) {
						// The video overlay appears only after a picture has been set, and only
						// for a type above 1.
						@Override
						public void onResourceReady(final Drawable resource, final Transition<? super Drawable> glideAnimation) {
							if (resource != null) {
								imageView.setImageDrawable(resource);
							}
							if (type > 1) {
								if (videoView != null) {
									videoView.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onLoadFailed(final Drawable errorDrawable) {
							// This runs after the listener's onLoadFailed, because the listener
							// returns false.
							Log.d(TAG, "GlideUtil.loadS3() => onLoadFailed!");
							if (type > 1) {
								if (videoView != null) {
									videoView.setVisibility(View.GONE);
								}
								imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_default, null));
							} else {
								imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_fail, null));
							}

							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "GlideUtil.loadS3() => read cache failed!");
			if (type > 1) {
				if (videoView != null) {
					videoView.setVisibility(View.GONE);
				}
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_default, null));
			} else {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_fail, null));
			}

			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

}
