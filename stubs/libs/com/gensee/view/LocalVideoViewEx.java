// Stand-in for the Gensee live SDK (com.gensee.view): the preview of this user's camera. No camera is
// opened here; the view keeps the orientation and which camera (front or back) is chosen.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LocalVideoViewEx extends View {

    private int orientation;
    private boolean frontCamera = true;

    public LocalVideoViewEx(Context context) {
        super(context);
    }

    public LocalVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** 前后摄像头切换 */
    public void doCameraSwitch() {
        frontCamera = !frontCamera;
    }
}
