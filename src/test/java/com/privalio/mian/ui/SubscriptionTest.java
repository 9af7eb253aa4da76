/*
 * Checks collection subscriptions in AddSubscibeActivity, CollectionActivity, BookingGuideActivity
 * and the two subscription lists of SlidingActivity's menu. A guest's subscriptions live in the
 * comma-separated "cids" preference and a logged-in user's on the server through RestService. Each
 * test checks both the screen and that store. setUp readies Harness.server, runs AsyncTasks on the
 * calling thread and empties the "mian" preferences before every test. The helpers read, count and
 * tap rows, and return the next started Intent.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.entity.BookingGuideModel;
import com.privalio.mian.entity.GetListOrder;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.fragment.MySubscribeFragment;
import com.privalio.mian.ui.fragment.SubscibeManageFragment;
import com.privalio.mian.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collections and subscriptions, as a guest ("cids" preference) and as a logged-in user (server). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Before
    public void setUp() throws Exception {
        Harness.server();
        // Tasks run inline: Harness.settle can miss a task whose pool thread has not started yet.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                // The background part of each task runs before execute returns, on the thread that
                // started it.
                r.run();
            }
        });
        // Empties every key of the "mian" file, cids and the AddSubscibeActivity.TAG time
        // included. commit writes before returning, so the next activity reads the empty store.
        RuntimeEnvironment.getApplication().getSharedPreferences("mian", 0).edit().clear().commit();
    }

    // ---- helpers ----

    static void cids(String v) {
        // The guest list is ids joined by commas, such as "1,2".
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "mian", "cids", v);
    }

    static String cids() {
        return PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "mian", "cids");
    }

    /** Logs in a new platform account: a fresh server user without subscriptions. */
    static String login() throws Exception {
        User u = new RestService().getUserLogin("sub" + System.nanoTime(), "1", "t", "订阅者", null, "0").getResult();
        // App.getInstance().login makes the screens opened afterwards act as this user.
        App.getInstance().login(u);
        return u.getUid();
    }

    /** The server's row for collection id as user uid (null: guest) sees it. */
    static BookingGuideModel server(String uid, String id) throws Exception {
        // Only page 1 is searched, and an id not on it fails the test with the id as message.
        for (BookingGuideModel m : new RestService().getListCollect(uid, 1).getResult()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new AssertionError(id);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
        // setup() runs the lifecycle to resumed, then settle waits for the first load so rows
        // exist when they are read.
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        Harness.settle();
        return a;
    }

    static Intent collection(String cid, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)
                .putExtra("cid", cid).putExtra("title", title);
    }

    static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
    }

    static int rows(ListView lv) {
        // Counts data rows only, subtracting the header and footer rows of the pull-to-refresh
        // list.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The shown view of data row i (the pull-to-refresh list has a header row). */
    static View row(ListView lv, int i) {
        // getChildAt indexes visible children. The data index is shifted by the header count and
        // back by the first visible position: with one header and nothing scrolled, data row 2 is
        // child 3.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int icon(View row) {
        // Gives the drawable resource the icon was made from, compared with selector_btn_add or
        // selector_btn_cancel.
        return shadowOf(((ImageView) row.findViewById(R.id.img_cancel)).getDrawable()).getCreatedFromResId();
    }

    static void click(View v) {
        v.performClick();
        Harness.settle();
    }

    static void clickRow(ListView lv, int i) {
        // Position counts the header and id is the data index.
        lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), i);
        Harness.settle();
    }

    static Intent started() {
        // Takes the next Intent from the application's queue of started activities, so each call
        // returns a different one, or null when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static List<String> texts(View v) {
        List<String> l = new ArrayList<String>();
        Harness.texts(v, l);
        return l;
    }

    /** Opens menu entry pos of the main screen and returns the fragment it shows. */
    static Fragment menu(SlidingActivity a, int pos) {
        ((ListView) a.menuFragment.getView().findViewById(R.id.behind_listview)).performItemClick(null, pos, pos);
        // settle lets the chosen fragment load before it is looked up in basecontent.
        Harness.settle();
        return a.getSupportFragmentManager().findFragmentById(R.id.basecontent);
    }

    static List<String> entries(String s) {
        // split drops trailing empty strings but keeps leading and inner ones: ",3,,1" gives "",
        // "3", "", "1", and removeAll then strips every "".
        List<String> l = new ArrayList<String>(Arrays.asList(s.split(",")));
        l.removeAll(Arrays.asList(""));
        return l;
    }

    // ---- AddSubscibeActivity ----

    @Test
    public void guestListMarksStoredCidsPullsAndOpensCollection() throws Exception {
        // The guest holds 3, so row 2 (collection 3) shows the cancel icon and one more subscriber
        // than the server's count n. Row 1 shows the add icon.
        cids("3");
        int n = Integer.parseInt(server(null, "3").order);
        AddSubscibeActivity a = start(AddSubscibeActivity.class, null).get();
        ListView lv = list(a.getWindow().getDecorView());
        assertEquals(4, rows(lv));
        assertEquals("旅行风景", text(row(lv, 2), R.id.tv_title));
        assertEquals((n + 1) + "人订阅", text(row(lv, 2), R.id.tv_desc));
        assertEquals(R.drawable.selector_btn_cancel, icon(row(lv, 2)));
        assertEquals(R.drawable.selector_btn_add, icon(row(lv, 1)));

        // Neither pull changes the four rows; afterwards a positive time is stored under
        // AddSubscibeActivity.TAG.
        a.onPullUpToRefresh(null);
        Harness.settle();
        assertEquals(4, rows(lv));
        a.onPullDownToRefresh(null);
        Harness.settle();
        assertEquals(4, rows(lv));
        assertEquals((n + 1) + "人订阅", text(row(lv, 2), R.id.tv_desc));
        assertTrue(PreferenceUtil.getLong(a, "mian", AddSubscibeActivity.TAG) > 0);

        // Opening a held collection passes its cid, title and isOrder 1.
        clickRow(lv, 2);
        Intent i = started();
        assertEquals(CollectionActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("cid"));
        assertEquals("旅行风景", i.getStringExtra("title"));
        assertEquals(1, i.getIntExtra("isOrder", 0));
    }

    @Test
    public void guestIconEditsCids() throws Exception {
        // The guest holds 1. Tapping row 1 (collection 2) gives "1,2", the cancel icon and n + 1;
        // a second tap gives "1", the add icon and n again.
        cids("1");
        int n = Integer.parseInt(server(null, "2").order);
        ListView lv = list(start(AddSubscibeActivity.class, null).get().getWindow().getDecorView());
        click(row(lv, 1).findViewById(R.id.img_cancel));
        assertEquals("1,2", cids());
        assertEquals(R.drawable.selector_btn_cancel, icon(row(lv, 1)));
        assertEquals((n + 1) + "人订阅", text(row(lv, 1), R.id.tv_desc));
        click(row(lv, 1).findViewById(R.id.img_cancel));
        assertEquals("1", cids());
        assertEquals(R.drawable.selector_btn_add, icon(row(lv, 1)));
        assertEquals(n + "人订阅", text(row(lv, 1), R.id.tv_desc));
    }

    @Test
    public void userIconSubscribesOnServer() throws Exception {
        String uid = login();
        ListView lv = list(start(AddSubscibeActivity.class, null).get().getWindow().getDecorView());
        // n is read after the screen loaded and as this user sees it, so the tap should raise it
        // by exactly one.
        int n = Integer.parseInt(server(uid, "4").order);
        assertEquals(R.drawable.selector_btn_add, icon(row(lv, 3)));
        click(row(lv, 3).findViewById(R.id.img_cancel));
        assertEquals(1, server(uid, "4").isorder);
        assertEquals(n + 1 + "", server(uid, "4").order);
        assertEquals(R.drawable.selector_btn_cancel, icon(row(lv, 3)));
        // A logged-in tap changes isorder and the count on the server and leaves cids empty.
        assertEquals("", cids());
        click(row(lv, 3).findViewById(R.id.img_cancel));
        assertEquals(0, server(uid, "4").isorder);
        assertEquals(R.drawable.selector_btn_add, icon(row(lv, 3)));

        // Row 0, not subscribed, opens collection 1 without an isOrder extra.
        clickRow(lv, 0);
        Intent i = started();
        assertEquals("1", i.getStringExtra("cid"));
        assertFalse(i.hasExtra("isOrder"));
    }

    // ---- CollectionActivity ----

    @Test
    public void guestCollectionPagesAndSubscribesWithEvents() throws Exception {
        cids("");
        // This list stays open so its row 3 icon can show the change made on the collection
        // screen.
        ListView subs = list(start(AddSubscibeActivity.class, null).get().getWindow().getDecorView());
        String n = server(null, "4").order;
        CollectionActivity a = start(CollectionActivity.class, collection("4", "手工制作")).get();
        assertEquals("手工制作", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_unSubscribe).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_subscribed).getVisibility());
        // Collection 4 has three posts, and tv_orderNum shows the server's count unchanged for a
        // guest who does not hold it.
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.tv_count));
        assertEquals(n, text(a.getWindow().getDecorView(), R.id.tv_orderNum));
        ListView lv = list(a.getWindow().getDecorView());
        assertEquals(3, rows(lv));
        a.onPullUpToRefresh(null);
        Harness.settle();
        assertEquals(3, rows(lv));
        a.onPullDownToRefresh(null);
        assertEquals(lv.getCount(), lv.getAdapter().getCount()); // the rows stay while the request runs
        Harness.settle();
        assertEquals(3, rows(lv));

        // Subscribing writes "4" and the open list's row 3 turns to the cancel icon without the
        // test refreshing it; unsubscribing reverses both.
        click(a.findViewById(R.id.btn_subscribe));
        assertEquals("4", cids());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_subscribed).getVisibility());
        assertEquals(R.drawable.selector_btn_cancel, icon(row(subs, 3)));
        click(a.findViewById(R.id.tv_unSubscribe));
        assertEquals("", cids());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_unSubscribe).getVisibility());
        assertEquals(R.drawable.selector_btn_add, icon(row(subs, 3)));

        // A collection with no posts yet shows its header without a cover.
        Map<Integer, Object> colls = Harness.data(null, "colls");
        // The entry class is loaded by name and filled from JSON holding only id and name.
        colls.put(9, new Gson().fromJson("{\"id\": 9, \"name\": \"空合集\"}", Class.forName("stubserver.StubServer$Coll")));
        try {
            CollectionActivity empty = start(CollectionActivity.class, collection("9", "空合集")).get();
            assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_unSubscribe).getVisibility());
            click(empty.findViewById(R.id.btn_subscribe));
            assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_subscribed).getVisibility());
        } finally {
            colls.remove(9);
            cids("");
        }
    }

    @Test
    public void userCollectionSubscribesOnServer() throws Exception {
        String uid = login();
        // saveCollect subscribes the user to 2 before the screen opens, so it starts in the
        // subscribed layout.
        new RestService().saveCollect(uid, "2");
        String n = server(uid, "2").order;
        CollectionActivity a = start(CollectionActivity.class, collection("2", "美食探店")).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_subscribed).getVisibility());
        // In the subscribed layout the server's count shows in tv_orderNumTwo.
        assertEquals(n, text(a.getWindow().getDecorView(), R.id.tv_orderNumTwo));
        click(a.findViewById(R.id.tv_unSubscribe));
        assertEquals(0, server(uid, "2").isorder);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_unSubscribe).getVisibility());
        click(a.findViewById(R.id.btn_subscribe));
        assertEquals(1, server(uid, "2").isorder);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_subscribed).getVisibility());
        // Both server-side changes leave cids empty.
        assertEquals("", cids());
    }

    // ---- BookingGuideActivity ----

    @Test
    public void bookingGuideStoresChosenIdsAndOpensMain() {
        BookingGuideActivity a = start(BookingGuideActivity.class, null).get();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
        assertEquals(4, grid.getCount());
        assertTrue(texts(grid).containsAll(Arrays.asList("猫咪日常", "美食探店", "旅行风景", "手工制作")));
        // Taps icons 0, 2, 2 and 3: the second tap on 2 undoes the first, so items 0 and 3 are
        // chosen and stored as "1,4".
        for (int i : new int[] {0, 2, 2, 3}) {
            grid.getChildAt(i).findViewById(R.id.img_icon).performClick();
        }
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_arraw).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.img_arraw).getVisibility());
        click(a.findViewById(R.id.btn_submit));
        assertEquals("1,4", cids());
        assertEquals(SlidingActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---- SubscibeManageFragment, MySubscribeFragment ----

    @Test
    public void guestManageListsRemovesAndOpens() {
        cids("1,2");
        // Menu entry 4 is the manage list.
        Fragment f = menu(start(SlidingActivity.class, null).get(), 4);
        assertTrue(f instanceof SubscibeManageFragment);
        ListView lv = list(f.getView());
        assertEquals(2, rows(lv));
        // Each row reads the collection name, then its update count.
        assertEquals(Arrays.asList("猫咪日常", "2条更新"), texts(row(lv, 0)));
        assertEquals(Arrays.asList("美食探店", "1条更新"), texts(row(lv, 1)));
        // Removing collection 1 leaves "2" and one row; tapping that row opens collection 2 as
        // held, with isOrder 1.
        click(row(lv, 0).findViewById(R.id.img_cancel));
        assertEquals("2", cids());
        assertEquals(1, rows(lv));
        click(row(lv, 0));
        Intent i = started();
        assertEquals("2", i.getStringExtra("cid"));
        assertEquals(1, i.getIntExtra("isOrder", 0));
    }

    @Test
    public void userManageRemovesOnServerThenShowsEmptyView() throws Exception {
        String uid = login();
        new RestService().saveCollect(uid, "4");
        ActivityController<SlidingActivity> c = start(SlidingActivity.class, null);
        SlidingActivity a = c.get();
        // The fragment is added directly under the tag "manage" rather than through the menu.
        a.addFragment(a.getSupportFragmentManager(), SubscibeManageFragment.class, "manage", null);
        Harness.settle();
        View root = a.getSupportFragmentManager().findFragmentByTag("manage").getView();
        ListView lv = list(root);
        assertEquals(Arrays.asList("手工制作", "1条更新"), texts(row(lv, 0)));
        click(row(lv, 0).findViewById(R.id.img_cancel));
        // After the removal the server's getMyCollect answers with code "1" and the list has no
        // rows.
        assertEquals("1", new RestService().getMyCollect(uid, null).getCode());
        assertEquals(0, rows(lv));

        // After pause and resume the fragment shows the empty text, and its btn_subscribe opens
        // AddSubscibeActivity.
        c.pause().resume();
        Harness.settle();
        assertTrue(texts(root).contains("还没有订阅任何合集"));
        click(root.findViewById(R.id.btn_subscribe));
        assertEquals(AddSubscibeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void mySubscribeListsPostsOfTheSubscriptions() throws Exception {
        cids("2");
        SlidingActivity a = start(SlidingActivity.class, null).get();
        // A guest holding 2 sees that collection's three posts. After login with a server
        // subscription to 4, entry 1 shows only the posts of 4, although cids still holds "2".
        assertEquals(Arrays.asList("街角拉面", "芒果冰", "早餐煎饼"), titles(menu(a, 1)));
        String uid = login();
        new RestService().saveCollect(uid, "4");
        assertEquals(Arrays.asList("毛线小熊", "木头书签", "陶土杯子"), titles(menu(a, 1)));
    }

    static List<String> titles(Fragment f) {
        assertTrue(f instanceof MySubscribeFragment);
        ListView lv = list(f.getView());
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < rows(lv); i++) {
            // Items are read from the adapter by position past the header, so rows off screen are
            // counted too.
            l.add(((GetListOrder) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).title);
        }
        return l;
    }

    // ---- the "cids" rules ----

    @Test
    public void guestRemovalDropsEveryCopyAndEmptyEntries() {
        // Removing 3 from a list with a leading empty entry, two copies of 3 and an empty middle
        // entry leaves exactly "1".
        cids(",3,,3,1");
        CollectionActivity a = start(CollectionActivity.class, collection("3", "旅行风景").putExtra("isOrder", 1)).get();
        click(a.findViewById(R.id.tv_unSubscribe));
        assertEquals("1", cids());

        cids("3,,1,3,");
        // Row 2 is collection 3, held twice with empty entries around it.
        ListView lv = list(start(AddSubscibeActivity.class, null).get().getWindow().getDecorView());
        click(row(lv, 2).findViewById(R.id.img_cancel));
        assertEquals("1", cids());

        cids("3,1,,1");
        lv = list(menu(start(SlidingActivity.class, null).get(), 4).getView());
        click(row(lv, 1).findViewById(R.id.img_cancel));
        // Only the non-empty entries are compared, through entries, so the check is that 3 alone
        // remains.
        assertEquals(Arrays.asList("3"), entries(cids()));
    }

    @Test
    public void emptyStoreSubscribesNothingAndRemovesNothing() {
        ListView subs = list(start(AddSubscibeActivity.class, null).get().getWindow().getDecorView());
        for (int i = 0; i < 4; i++) {
            // With nothing stored every row shows the add icon.
            assertEquals(R.drawable.selector_btn_add, icon(row(subs, i)));
        }
        // isOrder 1 in the intent shows the subscribed layout even with cids empty. Unsubscribing
        // then leaves cids empty and the layout as it was.
        CollectionActivity a = start(CollectionActivity.class, collection("1", "猫咪日常").putExtra("isOrder", 1)).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_subscribed).getVisibility());
        click(a.findViewById(R.id.tv_unSubscribe));
        assertEquals("", cids());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_subscribed).getVisibility());

        View root = menu(start(SlidingActivity.class, null).get(), 4).getView();
        // With no subscriptions the manage list hides its ListView and shows the empty text and
        // the add button.
        assertEquals(View.GONE, root.findViewById(R.id.listView).getVisibility());
        assertTrue(texts(root).containsAll(Arrays.asList("还没有订阅任何合集", "添加订阅")));
    }
}
