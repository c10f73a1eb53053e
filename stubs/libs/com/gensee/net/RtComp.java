// Stand-in for the Gensee live SDK (com.gensee.net): turns an InitParam into the rtParam that joins a room.
// Without network no room can be looked up, so only the parameters are checked, with the SDK's
// codes (-100 no domain, -106 no service type, -107 neither room number nor live id); otherwise
// onInited gets an rtParam holding the room's parameters. Results arrive on the main thread.
package com.gensee.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RtComp {

    public interface Callback {
        void onInited(String rtParam);

        void onErr(int errCode);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Callback callback;

    public RtComp(Context context, Callback callback) {
        this.callback = callback;
    }

    /** null 解除回调，之后的结果不再送出 */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void initWithGensee(InitParam p) {
        final int err;
        if (TextUtils.isEmpty(p.getDomain())) {
            err = -100;
        } else if (p.getServiceType() == null) {
            err = -106;
        } else if (TextUtils.isEmpty(p.getNumber()) && TextUtils.isEmpty(p.getLiveId())) {
            err = -107;
        } else {
            err = 1;
        }
        final String rtParam = err == 1 ? "domain=" + enc(p.getDomain()) + "&number=" + enc(p.getNumber())
                + "&liveId=" + enc(p.getLiveId()) + "&nickName=" + enc(p.getNickName())
                + "&joinPwd=" + enc(p.getJoinPwd()) + "&k=" + enc(p.getK())
                + "&serviceType=" + p.getServiceType().name() : null;
        MAIN.post(() -> {
            Callback cb = callback;
            if (cb == null) {
                return;
            }
            if (rtParam == null) {
                cb.onErr(err);
            } else {
                cb.onInited(rtParam);
            }
        });
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
