/*
 * Opens the app list screen against Harness's server. The first load must fill the list with three
 * apps and store 3 under the mian/aid preference. Pull-down and pull-up must each show exactly one
 * toast and leave the rows in place. Tapping a row must open AdActivity with that app's title and
 * URL. The pull helper resets toasts, calls the refresh callback directly, lets the request finish
 * through Harness.settle, and returns the toast's text.
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.entity.GetListApp;
import com.privalio.mian.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppCommendActivityTest {
    /**
     * These are the titles the server returns, in list order. Every pull must leave them
     * unchanged.
     */
    private static final List<String> APPS = Arrays.asList("修图小助手", "菜谱大全", "旅行地图");

    @Test
    public void listsAppsPullsWithTipsAndARowOpensAdActivity() throws Exception {
        Harness.server();
        AppCommendActivity activity = Robolectric.buildActivity(AppCommendActivity.class).setup().get();
        // settle lets the first request and its callbacks finish before the list is read.
        Harness.settle();
        PullToRefreshListView list = activity.findViewById(R.id.listView);
        assertEquals(APPS, titles(list.getRefreshableView()));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(3, PreferenceUtil.getInt(activity, "mian", "aid"));

        assertEquals("没有更多了", pull(activity, list, false));
        // Setting the stored latest id to 2 makes the next pull-down report one update instead of
        // none, while the titles stay the same.
        PreferenceUtil.putInt(activity, "mian", "lastestId_AppCommendActivity", 2);
        assertEquals("更新了1条", pull(activity, list, false));
        assertEquals(APPS, titles(list.getRefreshableView()));
        assertEquals("没有更多了", pull(activity, list, true));
        assertEquals(APPS, titles(list.getRefreshableView()));

        // Position 1 yields the first app's title and URL, so the app rows start one position into
        // the list.
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("修图小助手", intent.getStringExtra("title"));
        assertEquals(Harness.server().url() + "page/app-1", intent.getStringExtra("url"));
    }

    private static String pull(AppCommendActivity activity, PullToRefreshListView list, boolean up) {
        ShadowToast.reset();
        if (up) {
            activity.onPullUpToRefresh(list);
        } else {
            activity.onPullDownToRefresh(list);
        }
        assertEquals(APPS, titles(list.getRefreshableView())); // the rows stay while the request runs
        Harness.settle();
        // Exactly one toast appears per pull. Because reset runs at the start of pull, toasts from
        // earlier steps are not counted.
        assertEquals(1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only GetListApp items count, so any other adapter entries never appear among the
            // titles.
            if (adapter.getItem(i) instanceof GetListApp) {
                titles.add(((GetListApp) adapter.getItem(i)).title);
            }
        }
        return titles;
    }
}
