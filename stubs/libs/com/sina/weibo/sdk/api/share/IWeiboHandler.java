// Stand-in for Sina Weibo SDK (com.sina.weibo.sdk.api.share): receiver of Weibo's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
