// Stand-in for the Gensee live SDK (com.gensee.qa): an answer to a room question.
package com.gensee.qa;

public class QaAnswer {

    private final String strAnswerId;
    private final String strAnswerContent;
    private final String strAnswerOwnerName;
    private final long llAnswerOwnerId;
    private final int dwAnswerTime;

    public QaAnswer(String id, String content, String ownerName, long ownerId, int time) {
        strAnswerId = id;
        strAnswerContent = content;
        strAnswerOwnerName = ownerName;
        llAnswerOwnerId = ownerId;
        dwAnswerTime = time;
    }

    public String getStrAnswerId() {
        return strAnswerId;
    }

    public String getStrAnswerContent() {
        return strAnswerContent;
    }

    public String getStrAnswerOwnerName() {
        return strAnswerOwnerName;
    }

    public long getLlAnswerOwnerId() {
        return llAnswerOwnerId;
    }

    public int getDwAnswerTime() {
        return dwAnswerTime;
    }
}
