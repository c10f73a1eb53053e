// Stand-in for the Gensee live SDK (com.gensee.routine): publish / record state of a room.
// getValue(): 0 not started, 1 running, 2 stopped, 3 paused.
package com.gensee.routine;

public class State {

    public static final State S_NONE = new State((byte) 0);

    private final byte value;

    private State(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
