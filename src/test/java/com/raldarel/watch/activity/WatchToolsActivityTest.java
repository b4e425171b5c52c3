package com.raldarel.watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldarel.watch.AppTestBase;
import com.raldarel.watch.BaseApplication;
import com.raldarel.watch.R;
import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.utils.LastLoginUtils;
import com.raldarel.watch.utils.WatchUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WatchToolsActivityTest extends AppTestBase {

    private ActivityController<WatchToolsActivity> open(Watch watch) {
        Intent intent = new Intent(BaseApplication.getContext(), WatchToolsActivity.class);
        intent.putExtra("WatchEntity_key", watch);
        intent.putExtra("key_watch_position", 1);
        return Robolectric.buildActivity(WatchToolsActivity.class, intent).setup();
    }

    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openShowsRowsAndAddsTheWatchToContactsOnce() {
        Watch watch = WatchUtils.getLocalWatches().get(0);
        WatchToolsActivity activity = open(watch).get();
        assertEquals("手表工具", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        View find = activity.findViewById(R.id.item_find_watch);
        assertEquals("找手表", ((TextView) find.findViewById(R.id.item_title)).getText().toString());
        assertEquals(R.mipmap.ic_search_position, imageOf(find.findViewById(R.id.item_icon)));
        assertEquals(R.drawable.ic_battery_full, imageOf(activity.findViewById(R.id.item_electric).findViewById(R.id.fun_status_icon)));
        assertEquals(R.mipmap.ic_count_step_off, imageOf(activity.pedometerIcon));
        assertEquals("宝贝w1", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(R.mipmap.ic_boy, imageOf(activity.findViewById(R.id.image_sex)));
        assertTrue(new LastLoginUtils(activity).containsWatch("w1"));
        int inserts = shadowOf(activity.getContentResolver()).getInsertStatements().size();
        assertEquals(3, inserts);
        open(watch);
        assertEquals(inserts, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }
}
