/*
 * Robolectric tests that drive the daily feed of SlidingActivity's MainFragment and several
 * sibling list screens reached from its side menu. Each test builds the activity through start,
 * then reads rows from the fragment's PullToRefreshListView, clicks them, and fires its refresh
 * listener. Started screens are checked by popping the shadow activity's queue of started intents,
 * with next asserting the target class. Pulls skip touch handling and call the registered
 * OnRefreshListener2 directly through reflection. Failed requests come from pointing the mian.api
 * system property at a dead address, and a finally block puts the harness URL back.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.adapter.CollectionAdapter;
import com.privalio.mian.adapter.MyPrisedAdapter;
import com.privalio.mian.adapter.MySubscribeAdapter;
import com.privalio.mian.entity.GetList;
import com.privalio.mian.entity.GetListNew;
import com.privalio.mian.entity.GetListOrder;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.fragment.AppCommendFragment;
import com.privalio.mian.ui.fragment.MainFragment;
import com.privalio.mian.ui.fragment.MyDynamicFragment;
import com.privalio.mian.ui.fragment.MySubscribeFragment;
import com.privalio.mian.utils.PreferenceUtil;
import com.privalio.mian.widget.AutoScrollViewPager;
import com.privalio.mian.widget.MySwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The daily feed (MainFragment) inside SlidingActivity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * Calls Harness.server before the activity is built, then runs the full lifecycle through
     * setup and settles. The feed tests assert its loaded rows right after this returns.
     * offlineFeedShowsFailureAndRetryLoadsIt calls it twice to get a second, independent activity.
     */
    static ActivityController<SlidingActivity> start() throws Exception {
        Harness.server();
        ActivityController<SlidingActivity> c = Robolectric.buildActivity(SlidingActivity.class).setup();
        Harness.settle();
        return c;
    }

    /**
     * Passes the user from getUserLogin to App.getInstance().login. Callers add a System.nanoTime
     * suffix to the openid so each call asks for a different account.
     */
    static User login(String openid) throws Exception {
        User user = new RestService().getUserLogin(openid, "1", "token", null, null, null).getResult();
        App.getInstance().login(user);
        return user;
    }

    /** The list's own adapter, without the pull-to-refresh and banner headers. */
    static ListAdapter items(PullToRefreshListView lv) {
        // The cast works only because the list has header views, which makes ListView wrap the
        // fragment's adapter in a HeaderViewListAdapter. Counts and positions read from the result
        // leave those headers out.
        return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Calls the listener the fragment registered, as a pull from the top (down) or the end does. */
    static void pull(PullToRefreshListView lv, boolean down) throws Exception {
        // The listener field is private in PullToRefreshBase, so it is read by reflection. If the
        // fragment registered no two-way listener, the field is null and the call below throws.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(lv);
        if (down) {
            l.onPullDownToRefresh(lv);
        } else {
            l.onPullUpToRefresh(lv);
        }
        Harness.settle();
    }

    /** A pull from the top as the user makes it: the spinner starts, then the listener runs. Says if it still spins. */
    static boolean spinsAfterPull(PullToRefreshListView lv) throws Exception {
        // The refreshing state starts first; false only means the header is not scrolled into
        // view. So isRefreshing afterwards is true only if the fragment's handler left the spinner
        // running instead of ending it.
        lv.setRefreshing(false);
        pull(lv, true);
        return lv.isRefreshing();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every delayed message that falls
        // due. This is how the tests make timed banner and pager moves happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String next(SlidingActivity a, Class<?> screen) {
        // Pops the next started intent and fails unless it targets screen. It returns the intent's
        // title extra, which is null when the intent carries none.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i.getStringExtra("title");
    }

    private static String tip(SlidingActivity a) {
        // Lets 150 ms of looper time pass before reading the tip, so anything the fragment posts
        // within that time has run. The tip must be visible at that moment.
        idle(150);
        TextView tip = (TextView) a.mainFragment.getView().findViewById(R.id.tv_loadNum);
        assertEquals(View.VISIBLE, tip.getVisibility());
        return tip.getText().toString();
    }

    /**
     * mPagination is private, so it is read by reflection, followed by its public page field.
     * failedLoadMoreKeepsPageAndRows expects 2 here after the first load.
     */
    private static int page(MainFragment f) throws Exception {
        Field p = MainFragment.class.getDeclaredField("mPagination");
        p.setAccessible(true);
        Object pagination = p.get(f);
        return pagination.getClass().getField("page").getInt(pagination);
    }

    @Test
    public void bannerAndRowsOpenTheirScreens() throws Exception {
        SlidingActivity a = start().get();
        ListView list = a.mainFragment.listView.getRefreshableView();
        // The feed has 15 rows and 2 header views, so position 1 of the full adapter is the banner
        // header.
        assertEquals(15, items(a.mainFragment.listView).getCount());
        assertEquals(2, list.getHeaderViewsCount());
        View head = list.getAdapter().getView(1, null, list);
        AutoScrollViewPager banner = (AutoScrollViewPager) head.findViewById(R.id.banner);
        // A count of Integer.MAX_VALUE makes the pager loop: the three ads, shown as three dots,
        // repeat over an almost endless range of pages.
        assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
        int first = banner.getCurrentItem();
        // 5000 ms of looper time must move the banner on by exactly one page.
        idle(5000);
        assertEquals(first + 1, banner.getCurrentItem());
        assertEquals(3, ((ViewGroup) head.findViewById(R.id.dots_layout)).getChildCount());
        Set<String> ads = new HashSet<String>();
        // Clicks every page view the pager currently holds. A set makes the order of the attached
        // pages irrelevant, but the attached children must cover all three ad titles.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            ads.add(next(a, AdActivity.class));
        }
        assertEquals(new HashSet<String>(Arrays.asList("春日摄影大赛", "美食节", "旅行季")), ads);

        // A null convertView inflates a fresh view for row 0. Tapping the row opens the post
        // screen with id 114, and tapping its name or avatar opens CollectionActivity titled with
        // the post's collection.
        View post = items(a.mainFragment.listView).getView(0, null, list);
        post.performClick();
        assertEquals("114", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
        post.findViewById(R.id.tv_name).performClick();
        assertEquals("猫咪日常", next(a, CollectionActivity.class));
        post.findViewById(R.id.tv_avatar).performClick();
        assertEquals("猫咪日常", next(a, CollectionActivity.class));
        post.findViewById(R.id.layout_share).performClick();
        next(a, ShareActivity.class);
        // Row 2 is an ad, and tapping it opens AdActivity instead of a post.
        items(a.mainFragment.listView).getView(2, null, list).performClick();
        assertEquals("修图小助手", next(a, AdActivity.class));
        // The ad bound into the recycled post row: its avatar and name no longer open the post's collection.
        items(a.mainFragment.listView).getView(2, post, list);
        // assertNull reads the head of the started-activity queue, so neither tap may start any
        // screen.
        post.findViewById(R.id.tv_avatar).performClick();
        post.findViewById(R.id.tv_name).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pullDownCountsNewPostsAndPullUpEndsWithNoMoreTip() throws Exception {
        SlidingActivity a = start().get();
        PullToRefreshListView lv = a.mainFragment.listView;
        // As if post 114 had arrived since the newest one seen (113).
        PreferenceUtil.putInt(a, "mian", "lastestId", 113);
        // With lastestId at 113 and 114 the newest post, the tip reports exactly one new post.
        pull(lv, true);
        assertEquals("更新了1条", tip(a));
        ListAdapter rows = items(lv);
        assertEquals(15, rows.getCount());
        // Every row is checked, so a separator flag left on an earlier row fails too; only index
        // 14, the last of 15, may be flagged.
        for (int i = 0; i < rows.getCount(); i++) {
            assertEquals(i == 14, ((GetListNew) rows.getItem(i)).isSeparateItem);
        }
        // A second pull with nothing newer shows the no-more tip. A pull-up at the end shows the
        // same tip and adds no rows, so the count stays at 15.
        pull(lv, true);
        assertEquals("没有更多了", tip(a));
        pull(lv, false);
        assertEquals("没有更多了", tip(a));
        assertEquals(15, items(lv).getCount());
    }

    @Test
    public void failedLoadMoreKeepsPageAndRows() throws Exception {
        SlidingActivity a = start().get();
        // The first load leaves the page at 2.
        assertEquals(2, page(a.mainFragment));
        // Nothing listens on port 1 of the loopback address, so the load-more request fails. The
        // finally block restores the harness URL so later tests reach the server again.
        System.setProperty("mian.api", "http://127.0.0.1:1/");
        try {
            pull(a.mainFragment.listView, false);
        } finally {
            System.setProperty("mian.api", Harness.server().url());
        }
        // A failed load-more must not advance the page, drop rows, or leave the spinner running.
        assertEquals(2, page(a.mainFragment));
        assertEquals(15, items(a.mainFragment.listView).getCount());
        assertFalse(a.mainFragment.listView.isRefreshing());
    }

    @Test
    public void pullsThatStopEarlyOrFailEndTheSpinnerAndKeepTheRows() throws Exception {
        SlidingActivity a = start().get();
        login("dyn-" + System.nanoTime());
        // The casts show which fragment each menu index gives: 5 is MyDynamicFragment, 1 is
        // MySubscribeFragment and 6 is AppCommendFragment.
        PullToRefreshListView feed = ((MyDynamicFragment) SubscriptionTest.menu(a, 5)).listView;
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored, then clears it. With no connection, the
        // fragment has to end the spinner by itself.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(spinsAfterPull(feed));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once logged out, the pull also ends early, and the fragment starts LoginActivity, which
        // the next line checks.
        App.getInstance().logout();
        assertFalse(spinsAfterPull(feed));
        next(a, LoginActivity.class);

        PullToRefreshListView subs = ((MySubscribeFragment) SubscriptionTest.menu(a, 1)).listView;
        System.setProperty("mian.api", "http://127.0.0.1:1/");
        try {
            assertFalse(spinsAfterPull(subs));
        } finally {
            System.setProperty("mian.api", Harness.server().url());
        }
        PullToRefreshListView apps = ((AppCommendFragment) SubscriptionTest.menu(a, 6)).listView;
        // Three recommended apps load first, and a failed refresh must leave all three in place.
        assertEquals(3, items(apps).getCount());
        System.setProperty("mian.api", "http://127.0.0.1:1/");
        try {
            assertFalse(spinsAfterPull(apps));
        } finally {
            System.setProperty("mian.api", Harness.server().url());
        }
        assertEquals(3, items(apps).getCount());
    }

    @Test
    public void likeNeedsLoginThenFollowsTheServer() throws Exception {
        SlidingActivity a = start().get();
        ListView list = a.mainFragment.listView.getRefreshableView();
        // Tapping like on the first feed row while logged out opens LoginActivity.
        items(a.mainFragment.listView).getView(0, null, list).findViewById(R.id.layout_zan).performClick();
        next(a, LoginActivity.class);
        // Logged out, no list's like flag changes: the next tap still sends a like.
        GetList c = new GetList();
        GetListNew p = new GetListNew();
        GetListOrder o = new GetListOrder();
        // Each adapter gets a one-item list over a fresh entity and the main feed layout, so its
        // like button can be tapped without opening any screen.
        for (BaseAdapter ad : new BaseAdapter[] {new CollectionAdapter(a, Arrays.asList(c), R.layout.item_fragment_main),
                new MyPrisedAdapter(a, Arrays.asList(p), R.layout.item_fragment_main),
                new MySubscribeAdapter(a, Arrays.asList(o), R.layout.item_fragment_main)}) {
            ad.getView(0, null, list).findViewById(R.id.layout_zan).performClick();
            next(a, LoginActivity.class);
        }
        // The sum covers the feed's first item and the three entities, and all of them are
        // expected to still be 0.
        assertEquals(0, ((GetListNew) items(a.mainFragment.listView).getItem(0)).isdig + c.isdig + p.isdig + o.isdig);

        login("like-" + System.nanoTime());
        View row = items(a.mainFragment.listView).getView(1, null, list);
        TextView count = (TextView) row.findViewById(R.id.tv_zanNum);
        // The starting count is read from the view, so the test holds for whatever count the
        // server gives row 1.
        int before = Integer.parseInt(count.getText().toString());
        row.findViewById(R.id.layout_zan).performClick();
        // Right after the tap the count is unchanged. Only after settling does it show before + 1
        // and the pressed icon, so the view follows the server's reply rather than the tap.
        assertEquals(before + "", count.getText().toString());
        Harness.settle();
        assertEquals((before + 1) + "", count.getText().toString());
        assertEquals(R.drawable.ico_like_pressed, shadowOf(count.getCompoundDrawables()[0]).getCreatedFromResId());
        // A second tap on the same row undoes the like: the count goes back to before and the
        // normal icon returns.
        row.findViewById(R.id.layout_zan).performClick();
        Harness.settle();
        assertEquals(before + "", count.getText().toString());
        assertEquals(R.drawable.ico_like_normal, shadowOf(count.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /** A drag that a scrolling parent takes over ends in a cancel: the looping pager snaps back and plays on. */
    @Test
    public void cancelledDragSnapsBackAndAutoPlayGoesOn() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the view directly with three placeholder images and a listener that does nothing,
        // then attaches it as the activity's content.
        MySwitchView pager = new MySwitchView(act, null);
        for (int i = 0; i < 3; i++) {
            pager.addImagesView(act, R.drawable.ico_loading, null);
        }
        pager.setOnImageSwitchListener(new MySwitchView.OnImageSwitchListener() {
            public void onImageSwitch(int index) {
            }
        });
        act.setContentView(pager);
        pager.startAutoNext();
        idle(1000);
        // After 1000 ms, auto-play has moved from index 0 to index 1.
        assertEquals(1, pager.getCurrentIndex());
        // DOWN at x 200, then MOVEs to 180 and 160, drag 40 px to the left. The CANCEL at 160 ends
        // the gesture without a release.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 180}, {MotionEvent.ACTION_MOVE, 160},
                {MotionEvent.ACTION_CANCEL, 160}}) {
            // The arguments are downTime, eventTime, action, x, y and metaState: x comes from each
            // pair and y stays at 10.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
        }
        // The 40 px drag stays as a scrollX of 40 until the snap-back runs.
        assertEquals(40, pager.getScrollX());
        idle(1000);
        pager.computeScroll(); // as a drawn frame does
        // The scroll returns to 0 instead of moving on to another page.
        assertEquals(0, pager.getScrollX());
        idle(5000);
        // Auto-play still runs after the cancel: 5000 ms later the index is 2.
        assertEquals(2, pager.getCurrentIndex());
    }

    @Test
    public void offlineFeedShowsFailureAndRetryLoadsIt() throws Exception {
        // The network is cleared on the application's ConnectivityManager before start, so the
        // very first feed load runs offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SlidingActivity a = start().get();
        start(); // a second feed fails too; a's retry still reloads a's feed
        View retry = a.mainFragment.getView().findViewById(R.id.bn_refresh);
        // The retry button's parent is the failure panel, which is visible while offline with zero
        // rows.
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        assertEquals(0, items(a.mainFragment.listView).getCount());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, tapping retry reloads a's feed: the panel is gone and all 15 rows
        // are there.
        retry.performClick();
        Harness.settle();
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
        assertEquals(15, items(a.mainFragment.listView).getCount());
    }
}
