// Stand-in for the Gensee live SDK (com.gensee.room): the room this process is in; user id 0 when in none.
package com.gensee.room;

public class RTRoom {

    private static final RTRoom INS = new RTRoom();

    private volatile long userId;

    public static RTRoom getIns() {
        return INS;
    }

    public long getUserId() {
        return userId;
    }

    void setUserId(long userId) {
        this.userId = userId;
    }
}
