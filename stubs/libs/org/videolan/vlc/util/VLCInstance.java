// Stand-in for the VLC app's helper (org.videolan.vlc.util): hands out the one LibVLC of the process.
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class VLCInstance {

    /** The real helper throws LibVlcException when the native library fails to load; the stand-in has none to load. */
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return LibVLC.getInstance();
    }
}
