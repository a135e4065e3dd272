// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer, the native decoder the app's media
// views wrap, written from this app's calls. A plain stand-in: it decodes and draws nothing. prepareAsync()
// checks the source on a worker thread (a local file must exist, and its duration and size come from
// MediaMetadataRetriever; an http(s) URL must answer below 400; other streams, such as rtsp, are taken as
// live with no duration) and reports the outcome to the listeners on the main looper: prepared (with the
// size and, for a file, buffering 100) or error. Playback is a clock: start() reports rendering start once,
// the position runs while playing, and completion comes when it reaches a known duration.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {

    private enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR }

    private final Handler main = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private String path;
    /** Counts reset()s, so the outcome of a check for an earlier source is dropped. */
    private int generation;
    private long duration;
    private long position;
    private long startedAt;
    private boolean renderingStarted;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = State.COMPLETED;
            if (onCompletion != null) {
                onCompletion.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    /** Nothing is drawn, so the surface is not used. */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        state = State.PREPARING;
        final int token = generation;
        final String source = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] info = probe(source);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (token == generation && state == State.PREPARING) {
                            prepared(info);
                        }
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    /** Returns null when the source cannot be played, else {duration, width, height, isFile}. */
    private static long[] probe(String source) {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(scheme == null ? source : uri.getPath());
            if (!file.isFile()) {
                return null;
            }
            long[] info = {0, 0, 0, 1};
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(file.getPath());
                info[0] = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                info[1] = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info[2] = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                // no metadata: duration and size stay unknown
            }
            return info;
        }
        if (scheme.startsWith("http")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code >= 400) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return new long[]{0, 0, 0, 0};
    }

    private static long number(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    private void prepared(long[] info) {
        if (info == null) {
            state = State.ERROR;
            if (onError != null) {
                onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        state = State.PREPARED;
        duration = info[0];
        position = 0;
        if (info[1] > 0 && onVideoSizeChanged != null) {
            onVideoSizeChanged.onVideoSizeChanged(this, (int) info[1], (int) info[2], 1, 1);
        }
        if (info[3] == 1 && onBufferingUpdate != null) {
            onBufferingUpdate.onBufferingUpdate(this, 100);
        }
        if (onPrepared != null) {
            onPrepared.onPrepared(this);
        }
    }

    @Override
    public void start() {
        if (state == State.COMPLETED) {
            position = 0;
            state = State.PAUSED;
        }
        if (state != State.PREPARED && state != State.PAUSED) {
            return;
        }
        state = State.STARTED;
        startedAt = SystemClock.uptimeMillis();
        schedule();
        if (!renderingStarted) {
            renderingStarted = true;
            if (onInfo != null) {
                onInfo.onInfo(this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    private void schedule() {
        main.removeCallbacks(complete);
        if (duration > 0) {
            main.postDelayed(complete, duration - position);
        }
    }

    @Override
    public void pause() {
        if (state == State.STARTED) {
            position = getCurrentPosition();
            state = State.PAUSED;
            main.removeCallbacks(complete);
        }
    }

    @Override
    public void stop() {
        main.removeCallbacks(complete);
        state = State.STOPPED;
    }

    @Override
    public void reset() {
        main.removeCallbacks(complete);
        generation++;
        state = State.IDLE;
        path = null;
        duration = 0;
        position = 0;
        renderingStarted = false;
    }

    @Override
    public void release() {
        reset();
        onPrepared = null;
        onCompletion = null;
        onBufferingUpdate = null;
        onSeekComplete = null;
        onVideoSizeChanged = null;
        onError = null;
        onInfo = null;
    }

    @Override
    public boolean isPlaying() {
        return state == State.STARTED;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (state != State.STARTED) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public void seekTo(long msec) {
        position = duration > 0 ? Math.min(msec, duration) : msec;
        if (state == State.COMPLETED) {
            state = State.PAUSED;
        } else if (state == State.STARTED) {
            startedAt = SystemClock.uptimeMillis();
            schedule();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) {
                    onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }
}
