// Stand-in for libVLC's Java API, 2011-2014 (org.videolan.libvlc): the screen that shows the video;
// told the video's size when a video output starts.
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
