// Stand-in for the Gensee live SDK (com.gensee.callback): audio events of RtSdk.
package com.gensee.callback;

public interface IAudioCallBack {

    void onAudioJoinConfirm(boolean ok);

    void onAudioMicOpened();

    void onAudioMicAvailable(boolean isAvailable);

    void onAudioMicClosed();

    void onAudioSpeakerOpened();

    void onAudioSpeakerClosed();

    void onAudioLevel(int level, long userId);
}
