/*
 * Displays one gallery item either as a zoomable photo or as a video in an ExoPlayer view.
 * createInstance stores a serializable MediaVo in the arguments, onCreateView reads it back, and
 * initData uses its type and thumbnail flag to choose the photo or video panel, loading the image
 * through loadPhoto. For types above 1 the player is built on the first onResume, paused and
 * resumed through the shared playWhenReady flag, and released in onDestroy. Both loadPhoto and
 * initializePlayer branch on the current device's model and on whether the URL is remote. A remote
 * item on the fixed local address that the phone can't reach leads to the no-cache panel.
 */
package com.teltenex.gardepro.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.MediaVo;

import org.simple.eventbus.EventBus;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.util.GlideUrlCacheKey;
import zuo.biao.library.util.GlideUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ScreenUtil;
import zuo.biao.library.util.ToolUtil;

public class GalleryViewFragment extends BaseFragment {
    private static final String TAG = "GalleryViewFragment";
    /**
     * Bundle key under which createInstance stores the item and onCreateView reads it back; the
     * two must use the same key.
     */
    private static final String MEDIA_VO = "MEDIA_VO";

    private PhotoView photoView;
    private PlayerView playerView;
    private MediaVo mediaVo;

    private SimpleExoPlayer player;
    private boolean playWhenReady;
    private int currentWindow;
    private long playbackPosition;
    /**
     * Spinner over the photo panel; loadPhoto shows it when a remote load starts, and the success,
     * failure and exception paths each hide it again.
     */
    private SpinKitView skv;
    /**
     * Spinner over the video panel, hidden only by the listener once the player reaches
     * STATE_READY.
     */
    private SpinKitView skvVideo;
    private LinearLayout llPhotoViewer;
    private LinearLayout llVideoViewer;
    /**
     * Panel shown in place of the photo or video panel when a remote item on the fixed local
     * address can't be fetched from the connected device.
     */
    private LinearLayout llNoCache;

    /**
     * The item travels in the arguments bundle rather than a field, so the framework restores it
     * when it recreates the fragment; MediaVo must therefore stay Serializable.
     */
    public static GalleryViewFragment createInstance(MediaVo mediaVo) {
        GalleryViewFragment fragment = new GalleryViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MEDIA_VO, mediaVo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setContentView has to come first because initView looks its views up in this layout;
        // reading the arguments below assumes the fragment came from createInstance, since a bare
        // instance has no bundle.
        setContentView(R.layout.gallery_viewer_fragment);
        //获取参数
        mediaVo = (MediaVo) getArguments().getSerializable(MEDIA_VO);
        // Start playing by default; onPause and releasePlayer later overwrite this with the
        // player's own setting.
        playWhenReady = true;
        // initView must run before initData, which switches the panels and, through loadPhoto,
        // writes into photoView and the spinner.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is built lazily and is only released in onDestroy, so pause and resume keep
        // the same instance, which plays on as it did before the pause. For types up to 1,
        // initializePlayer returns at once and player stays null.
        if (player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        } else {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
        // The player's own flag is read before it is forced to false; reversing the two lines
        // would store false, and the video would stay paused after every resume.
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing only here, not in onPause or onStop, keeps one player alive across pauses and
        // stops.
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the fragment is on the default
        // bus only while started.
        org.simple.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.simple.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {//必须调用
        photoView = findView(R.id.photo_view);
        photoView.setMaximumScale(10);
        playerView = findView(R.id.exo_player);
        llPhotoViewer = findView(R.id.ll_viewer_photo);
        llVideoViewer = findView(R.id.ll_play_video);
        llNoCache = findView(R.id.ll_no_media_cache);
        skv = findView(R.id.sk_sdp_loading);
        skvVideo = findView(R.id.sk_sdp_loading_video);
    }

    @Override
    public void initData() {//必须调用

        // Types above 1 are the ones initializePlayer plays; for those, the thumbnail flag decides
        // whether a still image is loaded first or the video panel is shown at once. The flag is a
        // Boolean that may be null, so it is null-checked before it is unboxed.
        if(mediaVo.getType() > 1) { //包括视频缩略图在内，都需要先把缩略图显示出来
            //此处缩略图还没有 ，就直接放一个提示信息即可，不需要加载缩略图
            if (mediaVo.getThumbnail() != null && mediaVo.getThumbnail()) {
                //有缩略图，先显示缩略图
                llPhotoViewer.setVisibility(View.VISIBLE);
                llVideoViewer.setVisibility(View.GONE);
                loadPhoto();
            } else {
                llPhotoViewer.setVisibility(View.GONE);
                llVideoViewer.setVisibility(View.VISIBLE);
                // Returning here skips both loadPhoto and the URL log; the video itself is loaded
                // later from onResume.
                return;
            }
        } else {
            // Types 0 and 1 always go to the photo panel and never get a player.
            llPhotoViewer.setVisibility(View.VISIBLE);
            llVideoViewer.setVisibility(View.GONE);
            loadPhoto();
        }
        Log.d(TAG, "mediaVo.getUrl() = " + mediaVo.getUrl());
    }

    @Override
    public void initEvent() {//必须调用
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "orientation = " + newConfig.orientation);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeitht = screenWidth;
        if(newConfig.orientation == Configuration.ORIENTATION_UNDEFINED || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeitht = ScreenUtil.getScreenHeight(context);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Set from setUserVisibleHint. initializePlayer only hands playWhenReady to a new player when
     * this is true, so a page built while hidden is prepared but left at the player's default of
     * not playing.
     */
    private boolean isShow = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //相对于Fragment可见
            isShow = true;
        } else {
            //相对于Fragment不可见
            isShow = false;
        }
    }

    /**
     * Only STATE_READY changes the screen, by hiding the video spinner; the other states, loading
     * changes, track changes, errors and speed changes are only logged.
     */
    private Player.EventListener eventListener = new Player.EventListener() {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i(TAG, "onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG, "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE:
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
                case Player.STATE_BUFFERING:
                    Log.i(TAG, "Playback buffering!");
                    break;
                case Player.STATE_READY:
                    skvVideo.setVisibility(View.GONE);
                    Log.i(TAG, "ExoPlayer ready!");
                    break;
                case Player.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.i(TAG, "onPlaybackError: " + e.getMessage());
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.i(TAG, "MainActivity.onPlaybackParametersChanged." + playbackParameters.toString());

        }
    };

    /**
     * Builds the player, hooks up the listener and the view, then chooses a source from the
     * current device and the URL. When no device is current, the player exists but is never
     * prepared. prepare(source, true, false) resets the position to the default start while
     * keeping the player's state.
     */
    private void initializePlayer() {
        if (mediaVo.getType() <= 1) {
            return;
        }
        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(new DefaultTrackSelector())
                .build();
        player.addListener(eventListener);
        playerView.setPlayer(player);
        if(isShow) {
            player.setPlayWhenReady(playWhenReady);
        }
        Device device = DataManager.getInstance().getCurrentDevice();
        if(device == null) {
            return;
        }
        if(device.getModel().equals("DEVICE_MODEL_WIFI")) {
            if (mediaVo.getUrl().contains("http://")) {
                if(!mediaVo.getUrl().contains("192.168.8") || (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), device))) {
                    llNoCache.setVisibility(View.GONE);
                    llVideoViewer.setVisibility(View.VISIBLE);
                    MediaSource videoSource = buildMediaSource(Uri.parse(mediaVo.getUrl()));
                    player.prepare(videoSource, true, false);
                } else {
                    llNoCache.setVisibility(View.VISIBLE);
                    llVideoViewer.setVisibility(View.GONE);
                }
            } else {
                // Anything else is handed to DefaultDataSourceFactory as a local path or URI.
                Uri uri = Uri.parse(mediaVo.getUrl());
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "gardepro");
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                player.prepare(videoSource, true, false);
            }

        } else {
            if(!mediaVo.getUrl().contains("http://")&&!mediaVo.getUrl().contains("https://")) {
                Uri uri = Uri.parse(mediaVo.getUrl());
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "gardepro");
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                player.prepare(videoSource, true, false);
            } else {
                llNoCache.setVisibility(View.GONE);
                llVideoViewer.setVisibility(View.VISIBLE);
                MediaSource videoSource = buildMediaSource(Uri.parse(mediaVo.getUrl()));
                player.prepare(videoSource, true, false);
            }
        }
    }

    /**
     * The factory lambda builds a new DefaultHttpDataSource for each load, sending the gardepro
     * user agent and Connection: close so the socket is not kept alive between requests; loadPhoto
     * sends the same header for images.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(() -> {
            HttpDataSource httpDataSource  = new DefaultHttpDataSource("gardepro");
            httpDataSource.setRequestProperty("Connection", "close");
            return httpDataSource;
        }).createMediaSource(uri);
    }

    /**
     * Saves position, window and play flag before release, then nulls the field so onResume's null
     * check sees that a new player is needed; with no player it does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    /**
     * Follows the same four cases as initializePlayer, but returns before touching any spinner
     * when no device is current, and uses GlideUtil.loadLocal for URLs treated as local.
     */
    private void loadPhoto() {
        Device device = DataManager.getInstance().getCurrentDevice();
        if(device == null) {
            return;
        }
        if(device.getModel().equals("DEVICE_MODEL_WIFI")) {
            if (mediaVo.getUrl().contains("http://")) {
                String url = mediaVo.getUrl();
                skv.setVisibility(View.VISIBLE);
                // The thumbnail URL is built from the item id and an extension looked up by the
                // item's type, so the type must be a valid index into that array.
                String thumbUrl = String.format("http://192.168.8.1:8080/thumb/%1$s/%2$s", mediaVo.getId(), GalleryWifiFragment.exts[mediaVo.getType()]);

                RequestOptions options = new RequestOptions();
                // connectSQADevice is true when the connected device matches the current one.
                // Example: a URL on the local address with the phone connected to another device
                // makes both the main and the thumbnail request cache-only, so a cache miss ends
                // in onLoadFailed below.
                boolean connectSQADevice = Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), device);
                if (url.contains("192.168.8") && !connectSQADevice) { //未连接当前设备时只从缓存读取
                    options.onlyRetrieveFromCache(true);
                }
                try {
                    RequestManager rm = Glide.with(context);
                    // Glide's memory category is lowered for the whole Glide instance here, not
                    // just for this request.
                    Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
                    GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Connection", "close").build());
                    // The uid signature keys the cache per item, so an item does not pick up
                    // another item's cached image from the same URL; override caps the decode at
                    // screen size.
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .signature(new ObjectKey(mediaVo.getUid())).centerInside() .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                    options.dontAnimate();
                    // A thumbnail request from GlideUtil, under the same cache-only rule, is shown
                    // while the full image loads.
                    rm.load(glideUrl).apply(options)
                            .thumbnail(GlideUtil.getLoadSignature(MyApplication.getInstance().getApplicationContext(), thumbUrl, mediaVo.getUid(), url.contains("192.168.8") && !connectSQADevice ))
                            .listener(new RequestListener<Drawable>() {
                                // Both callbacks return false, so Glide still delivers the result
                                // to the target below; the spinner is hidden in either place.
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    e.printStackTrace();
                                    Log.d(TAG, "GlideUtil.loadWithLoading() => error! 1 ");
                                    skv.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Log.d(TAG, "GlideUtil.loadWithLoading() success! 1" + url);
                                    skv.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (resource != null) {
                                photoView.setImageDrawable(resource);
                            }
                            skv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            Log.d(TAG, "GlideUtil.loadWithLoading() => onLoadFailed! 2");
                            skv.setVisibility(View.GONE);

                            // On failure the reachability test from initializePlayer is repeated:
                            // if the item could have been fetched, the photo panel stays with
                            // CENTER_INSIDE; otherwise the no-cache panel is shown.
                            if (!url.contains("192.168.8") || (ToolUtil.getIP(context).contains("192.168.8") && Device.compareTo(MyApplication.getInstance().getCurrentConntectedDevice(), device))) {
                                llNoCache.setVisibility(View.GONE);
                                llPhotoViewer.setVisibility(View.VISIBLE);
                                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            } else {
                                llNoCache.setVisibility(View.VISIBLE);
                                llPhotoViewer.setVisibility(View.GONE);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Only exceptions thrown while building the request land here; load failures
                    // arrive in the callbacks.
                    e.printStackTrace();
                    Log.d(TAG, "GlideUtil.loadWithLoading() => read cache failed! 3");
                    skv.setVisibility(View.GONE);
                }
            } else {
                skv.setVisibility(View.GONE);
                GlideUtil.loadLocal(context, mediaVo.getUrl(), photoView);
            }
        } else {
            if(!mediaVo.getUrl().contains("http://")&&!mediaVo.getUrl().contains("https://")) {
                skv.setVisibility(View.GONE);
                GlideUtil.loadLocal(context, mediaVo.getUrl(), photoView);
            } else {
                String url = mediaVo.getUrl();
                skv.setVisibility(View.VISIBLE);
                // This branch loads through a GlideUrlCacheKey built from the URL, without the uid
                // signature, Connection header or screen-size override of the Wi-Fi branch.
                GlideUrlCacheKey gck = new GlideUrlCacheKey(url);

                RequestOptions options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerInside();
                options.dontAnimate();
                try {
                    Glide.with(context).load(gck).apply(options);
                    Glide.with(context).load(gck).apply(options).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    e.printStackTrace();
                                    Log.d(TAG, "GlideUtil.loadWithLoading() => error!");
                                    skv.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Log.d(TAG, "GlideUtil.loadWithLoading() success! " + url);
                                    skv.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (resource != null) {
                                photoView.setImageDrawable(resource);
                                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                            skv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            Log.d(TAG, "GlideUtil.loadWithLoading() => onLoadFailed!");
                            //显示缩略图下载失败图
                            llNoCache.setVisibility(View.GONE);
                            // A failure here keeps the photo panel and shows a placeholder rather
                            // than the no-cache panel.
                            llPhotoViewer.setVisibility(View.VISIBLE);
                            skv.setVisibility(View.GONE);
                            // The extension picks the placeholder. If FileUtils finds none, the
                            // last three characters are used; the URL holds a scheme, so it is
                            // long enough. Example: clip.MOV gives MOV, lowered to mov, so
                            // video_default is shown, while a.jpg gives pic_fail.
                            String ext = FileUtils.getFileExtension(url);
                            if(StringUtils.isTrimEmpty(ext)) {
                                ext = url.substring(url.length() - 3);
                            }
                            ext = ext.toLowerCase();
                            Log.d("TSS", "url:" + url + " ext:" + ext);
                            if(ext!= null && (ext.contains("mp4") || ext.contains("mov"))) {
                                photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_default, null));
                            } else {
                                photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_fail, null));
                            }
                            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    });

                } catch (Exception e) {
                    skv.setVisibility(View.GONE);
                    e.printStackTrace();
                    Log.d(TAG, "GlideUtil.loadWithLoading() => read cache failed!");
                }
            }
        }
    }


}
