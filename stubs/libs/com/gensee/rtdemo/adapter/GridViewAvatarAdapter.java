// Stand-in for the Gensee demo app (com.gensee.rtdemo.adapter): only the avatar-choice interface the app implements.
package com.gensee.rtdemo.adapter;

import android.graphics.drawable.Drawable;

public class GridViewAvatarAdapter {

    public interface SelectAvatarInterface {
        void selectAvatar(String sAvatar, Drawable resId);
    }
}
