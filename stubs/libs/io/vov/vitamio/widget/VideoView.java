// Stand-in for Vitamio (io.vov.vitamio.widget): the video view, drawing no frames. setVideoURI
// opens the source on the next turn of the main loop, as Vitamio's prepareAsync does, so listeners
// set right after it are called: onPrepared, then MEDIA_INFO_BUFFERING_START, buffering 100%,
// MEDIA_INFO_BUFFERING_END (isBuffering() true in between). start() and seekTo() given before
// the player is prepared take effect once it is, as in Vitamio. A seek in a network stream
// buffers again (MEDIA_INFO_BUFFERING_START, then _END on the next turn), as Vitamio's does.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player;          // 已准备好的播放器，未准备好为 null
    private Uri uri;
    private int openCount;               // 每次打开/停止加一，作废旧的回调
    private boolean startWhenPrepared;
    private long seekWhenPrepared = -1;
    private boolean buffering;
    private int videoLayout;
    private float aspectRatio;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        player = null;
        buffering = false;
        startWhenPrepared = false;
        seekWhenPrepared = -1;
        final int open = ++openCount;
        main.post(() -> {
            if (open != openCount) return;
            MediaPlayer mp = new MediaPlayer(getContext());
            mp.setDataSource(this.uri);
            // A source that cannot be read still counts as prepared here, with duration -1.
            // Vitamio's VideoView reports an open failure to its error listener instead of calling
            // onPrepared.
            player = mp;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            if (seekWhenPrepared >= 0) mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = -1;
            buffering = true;
            if (onInfoListener != null) onInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            main.post(() -> {
                if (open != openCount) return;
                if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(mp, 100);
                buffering = false;
                if (startWhenPrepared) mp.start();
                if (onInfoListener != null) onInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            });
        });
    }

    /** layout: 0 原始尺寸, 1 缩放, 2 拉伸, 3 裁剪；aspectRatio 0 表示按视频比例 */
    public void setVideoLayout(int layout, float aspectRatio) {
        // The mode and ratio are stored and a layout is requested, but neither is read again, so
        // the view keeps its own measured size. Vitamio's setVideoLayout resizes the surface to
        // the chosen mode.
        this.videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void start() {
        if (player != null && !buffering) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null) player.pause();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
            String scheme = uri == null ? null : uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) bufferAfterSeek();
        } else {
            seekWhenPrepared = msec;
        }
    }

    private void bufferAfterSeek() {
        final int open = openCount;
        final MediaPlayer mp = player;
        main.post(() -> {
            if (open != openCount) return;
            buffering = true;
            if (onInfoListener != null) onInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            main.post(() -> {
                if (open != openCount) return;
                if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(mp, 100);
                buffering = false;
                if (startWhenPrepared) mp.start();
                if (onInfoListener != null) onInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            });
        });
    }

    public void stopPlayback() {
        openCount++;
        player = null;
        uri = null;
        buffering = false;
        startWhenPrepared = false;
        seekWhenPrepared = -1;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }
}
