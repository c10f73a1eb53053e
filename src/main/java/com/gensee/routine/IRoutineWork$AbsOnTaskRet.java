/*
 * Lets callback subclasses ignore the boolean-result onTask and implement only the Object-result
 * form.
 */
package com.gensee.routine;

public abstract class IRoutineWork$AbsOnTaskRet implements IRoutineWork$OnTaskRet {
    @Override
    public void onTask(boolean success, int code, String message) {
    }

    public abstract void onTask(Object result, int code, String message);
}
