/*
 * Tests CaoImgActivity, the post screen, against Harness's server. It covers opening a post from
 * the home feed, pictures sized to screen width, floating comments, banner and bottom ads, moving
 * between posts by pulling, and writing comments with emoji. It also covers placing a comment
 * bubble by drag, the stored position, replies to a comment's author, a zero-width picture, and
 * repeated comment reloads. setUp starts the server, logs out and records the screen width sw,
 * from which most expected sizes are computed. open and show build the activity and settle, later
 * advances the main looper and settles, and pull and drag send synthetic touch sequences.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.adapter.CaoImgAdapter;
import com.privalio.mian.entity.CaoComment;
import com.privalio.mian.entity.GetListFeed;
import com.privalio.mian.entity.GetView;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.widget.CaoCollectionView;
import com.privalio.mian.widget.CaoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaoImgActivityTest {
    /**
     * Screen width in pixels. Picture heights, banner height and stored comment positions are all
     * proportional to it.
     */
    private int sw;

    @Before
    public void setUp() throws Exception {
        Harness.server();
        App.getInstance().logout();
        sw = App.getInstance().getSizeUtil().getScreenWidth();
    }

    @Test
    public void feedRowOpensThePostWithPicturesCommentsBannerAndAd() {
        SlidingActivity home = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        Harness.settle();
        // The feed rows are scanned for the one whose texts include the post title, and only that
        // row is clicked.
        ListView list = home.mainFragment.listView.getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            Harness.texts(list.getChildAt(i), texts);
            if (texts.contains("橘猫晒太阳")) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The clicked feed row carries post id 114, which the rest of this test relies on.
        assertEquals("114", intent.getStringExtra("id"));
        CaoImgActivity a = show(intent);

        assertEquals("橘猫晒太阳", text(a, R.id.txt_title));
        assertEquals("2", text(a, R.id.text_comment));
        ViewGroup imgs = a.findViewById(R.id.layout_imgs);
        assertEquals(2, imgs.getChildCount());
        // The clock is advanced so that picture loading and layout finish before any size is read.
        later(20);
        // Each picture fills the width and keeps its ratio. For sw = 480, a 640x480 picture gets
        // height 480*480/640 = 360, and a 480x640 picture gets 480*640/480 = 640.
        int[] heights = {sw * 480 / 640, sw * 640 / 480};
        for (int i = 0; i < 2; i++) {
            assertEquals(sw, imgs.getChildAt(i).findViewById(R.id.img_icon).getWidth());
            assertEquals(heights[i], imgs.getChildAt(i).getHeight());
        }
        ViewGroup caos = a.findViewById(R.id.caoCollectionView);
        List<String> said = new ArrayList<>();
        Harness.texts(caos, said);
        // The collection view has two children, but only one comment text is found in it.
        assertEquals("[好可爱]", said.toString());
        assertEquals(2, caos.getChildCount());

        ViewGroup banner = a.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.layout_banner)).getVisibility());
        // The banner keeps a 640:106 ratio to the screen width. For sw = 480, that is 50880/640,
        // which integer division gives as 79.
        assertEquals(sw * 106 / 640, banner.getLayoutParams().height);
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.dots_layout)).getChildCount()); // one dot an ad
        // The page on show is the child whose left edge equals the banner's scroll offset, and
        // only that page is clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        assertAd(a, "新相机上市", "page/ad-4");
        // The bottom image opens a different ad from the banner's ad.
        a.findViewById(R.id.bottom_img).performClick();
        assertAd(a, "猫粮特卖", "page/ad-6");

        // btn_right toggles the floating comments between INVISIBLE and VISIBLE.
        View right = a.findViewById(R.id.btn_right);
        right.performClick();
        assertEquals(View.INVISIBLE, caos.getVisibility());
        right.performClick();
        assertEquals(View.VISIBLE, caos.getVisibility());
    }

    @Test
    public void pullShowsNextAndPreviousPostOfTheCollectionOrTheSame() {
        // Opened from collection 1, a pull down shows the next post and a pull up goes back. A
        // further pull up at that first post keeps the same post and returns the scroll to the
        // top.
        CaoImgActivity a = open("114", "collect", "1");
        assertEquals("橘猫晒太阳", text(a, R.id.txt_title));
        pull(a, true);
        assertEquals("猫咪打哈欠", text(a, R.id.txt_title));
        pull(a, false);
        assertEquals("橘猫晒太阳", text(a, R.id.txt_title));
        pull(a, false);
        assertEquals("橘猫晒太阳", text(a, R.id.txt_title));
        assertEquals(0, ((PullToRefreshBase<?>) a.findViewById(R.id.scrollView)).getRefreshableView().getScrollY());

        // Opened from index with no cid, a pull down still moves to another post.
        a = open("109", "index", null);
        pull(a, true);
        assertEquals("木头书签", text(a, R.id.txt_title));

        // At the collection's last post, a pull down stays on the post shown, not the one opened.
        a = open("106", "collect", "2");
        pull(a, true);
        pull(a, true);
        assertEquals("早餐煎饼", text(a, R.id.txt_title));
    }

    @Test
    public void commentNeedsTextAndLoginAndTakesEmoji() {
        // setUp logged the user out. Sending empty text only toasts and keeps the drag bubble
        // hidden, while sending real text opens LoginActivity instead.
        CaoImgActivity a = open("112", "index", null);
        a.findViewById(R.id.layout_comment).performClick();
        // The clock is advanced before the input panel's visibility is checked.
        later(600);
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.layout_content)).getVisibility());
        a.findViewById(R.id.img_send).performClick();
        assertEquals("请输入吐槽内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) a.findViewById(R.id.caoView)).getVisibility());

        a.findViewById(R.id.img_emoji).performClick();
        later(200);
        ViewGroup panel = a.findViewById(R.id.layout_emojicons);
        assertEquals(View.VISIBLE, panel.getVisibility());
        List<TextView> keys = new ArrayList<>();
        collect(panel, keys);
        EditText edit = a.findViewById(R.id.edt_sendmessage);
        edit.setText("好");
        // With the cursor at 0, the first key inserts its text before 好. The last key then removes
        // that text, leaving 好.
        edit.setSelection(0);
        keys.get(0).performClick();
        assertEquals(keys.get(0).getText() + "好", edit.getText().toString());
        keys.get(keys.size() - 1).performClick();
        assertEquals("好", edit.getText().toString());

        a.findViewById(R.id.img_send).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneSavesTheCommentWhereItWasDroppedAndBackOrLeftCancels() throws Exception {
        // Once logged in, a send shows the CaoView bubble and hides the comment bar. Back or
        // btn_left hides the bubble again without finishing the activity.
        login();
        CaoImgActivity a = open("112", "collect", "4");
        a.findViewById(R.id.layout_comment).performClick();
        later(600);
        ((EditText) a.findViewById(R.id.edt_sendmessage)).setText("放这里");
        CaoView cao = a.findViewById(R.id.caoView);
        a.findViewById(R.id.img_send).performClick();
        assertEquals(View.VISIBLE, cao.getVisibility());
        assertEquals(View.GONE, ((View) a.findViewById(R.id.layout_cao)).getVisibility());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, cao.getVisibility());
        a.findViewById(R.id.img_send).performClick();
        a.findViewById(R.id.btn_left).performClick();
        assertEquals(View.GONE, cao.getVisibility());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.img_send).performClick();
        ((PullToRefreshBase<?>) a.findViewById(R.id.scrollView)).getRefreshableView().scrollTo(0, 40);
        later(20);
        int banner = sw * 106 / 640, all = sw * 640 / 480;
        drag(cao, 80, 150);
        a.findViewById(R.id.btn_right).performClick();
        Harness.settle();
        assertEquals("吐槽成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cao.getVisibility());
        assertEquals("", text(a, R.id.edt_sendmessage));
        // The server's comments for post 112 are read back, and the new comment is expected last.
        List<CaoComment> saved = new RestService().getView("112", null, "index").getResult().comments;
        String posi = String.format("%.4f|%.4f", 80f / sw, (150 + 40 - banner) * 1f / all);
        assertEquals(posi, saved.get(saved.size() - 1).posi);

        // A pull up reloads the post on show, which now draws the saved comment as the last bubble
        // in the collection.
        pull(a, false);
        ViewGroup caos = a.findViewById(R.id.caoCollectionView);
        View bubble = caos.getChildAt(caos.getChildCount() - 1);
        assertEquals("放这里", text(bubble, R.id.text_tucao));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bubble.getLayoutParams();
        assertEquals(80, lp.leftMargin);
        // The tolerance of 1 pixel absorbs rounding, because the position was stored as a
        // four-decimal fraction and turned back into pixels.
        assertEquals(150 + 40, banner + lp.topMargin, 1);
    }

    @Test
    public void tappingAFloatingCommentAddressesTheReplyToItsAuthor() throws Exception {
        // A first user saves a comment on post 111. A second login then taps that comment and
        // replies, and the reply must arrive as the newest item in the first user's feed,
        // URL-encoded.
        String author = login().getUid();
        new RestService().saveComment(author, null, "111", "看这里", "0.5|0.1");
        login();
        CaoImgActivity a = open("111", "index", null);
        ViewGroup caos = a.findViewById(R.id.caoCollectionView);
        assertEquals("看这里", text(caos.getChildAt(0), R.id.text_tucao));
        caos.getChildAt(0).performClick();
        later(600);
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.layout_content)).getVisibility());
        // nanoTime makes the reply text unique, so the feed check cannot match an older reply.
        String reply = "回复" + System.nanoTime();
        ((EditText) a.findViewById(R.id.edt_sendmessage)).setText(reply);
        a.findViewById(R.id.img_send).performClick();
        a.findViewById(R.id.btn_right).performClick();
        Harness.settle();
        GetListFeed feed = new RestService().getListFeed(author, "1").getResult().get(0);
        assertEquals(reply, URLDecoder.decode(feed.content, "UTF-8"));
    }

    @Test
    public void aPictureOfWidthZeroTakesTheDefaultSlot() throws Exception {
        // Harness.data exposes the server's post data. The first picture of post 112 is swapped
        // for one with width 0 and put back in finally, so later tests see the original.
        Map<Integer, Object> posts = Harness.data(null, "posts");
        List<String> pictures = Harness.data(posts.get(112), "imgs");
        String was = pictures.set(0, Harness.server().url() + "pic/0x640-8d99ae.png");
        try {
            CaoImgActivity a = open("112", "index", null);
            later(20);
            ViewGroup imgs = a.findViewById(R.id.layout_imgs);
            // The activity's picture row uses a 250dp height for a zero-width picture, not a
            // ratio-based one.
            assertEquals(App.getInstance().getSizeUtil().dip2px(250), imgs.getChildAt(0).getHeight());
            // The picture list's adapter, for the same picture.
            GetView.Img img = new GetView().new Img();
            img.width = "0";
            img.height = "640";
            View row = new CaoImgAdapter(a, Arrays.asList(img), R.layout.cao_img_item).getView(0, null, imgs);
            assertEquals(App.getInstance().getSizeUtil().dip2px(250), row.findViewById(R.id.img_icon).getLayoutParams().height);
        } finally {
            pictures.set(0, was);
        }
    }

    @Test
    public void reloadedCommentsRevealOneAtATime() throws Exception {
        CaoImgActivity a = open("114", "index", null);
        CaoCollectionView caos = a.findViewById(R.id.caoCollectionView);
        // A new LinkedList built from the server's comments for post 114 is passed to both init
        // calls.
        LinkedList<CaoComment> comments = new LinkedList<>(new RestService().getView("114", null, "index").getResult().comments);
        // Shown anew twice, the second time while the first time's message is still pending: one reveal cycle runs.
        caos.init(a, comments, caos.allheight, 0);
        caos.init(a, comments, caos.allheight, 0);
        // After 500 ms the collected texts are exactly one 好可爱, not a duplicate.
        later(500);
        List<String> said = new ArrayList<>();
        Harness.texts(caos, said);
        assertEquals("[好可爱]", said.toString());
    }

    private void assertAd(Activity a, String title, String url) {
        // getNextStartedActivity consumes the launch it returns, so two calls in a row check two
        // successive launches.
        Intent ad = shadowOf(a).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(title, ad.getStringExtra("title"));
        // Only the end of the URL is compared, because its start is the server's base URL.
        assertTrue(ad.getStringExtra("url").endsWith(url));
    }

    static CaoImgActivity open(String id, String from, String cid) {
        return show(new Intent(RuntimeEnvironment.getApplication(), CaoImgActivity.class)
                .putExtra("id", id).putExtra("from", from).putExtra("cid", cid));
    }

    private static CaoImgActivity show(Intent intent) {
        CaoImgActivity a = Robolectric.buildActivity(CaoImgActivity.class, intent).setup().get();
        Harness.settle();
        return a;
    }

    private static String text(Object in, int id) {
        // Accepts either an activity or a view, so the text inside a single comment bubble can be
        // read too.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pulls the post's scroll view down from its top or up from its end, by touch, and lets go. */
    private static void pull(CaoImgActivity a, boolean down) {
        PullToRefreshBase<?> view = a.findViewById(R.id.scrollView);
        // The scroll view goes to the top for a down pull, or past its end for an up pull, where
        // scrolling clamps. This makes the pull start at the content's edge.
        view.getRefreshableView().scrollTo(0, down ? 0 : 100000);
        later(20);
        // The touch starts 10 px inside the edge and travels the view's height minus 20 in ten
        // steps. For a height of 800, a down pull runs from y = 10 to y = 790.
        int y = down ? 10 : view.getHeight() - 10, dy = (down ? 1 : -1) * (view.getHeight() - 20);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // The looper is advanced twice with a settle after each, so work scheduled by the first
        // second's callbacks also gets time.
        later(1000);
        later(1000);
    }

    private static void later(long ms) {
        // idleFor moves the paused main looper's clock forward and runs tasks that fall due;
        // Harness.settle runs after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Harness.settle();
    }

    private static User login() throws Exception {
        // The nanoTime suffix gives a new account name on each call, so each login is a different
        // server user.
        User u = new RestService().getUserLogin("cao" + System.nanoTime(), "1", "t", "吐槽者", null, "1").getResult();
        App.getInstance().login(u);
        return u;
    }

    /** Moves the view by touch, handed on by its parent, so that its top left lands at (left, top). */
    static void drag(View v, int left, int top) {
        ViewGroup p = (ViewGroup) v.getParent();
        // Touch coordinates are in the parent's space, so the parent's scroll is subtracted. The
        // +1 lands the touch just inside the view's top-left corner.
        int x = v.getLeft() - p.getScrollX() + 1, y = v.getTop() - p.getScrollY() + 1;
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move's offset equals the distance from the view's corner to the target, so a view
        // that follows the finger ends with its corner at (left, top). No ACTION_UP is sent.
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + left - v.getLeft(), y + top - v.getTop(), 0));
    }

    private static void collect(View v, List<TextView> out) {
        // Gathers TextViews depth-first in child order. The emoji test relies on that order for
        // its first and last keys.
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
