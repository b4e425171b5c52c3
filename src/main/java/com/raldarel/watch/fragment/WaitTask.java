package com.raldarel.watch.fragment;

import android.os.AsyncTask;

import com.raldarel.watch.entitydb.Watch;

import java.util.List;

/**
 * Sends to every watch in turn on a background thread.
 */
class WaitTask extends AsyncTask {
    final PositionFragment fragment;

    WaitTask(PositionFragment positionfragment) {
        super();
        fragment = positionfragment;
    }

    protected String sendToWatches(List<Watch>... params) {
        List<Watch> watches = (params[0]);
        for (int i = 0; i < watches.size(); i++) {
            fragment.socketUtils.sendToWatch(watches.get(i));
            try {
                // A one-second pause between sends, so n watches take about n seconds.
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedexception) {
            }
        }
        return "";
    }

    protected void onTaskFinished(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendToWatches((List[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onTaskFinished((String) result);
    }
}
