/*
 * Callback with a single onFinish signal and no result data.
 */
package com.raldarel.watch.listener;

public interface PhoneBookListener {
    void onFinish();
}
