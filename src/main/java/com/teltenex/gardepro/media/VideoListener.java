package com.teltenex.gardepro.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器回调（VideoPlayer、RtspPlayer 把 ijkplayer 播放器的各回调交给它）：
 * onPrepared 准备好，onCompletion 播完，onError 出错，onInfo 信息，onBufferingUpdate 缓冲进度，
 * onSeekComplete 跳转完成，onVideoSizeChanged 画面大小变化
 */
public interface VideoListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
}
