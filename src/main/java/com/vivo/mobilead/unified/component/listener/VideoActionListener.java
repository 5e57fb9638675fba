/*
 * Receives the end card's playback events and progress, plus its info, close and mute actions.
 */
package com.vivo.mobilead.unified.component.listener;

public interface VideoActionListener {

    void onStart();

    void onReady();

    void onProgress(int current, int total);

    void onResumeVideo();

    void onPauseVideo();

    void onShowDialog();

    void onClose();

    void onMuteToggle();
}
