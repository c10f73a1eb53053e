/*
 * Callback pair for a share flow: one for success, one for reporting.
 */
package com.bridalia.app.v4.commom;

public interface V4ShareCallback {
    void onShareSuccess();

    void onReport();
}
