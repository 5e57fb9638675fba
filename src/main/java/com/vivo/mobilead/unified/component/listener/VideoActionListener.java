package com.vivo.mobilead.unified.component.listener;

/**
 * What a video ad's controls ask of it.
 */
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
