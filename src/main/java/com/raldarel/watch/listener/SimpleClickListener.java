/*
 * Two-choice callback, with one method for confirm and one for cancle.
 */
package com.raldarel.watch.listener;

public interface SimpleClickListener {
    void ok();

    void cancle();
}
