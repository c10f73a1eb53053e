// Stand-in for Vitamio (io.vov.vitamio): the check that Vitamio's native libraries are unpacked.
// The stand-in player has no native libraries, so there is nothing to unpack and the screen may go on.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        // Always true here. Vitamio returns false and opens its unpacking screen until the native
        // libraries are ready.
        return true;
    }
}
