// Stand-in for the Gensee live SDK (com.gensee.view): the chat input. getChatText gives the plain text,
// getRichText the same text as escaped HTML, the form the SDK sends as rich text.
package com.gensee.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText {

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getChatText() {
        return getText().toString();
    }

    public String getRichText() {
        return "<span>" + TextUtils.htmlEncode(getText().toString()) + "</span>";
    }
}
