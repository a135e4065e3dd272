/*
 * Plays one video, which may come from a device on the local network, a remote gallery URL or a
 * local file, and lets the user share or delete it. onCreate reads the source, gallery id and name
 * from the intent. onResume builds the player on its first call and resumes it on later calls,
 * onPause records and clears play-when-ready, and onDestroy releases the player. The forward click
 * opens a bottom menu whose result either shares the source text or leads through a confirmation
 * window to delete(). delete() picks a path by the form of the source, and network deletes finish
 * through onHttpSuccess or onHttpError.
 */
package com.teltenex.gardepro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.interfaces.OnHttpResponseListener;
import com.teltenex.gardepro.manage.HttpRequest;
import com.teltenex.gardepro.manage.OnHttpResponseListenerImpl;
import com.teltenex.gardepro.view.BottomMenuWindow;
import com.teltenex.gardepro.view.ConfirmWindow;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.ToolUtil;

public class ExoPlayerActivity extends BaseActivity implements View.OnClickListener,OnHttpResponseListener {
    private static final String TAG = "ExoPlayerActivity";
    /**
     * Intent extra keys shared by createIntent and onCreate; GALLERY_ID is also the key of the
     * result extra after a gallery delete.
     */
    public static final String VIDEO_SRC = "VIDEO_SRC";
    public static final String GALLERY_ID = "GALLERY_ID";
    public static final String GALLERY_NAME= "GALLERY_NAME";
    //转跳请求码
    private static final int REQUEST_TO_VIDEO_ACTION = 1;
    /**
     * Both request codes are compared in onActivityResult after masking to the low 16 bits.
     */
    private static final int REQUEST_TO_GALLERY_DELETE = 2;


    private SimpleExoPlayer player;

    private String videoSrc;
    private long galleryId;
    private String galleryName;
    private PlayerView playerView;
    private TextView topbarView;

    /**
     * Whether playback should run once the player is ready; set true in onCreate, saved in onPause
     * and reapplied in onResume.
     */
    private boolean playWhenReady;
    private int currentWindow;
    private long playbackPosition;


    /**
     * The id is only used to delete a remote gallery item and to report it back in the result.
     */
    public static Intent createIntent(Context context,String videoSrc,Long id,String name) {
        return new Intent(context, ExoPlayerActivity.class).putExtra(VIDEO_SRC, videoSrc).putExtra(GALLERY_ID,id).putExtra(GALLERY_NAME,name);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_player_activity);
        //获取传入的视频Url
        Intent intent = getIntent();
        videoSrc = intent.getStringExtra(VIDEO_SRC);
        // Defaults to 0 when the extra is absent.
        galleryId = intent.getLongExtra(GALLERY_ID,0);
        galleryName = intent.getStringExtra(GALLERY_NAME);

        playWhenReady = true;

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        topbarView = findView(R.id.topbar_title);
        playerView = findView(R.id.exo_player);
    }

    @Override
    public void initData() {
        // Without a name, the title view keeps whatever text the layout gives it.
        if (galleryName != null ) {
            topbarView.setText(galleryName);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is only built when none exists, and it is released only in onDestroy, so
        // pausing keeps the same instance; a paused one plays on as it did before the pause.
        if (player == null) {
            initializePlayer();
            if (playerView != null)
                this.playerView.onResume();
        } else {
            // Restores the play-when-ready flag that onPause saved before it paused the player.
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null)
            this.playerView.onPause();
        if (player != null) {
            // The flag is read before the player is paused, so a video that was playing resumes on
            // return and a video the user had paused stays paused.
            playWhenReady = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here rather than in onPause keeps the same player across pause and resume.
        releasePlayer();
    }

    @Override
    public void onClick(View v) {
        if (ToolUtil.avoidRepeatClick(v)) {//防止快速点击
            return;
        }

        switch (v.getId()) {

        }
    }

    @Override
    public void onForwardClick(View v) {
        // Opens the bottom menu for a result; its chosen action is handled in onActivityResult
        // under REQUEST_TO_VIDEO_ACTION.
        intent = BottomMenuWindow.createIntent(context);
        toActivity(intent, REQUEST_TO_VIDEO_ACTION, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //请求码
        int requestType = requestCode & 0xffff;

        //失败的情况返回
        if (resultCode != RESULT_OK) {

            // A cancelled menu or confirmation ends here, so the video is deleted only when
            // ConfirmWindow returns RESULT_OK.
            return;
        }
        switch (requestType) {
            case REQUEST_TO_VIDEO_ACTION:
                // Action 1 shares the source, action 2 asks to confirm a delete, and 0, the
                // default when the extra is missing, does nothing.
                int action = data.getIntExtra("BOTTOM_MENU_ACTION", 0);
                if (action == 1) {
                    shareTo(videoSrc);
                }else if (action == 2) {
                    String title = getString(R.string.tips_confirm_delete_title_video_g5a6r7p8r9o);
                    // The message is formatted with "1" because exactly one video is being
                    // deleted.
                    String msg = String.format(getString(R.string.tips_confirm_delete_msg_video_g5a6r7p8r9o),"1");
                    intent = ConfirmWindow.createIntent(context,title,msg);
                    toActivity(intent,REQUEST_TO_GALLERY_DELETE,false);
                }
                break;
            case REQUEST_TO_GALLERY_DELETE:
                delete();
                break;
        }


    }

    @Override
    public void onHttpSuccess(int requestCode, int responseCode, String result) {
        // CODE_GALLERY_DELETE and CODE_MEDIA_DELETE_WIFI are the request codes that delete()
        // passes to HttpRequest. Only the CODE_GALLERY_DELETE reply hands GALLERY_ID back, so the
        // caller knows which item to remove.
        if (requestCode == HttpRequest.CODE_GALLERY_DELETE) {
                // Only the gallery path calls showLoading, so only this branch hides it.
                hideLoading();
                intent = new Intent();
                intent.putExtra(GALLERY_ID,galleryId);
                setResult(RESULT_OK,intent);
                finish();
        }else if (requestCode == HttpRequest.CODE_MEDIA_DELETE_WIFI) {
               intent = new Intent();
               setResult(RESULT_OK,intent);
               finish();
        }

    }

    @Override
    public void onHttpError(int requestCode, Exception e) {
        // Any failure of either delete request hides the loading indicator and leaves the activity
        // open.
        hideLoading();
        showShortToast(getString(R.string.tips_video_delete_fail_g5a6r7p8r9o));
    }

    private void initializePlayer() {
        // videoSrc must be non-null here, because it is read with contains() below.
        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(new DefaultTrackSelector())
                .build();
        playerView.setPlayer(player);

        // Applied before prepare, so playback starts as soon as the source is ready whenever the
        // flag is true.
        player.setPlayWhenReady(playWhenReady);

        if (videoSrc.contains("http://")) {
            Uri uri = Uri.parse(videoSrc);
            MediaSource mediaSource = buildMediaSource(uri);
            // The true argument resets the position to the start of the media.
            player.prepare(mediaSource, true, false);
        }else {
            Uri uri = Uri.parse(videoSrc);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "gardepro");
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource, true, false);
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(() -> {
            HttpDataSource dataSource = new DefaultHttpDataSource("gardepro");
            // Each request asks the server to close the connection rather than keep it alive.
            dataSource.setRequestProperty("Connection", "close");
            return dataSource;
        })
                .createMediaSource(uri);
    }

    private void releasePlayer() {
        if (player != null) {
            // Position, window and play-when-ready are copied into fields before release, because
            // the player cannot be queried afterwards.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    //发送
    private void shareTo(String src) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String subject = getString(R.string.tips_choose_share_to_g5a6r7p8r9o);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The source string itself, with surrounding whitespace trimmed, is what gets shared as
        // plain text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, src.trim());
        // Starts the chooser as a new task, so the receiving app runs outside this activity's
        // task.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sendIntent);
    }

    private void delete() {
        if (videoSrc.contains("http://192.168.8")) {
            //判断手机是否连上设备
            if (!ToolUtil.getIP(context).contains("192.168.8")) {
                // Deletion on the device is refused unless the phone's own IP shares the device's
                // address prefix.
                showShortToast(getString(R.string.em_no_device_connect_g5a6r7p8r9o));
                return;
            }
            //删除远端视频

            String url = videoSrc.replaceFirst("file","cmd/delete");
            // replaceFirst swaps only the first "file", so a URL ending in ".../file/a.mp4"
            // becomes ".../cmd/delete/a.mp4" and the request targets that path on the device.
            HttpRequest.post(null,url,HttpRequest.CODE_MEDIA_DELETE_WIFI,new OnHttpResponseListenerImpl(this));

        }else if (videoSrc.contains("http://")){
            List<Long> ids = new ArrayList<Long>();
            ids.add(galleryId);
            // The id list holds only galleryId; the reply comes back to onHttpSuccess under
            // CODE_GALLERY_DELETE.
            HttpRequest.delete(ids, "https://api.vendor.example/api/device/gallery",HttpRequest.CODE_GALLERY_DELETE,new OnHttpResponseListenerImpl(this));
            showLoading();
        }else {
            //删除本地视频
            ToolUtil.deleteFile(videoSrc);
            intent = new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
