// Stand-in for the VLC app's helper (org.videolan.vlc.util): a Handler that holds its owner weakly.
package org.videolan.vlc.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this.owner = new WeakReference<T>(owner);
    }

    /** null once the owner is gone */
    public T getOwner() {
        return owner.get();
    }
}
