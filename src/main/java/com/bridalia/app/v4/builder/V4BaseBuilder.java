/*
 * Base for the v4 builders: it holds the Context that subclasses assign and shows long toasts on
 * it, swallowing any exception the toast call throws.
 */
package com.bridalia.app.v4.builder;

import android.content.Context;
import android.widget.Toast;

public class V4BaseBuilder {
    /**
     * Package-private with no constructor argument, so each subclass must assign it (for example
     * in its own init) before showToast is called.
     */
    Context context;

    protected void showToast(String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
