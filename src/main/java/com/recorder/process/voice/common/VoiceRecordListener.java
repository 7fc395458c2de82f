package com.recorder.process.voice.common;

/**
 * What MainActivity tells the screen about the karaoke voice recording and the live microphone.
 */
public interface VoiceRecordListener {

    /** The recording has ended and its WAV file is written. */
    void onRecordFinished();

    /** Where the raw PCM of a recording being started goes. */
    String getTempVoicePath();

    /** The recording state has changed. */
    void onStateChanged();

    /** Live monitoring of the microphone was turned on or off. */
    void onMicChanged(boolean turnOn);

    /** Asked before a recording starts: false records nothing. */
    boolean onRecordStart();
}
