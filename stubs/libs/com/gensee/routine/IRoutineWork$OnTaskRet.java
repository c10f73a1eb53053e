// Stand-in for the Gensee live SDK (com.gensee.routine): the task-result interface the SDK nests in IRoutineWork
// (binary name IRoutineWork$OnTaskRet). Written as a top-level type under that name, because the
// project file IRoutineWork$AbsOnTaskRet.java names it so and javac resolves such a name to a nested
// type only from a compiled class, not when both are compiled from source together.
package com.gensee.routine;

public interface IRoutineWork$OnTaskRet {

    void onTask(boolean success, int code, String message);
}
