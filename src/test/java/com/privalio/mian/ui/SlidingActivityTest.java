/*
 * Tests the side menu of SlidingActivity: its rows and badges, the button, keys and drags that
 * open and close it, and the fragments its entries put in place of the feed. Startup, login,
 * idling and checks of the next started activity come from MainFragmentTest. Each test waits with
 * idle or Harness.settle after a click or lifecycle step before it reads the result.
 */
package com.privalio.mian.ui;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.entity.GetNotice;
import com.privalio.mian.ui.fragment.AppCommendFragment;
import com.privalio.mian.ui.fragment.MainFragment;
import com.privalio.mian.ui.fragment.MyCaoFragment;
import com.privalio.mian.ui.fragment.MyDynamicFragment;
import com.privalio.mian.ui.fragment.MyPraisedFragment;
import com.privalio.mian.ui.fragment.MySubscribeFragment;
import com.privalio.mian.ui.fragment.SubscibeManageFragment;
import com.privalio.mian.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.privalio.mian.ui.MainFragmentTest.idle;
import static com.privalio.mian.ui.MainFragmentTest.items;
import static com.privalio.mian.ui.MainFragmentTest.login;
import static com.privalio.mian.ui.MainFragmentTest.next;
import static com.privalio.mian.ui.MainFragmentTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The side menu (MenuFragment) of SlidingActivity and the lists its entries open. */
@RunWith(RobolectricTestRunner.class)
public class SlidingActivityTest {

    /** Titles and shown badges of the menu rows ("" for a hidden badge). */
    private static List<String> menuRows(SlidingActivity a) {
        // Each row is built fresh through the adapter's getView with no recycled view, so the
        // result follows the adapter's current data even before the list is laid out.
        ListView menu = (ListView) a.findViewById(R.id.behind_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            TextView hint = (TextView) row.findViewById(R.id.textview_behind_hint);
            rows.add(((TextView) row.findViewById(R.id.textview_behind_title)).getText() + ":"
                    + (hint.getVisibility() == View.VISIBLE ? hint.getText() : ""));
        }
        return rows;
    }

    private static void choose(SlidingActivity a, int entry) {
        ListView menu = (ListView) a.findViewById(R.id.behind_listview);
        // performItemClick needs a row view, so one is built for the entry, and position and id
        // are both the entry index; settle then lets the click's work finish.
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
        Harness.settle();
    }

    /** Where the feed's left edge is: the behind width while the menu is open, 0 when closed. */
    private static int contentLeft(SlidingActivity a) {
        int[] at = new int[2];
        a.findViewById(R.id.basecontent).getLocationOnScreen(at);
        // getLocationOnScreen fills x then y; only x shows how far the menu has pushed the
        // content.
        return at[0];
    }

    /** A sideways drag across the screen, as a finger does: down, past the touch slop, to the end, up. */
    private static void drag(SlidingActivity a, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp and y stays at 200; only x changes.
        a.menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        // The middle move is a quarter of the way. From 10 to 300 it lands at (30 + 300) / 4 =
        // 82.5, and from 300 to 10 at 227.5.
        a.menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (3 * from + to) / 4, 200, 0));
        a.menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 200, 0));
        a.menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 200, 0));
    }

    @Test
    public void menuShowsBadgesAndOpensScreens() throws Exception {
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<SlidingActivity> c = start();
        SlidingActivity a = c.get();
        // Seen up to post 110: the next getNotice (on resume) counts 111-114.
        PreferenceUtil.putInt(a, "mian", "did", 110);
        // settle lets the resume's request finish before the rows are read.
        c.pause().resume();
        Harness.settle();
        // Only the first row shows a count (4, for posts 111 to 114), and the last shows NEW.
        assertEquals(Arrays.asList("每日更新:4", "我的订阅:", "我赞过的:", "我的吐槽:", "订阅管理:", "我的动态:",
                "应用推荐:NEW"), menuRows(a));
        // As a guest the avatar opens LoginActivity. After login the same tap opens
        // MyAccountActivity, while the setting button opens SettingActivity either way.
        a.findViewById(R.id.img_avatar).performClick();
        next(a, LoginActivity.class);
        a.findViewById(R.id.btn_setting).performClick();
        next(a, SettingActivity.class);
        // nanoTime makes the account name new on every run.
        login("menu-" + System.nanoTime());
        a.findViewById(R.id.img_avatar).performClick();
        next(a, MyAccountActivity.class);
    }

    @Test
    public void badgeShowsCountUpTo99ThenN() throws Exception {
        SlidingActivity a = start().get();
        GetNotice notice = new GetNotice();
        // day 100 is past 99 and shows N, while order 99 is still shown as the number.
        notice.day = 100;
        notice.order = 99;
        // notice is private, so reflection sets a GetNotice straight into the menu fragment
        // without a server call; menuRows then reads it through getView.
        Field f = a.menuFragment.getClass().getDeclaredField("notice");
        f.setAccessible(true);
        f.set(a.menuFragment, notice);
        assertEquals(Arrays.asList("每日更新:N", "我的订阅:99", "我赞过的:", "我的吐槽:", "订阅管理:", "我的动态:",
                "应用推荐:"), menuRows(a));
    }

    @Test
    public void titleButtonMenuKeyAndDragOpenItKeysAndDragCloseIt() throws Exception {
        SlidingActivity a = start().get();
        // The menu starts closed, with the content at x 0.
        assertEquals(0, contentLeft(a));
        // The feed's left title button opens the menu; idle gives the slide time to finish before
        // state and position are read.
        a.mainFragment.getView().findViewById(R.id.btn_left).performClick();
        idle(100);
        assertTrue(a.menu.isMenuShowing());
        assertTrue(contentLeft(a) > 0);
        // A letter key closes the open menu, MENU reopens it and BACK closes it without finishing
        // the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        idle(100);
        assertFalse(a.menu.isMenuShowing());
        assertEquals(0, contentLeft(a));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(100);
        assertTrue(a.menu.isMenuShowing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertFalse(a.menu.isMenuShowing());
        assertFalse(a.isFinishing());
        // A drag from near the left edge to the right opens the menu; the reverse drag closes it.
        drag(a, 10, 300);
        assertTrue(a.menu.isMenuShowing());
        drag(a, 300, 10);
        assertFalse(a.menu.isMenuShowing());
    }

    @Test
    public void entriesOpenTheirListsInPlaceOfTheFeed() throws Exception {
        SlidingActivity a = start().get();
        // As a guest, entries 3 and 5 open LoginActivity and the feed stays in the content area.
        choose(a, 3);
        next(a, LoginActivity.class);
        choose(a, 5);
        next(a, LoginActivity.class);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.basecontent) instanceof MainFragment);

        login("wb1001");
        // Index entry - 1 holds the fragment class that entry 1 to 6 must show.
        List<Class<?>> lists = Arrays.<Class<?>>asList(MySubscribeFragment.class, MyPraisedFragment.class,
                MyCaoFragment.class, SubscibeManageFragment.class, MyDynamicFragment.class, AppCommendFragment.class);
        for (int entry = 1; entry <= 6; entry++) {
            // The menu is reopened before every entry because choosing one closes it.
            a.menu.showMenu(false);
            choose(a, entry);
            idle(100);
            assertFalse(a.menu.isMenuShowing());
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.basecontent);
            assertEquals(lists.get(entry - 1), f.getClass());
            PullToRefreshListView lv = (PullToRefreshListView) f.getView().findViewById(R.id.listView);
            // The class name is the failure message, so a failing entry names its own list.
            assertTrue(f.getClass().getSimpleName(), items(lv).getCount() > 0);
        }
        PullToRefreshListView apps = ((AppCommendFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.basecontent)).listView;
        // Position 1 is the first data row after the pull-to-refresh header; no view is passed.
        apps.getRefreshableView().performItemClick(null, 1, 0);
        assertEquals("修图小助手", next(a, AdActivity.class));
    }
}
