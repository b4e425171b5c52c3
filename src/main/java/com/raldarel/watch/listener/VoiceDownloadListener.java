/*
 * CMethod.downloadVoiceFile reports to it on the main thread and passes the local path on success.
 */
package com.raldarel.watch.listener;

public interface VoiceDownloadListener {
    void onFailure();

    void onSuccess(String path);
}
