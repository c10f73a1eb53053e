// Stand-in for the Gensee live SDK (com.gensee.view): the view a cast's video is shown in. Frames are kept
// (size and bytes) but not drawn.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSVideoView extends View {

    public enum RenderMode {
        RM_FILL_CENTER_CROP
    }

    private RenderMode renderMode;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    public GSVideoView(Context context) {
        super(context);
    }

    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
        invalidate();
    }

    public void onReceiveFrame(byte[] data, int width, int height) {
        frame = data;
        frameWidth = width;
        frameHeight = height;
        postInvalidate();
    }
}
