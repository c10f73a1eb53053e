// Stand-in for libVLC's Java API, 2011-2014 (org.videolan.libvlc): one player, drawing no frames.
// It keeps the media, state, length and time: while playing the time runs with the clock
// (SystemClock.uptimeMillis) and at the end EndReached is sent. Length and video size come from the
// media's metadata (MediaMetadataRetriever; length 0 when unknown, then no end). A local file that
// does not exist gives EncounteredError. Playing with a surface attached counts as one video output
// (Vout 1, setSurfaceSize); stop or end takes it away (Vout 0). Events go through EventHandler.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.util.HashMap;

public class LibVLC {

    private static final int IDLE = 0, PLAYING = 1, PAUSED = 2, STOPPED = 3, ENDED = 4, ERROR = 5;

    private static LibVLC instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = this::checkEnd;
    private String mrl;
    private int state = IDLE;
    private long length;
    private long time;              // 上次起播/暂停/跳转时的位置
    private long playingSince = -1; // 开始播放时的时钟
    private int videoWidth;
    private int videoHeight;
    private Surface surface;
    private IVideoPlayer videoPlayer;
    private int vouts;
    private boolean videoPlayerActivityCreated;

    public static synchronized LibVLC getInstance() {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    /** 本地路径转成 file:// 地址 */
    public static String PathToURI(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    public void playMRL(String mrl) {
        main.removeCallbacks(endCheck);
        this.mrl = mrl;
        time = 0;
        playingSince = -1;
        length = 0;
        videoWidth = 0;
        videoHeight = 0;
        Uri uri = Uri.parse(mrl);
        if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile()) {
            state = ERROR;
            send(EventHandler.MediaPlayerEncounteredError, 0);
            dropVout();
            return;
        }
        readMetadata(uri);
        startPlaying();
    }

    public void play() {
        if (mrl == null || state == PLAYING || state == ERROR) {
            return;
        }
        if (state == STOPPED || state == ENDED) {
            time = 0;
        }
        startPlaying();
    }

    public void pause() {
        if (state != PLAYING) {
            return;
        }
        time = getTime();
        playingSince = -1;
        state = PAUSED;
        main.removeCallbacks(endCheck);
        send(EventHandler.MediaPlayerPaused, 0);
    }

    public void stop() {
        if (mrl == null || state == IDLE || state == STOPPED) {
            return;
        }
        main.removeCallbacks(endCheck);
        time = 0;
        playingSince = -1;
        state = STOPPED;
        send(EventHandler.MediaPlayerStopped, 0);
        dropVout();
    }

    public boolean isPlaying() {
        checkEnd();
        return state == PLAYING;
    }

    public long getTime() {
        long t = time;
        if (state == PLAYING && playingSince >= 0) {
            t += SystemClock.uptimeMillis() - playingSince;
        }
        return length > 0 ? Math.min(t, length) : t;
    }

    public void setTime(long t) {
        if (mrl == null) {
            return;
        }
        time = Math.max(0, length > 0 ? Math.min(t, length) : t);
        if (state == PLAYING) {
            playingSince = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    /** 片长（毫秒），未知为 0，没有媒体为 -1 */
    public long getLength() {
        return mrl == null ? -1 : length;
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        this.surface = surface;
        this.videoPlayer = player;
        if (state == PLAYING) {
            addVout();
        }
    }

    public void detachSurface() {
        surface = null;
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
        videoPlayerActivityCreated = created;
    }

    private void startPlaying() {
        state = PLAYING;
        playingSince = SystemClock.uptimeMillis();
        send(EventHandler.MediaPlayerPlaying, 0);
        if (surface != null) {
            addVout();
        }
        scheduleEnd();
    }

    private void scheduleEnd() {
        main.removeCallbacks(endCheck);
        if (length > 0) {
            main.postDelayed(endCheck, Math.max(0, length - getTime()));
        }
    }

    private void checkEnd() {
        if (state == PLAYING && length > 0 && getTime() >= length) {
            main.removeCallbacks(endCheck);
            time = length;
            playingSince = -1;
            state = ENDED;
            send(EventHandler.MediaPlayerEndReached, 0);
            dropVout();
        }
    }

    private void addVout() {
        if (vouts > 0) {
            return;
        }
        vouts = 1;
        send(EventHandler.MediaPlayerVout, vouts);
        if (videoPlayer != null && videoWidth > 0 && videoHeight > 0) {
            // Here the visible size is always the full size and the sample aspect ratio is always
            // 1:1, while libVLC's video output passes the decoded picture's visible area and its
            // real sample aspect ratio, so cropped or anamorphic media give other numbers there.
            videoPlayer.setSurfaceSize(videoWidth, videoHeight, videoWidth, videoHeight, 1, 1);
        }
    }

    private void dropVout() {
        if (vouts == 0) {
            return;
        }
        vouts = 0;
        send(EventHandler.MediaPlayerVout, vouts);
    }

    private void send(int event, int data) {
        Bundle b = new Bundle();
        b.putInt("data", data);
        EventHandler.getInstance().callback(event, b);
    }

    private void readMetadata(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if ("file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            }
            length = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            length = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
