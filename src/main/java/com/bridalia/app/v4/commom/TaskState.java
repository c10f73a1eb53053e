/*
 * Maps task status codes to enum constants and back. Each constant carries its int code, value()
 * returns that code, and valueOf(int) reverses the mapping.
 */
package com.bridalia.app.v4.commom;

public enum TaskState {

    DEFAULT(-1),DOING(0), DONE(1), PASS(2), FAIL(3),REDOING(4);

    private final int value;

    TaskState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Codes outside 0 to 4, including -1, fall through to DEFAULT.
     */
    public static TaskState valueOf(int v) {
        switch (v) {
            case 0:
                return TaskState.DOING;
            case 1:
                return TaskState.DONE;
            case 2:
                return TaskState.PASS;
            case 3:
                return TaskState.FAIL;
            case 4:
                return TaskState.REDOING;
            default:
                return TaskState.DEFAULT;
        }
    }
}
