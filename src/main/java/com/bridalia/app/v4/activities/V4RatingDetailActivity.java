/*
 * Every hook the base activity declares is overridden with an empty body, so this screen shows
 * nothing and never sends or handles a request.
 */
package com.bridalia.app.v4.activities;

import com.bridalia.app.v4.base.BaseActivityV4;

public class V4RatingDetailActivity extends BaseActivityV4 {

    @Override
    protected void requestData(int type) {

    }

    @Override
    protected void onRequestSuccess(int type, String result) {

    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {

    }

    @Override
    protected void initTitlebar() {

    }

    @Override
    protected void initComponent() {

    }
}
