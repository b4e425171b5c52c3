/*
 * Runs after each successful load. On a background thread it sends each watch through the
 * fragment's socketUtils in list order, pausing one second after each, so three watches take about
 * three seconds. An interrupt only cuts the current pause short and the loop goes on.
 */
package com.raldarel.watch.fragment;

import android.os.AsyncTask;

import com.raldarel.watch.entitydb.Watch;

import java.util.List;

class WaitTask extends AsyncTask<List<Watch>, Void, String> {
    final PositionFragment fragment;

    WaitTask(PositionFragment positionFragment) {
        fragment = positionFragment;
    }

    @Override
    protected String doInBackground(List<Watch>... params) {
        List<Watch> watches = params[0];
        for (int i = 0; i < watches.size(); i++) {
            fragment.socketUtils.sendToWatch(watches.get(i));
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
