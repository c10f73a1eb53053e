// Stand-in for libVLC's Java API, 2011-2014 (org.videolan.libvlc): libVLC could not start.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
