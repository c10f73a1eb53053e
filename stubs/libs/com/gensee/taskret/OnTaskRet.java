// Stand-in for the Gensee live SDK (com.gensee.taskret): result of one RtSdk task.
package com.gensee.taskret;

public interface OnTaskRet {

    void onTaskRet(boolean ret, int id, String desc);
}
