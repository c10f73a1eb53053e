// Stand-in for libVLC's Java API, 2011-2014 (org.videolan.libvlc): sends the player's events to the
// registered Handlers as Messages whose data holds "event" (the codes below) and, for Vout, "data"
// (the number of video outputs).
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int MediaPlayerVout = 0x112;

    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event, Bundle data) {
        data.putInt("event", event);
        for (Handler handler : handlers) {
            Message msg = Message.obtain();
            // Each Handler gets its own copy of the data, whereas libVLC's EventHandler sets the
            // same Bundle on every Message it sends.
            msg.setData(new Bundle(data));
            handler.sendMessage(msg);
        }
    }
}
