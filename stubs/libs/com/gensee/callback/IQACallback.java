// Stand-in for the Gensee live SDK (com.gensee.callback): question-and-answer events of RtSdk.
package com.gensee.callback;

import com.gensee.qa.QaQuestion;

public interface IQACallback {

    void onQaQuestion(QaQuestion question, int state);

    void onQaSettingUpdate(boolean isAutoDispatchQuestion, boolean isAutoPublishQuestion, boolean isQAEnable);

    void onQaJoinConfirm(int isOk);
}
