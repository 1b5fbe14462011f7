package com.lanteren.xs.android.core.upload;

/**
 * Listener for the finished upload process.
 */
public interface UploadFinishedListener {

    /**
     * The upload is finished.
     */
    public void uploadFinished();
}
