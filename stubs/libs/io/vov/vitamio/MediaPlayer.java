// Stand-in for Vitamio (io.vov.vitamio): a player without decoding. It keeps the source, state,
// duration, position and speed: while playing the position runs with the clock (SystemClock.uptimeMillis)
// times the speed and stops at the end. The duration is read from the source's metadata
// (MediaMetadataRetriever); -1 when it is not known, as Vitamio answers.
package io.vov.vitamio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    private final Context context;
    private long duration = -1;
    private long position;      // 上次起播/暂停/跳转时的位置
    private long playingSince;  // 开始播放时的时钟，未在播放时为 -1
    private float speed = 1.0f;

    public MediaPlayer(Context context) {
        this.context = context;
        playingSince = -1;
    }

    /** 读出片长；读不到时为 -1 */
    public void setDataSource(Uri uri) {
        duration = -1;
        position = 0;
        playingSince = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) duration = Long.parseLong(value);
        } catch (RuntimeException e) {
            duration = -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public void start() {
        if (!isPlaying()) {
            position = getCurrentPosition();
            if (duration > 0 && position >= duration) position = 0; // 播完后再播从头开始
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playingSince = -1;
    }

    public boolean isPlaying() {
        return playingSince >= 0 && (duration <= 0 || getCurrentPosition() < duration);
    }

    public void seekTo(long msec) {
        boolean playing = playingSince >= 0;
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        playingSince = playing ? SystemClock.uptimeMillis() : -1;
    }

    public long getCurrentPosition() {
        long pos = position;
        if (playingSince >= 0) pos += (long) ((SystemClock.uptimeMillis() - playingSince) * speed);
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    public long getDuration() {
        return duration;
    }

    public void setPlaybackSpeed(float speed) {
        if (speed <= 0) return;
        long pos = getCurrentPosition();
        position = pos;
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        this.speed = speed;
    }
}
