/*
 * Runs the home screen against the BackendStub server and prints what a person would see. It waits
 * for the address lookup to finish and prints the map screen's texts, then clicks the tools
 * button. Because Robolectric only records started activities, the test builds WatchToolsActivity
 * itself from the captured intent before printing each row's title.
 */
package com.raldarel.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldarel.watch.activity.HomeActivity;
import com.raldarel.watch.activity.WatchToolsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (mvn test -Dtest=StartApp): HomeActivity under Robolectric with a stored login,
 * against the stand-ins; prints what the map screen shows, then opens the tools of the first
 * watch and prints its rows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView address = home.findViewById(R.id.street_bottom_address);
        // The address line shows the searching text until the lookup answers; waiting for any
        // other text avoids printing it.
        waitFor(() -> !address.getText().toString().equals("正在搜索地址..."));
        System.out.println("== map screen ==");
        print(home, R.id.tv_title, R.id.watch_name, R.id.street_bottom_address, R.id.position_update_text);
        // Counts the child views in the position_gridview head strip.
        System.out.println("head strip entries: " + ((ViewGroup) home.findViewById(R.id.position_gridview)).getChildCount());
        click(home.findViewById(R.id.home_watch_tools));
        // getNextStartedActivity returns the intent the click started, which is replayed here with
        // all its extras.
        Activity tools = Robolectric.buildActivity(WatchToolsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        System.out.println("== watch tools ==");
        print(tools, R.id.top_title, R.id.name);
        for (int id : new int[]{R.id.item_electric, R.id.item_alarm_clock, R.id.item_find_watch, R.id.item_family_member,
                R.id.item_sos_setting, R.id.item_child_insurence, R.id.item_location_mode, R.id.item_not_disturd,
                R.id.item_pedometer, R.id.item_remote_close}) {
            print(tools.findViewById(id), R.id.item_title);
        }
    }

    private static void print(Object screen, int... ids) {
        for (int id : ids) {
            // Activities and row views are searched the same way. Every id must name a TextView,
            // or the cast fails.
            View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
            System.out.println(((TextView) view).getText());
        }
    }
}
