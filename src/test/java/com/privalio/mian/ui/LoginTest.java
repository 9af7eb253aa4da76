/*
 * Tests signing in on GuideActivity and LoginActivity. The sign-in tests register an account in
 * StandInAccounts, tap the platform's view, and let Harness.settle finish the work. They then
 * check App's login state, the server's user for that platform (uid, sex, bind code, name) and
 * which activity opens next. setUp starts the server, clears registered accounts and logs out.
 * guide() turns real view animations on so the guide's arrow animation exists, and tearDown turns
 * them off again. Refused, uid-less and incomplete profiles must leave the user logged out, with a
 * toast, the dialog closed and the screen still open.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.base.App;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.StandInAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in on the guide and login screens through the sign-in stand-in and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Harness.server();
        StandInAccounts.clear();
        App.getInstance().logout();
    }

    @After
    public void tearDown() {
        // Real view animations only advance when drawn; later classes rely on Robolectric's own.
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Profile with the keys each platform's branch reads (and MyAccount's bind reads). */
    static Map<String, Object> profile(SHARE_MEDIA platform, String uid, String name, String sex) throws Exception {
        // WeChat profiles use the keys nickname, headimgurl and sex. The other platforms use
        // screen_name, profile_image_url and gender.
        boolean wx = platform == SHARE_MEDIA.WEIXIN;
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("uid", uid);
        // The token is tok- plus the uid, the same value signIn registers with the account.
        m.put("access_token", "tok-" + uid);
        m.put(wx ? "nickname" : "screen_name", name);
        m.put(wx ? "headimgurl" : "profile_image_url", Harness.server().url() + "pic/37x23-ff0000.png");
        m.put(wx ? "sex" : "gender", sex);
        return m;
    }

    /** Puts a fresh account on the platform, taps the screen's view for it; returns the platform uid. */
    private static String signIn(Activity screen, int viewId, SHARE_MEDIA platform, String name, String sex) throws Exception {
        // The platform name plus nanoTime makes each account new to the server, so each sign-in
        // creates a new user.
        String uid = platform + "-" + System.nanoTime();
        StandInAccounts.put(platform, uid, "tok-" + uid, profile(platform, uid, name, sex));
        screen.findViewById(viewId).performClick();
        Harness.settle();
        return uid;
    }

    /** The server's user for a platform account (logging in again finds it). */
    private static User serverUser(String bind, String uid) throws Exception {
        return new RestService().getUserLogin(uid, bind, "t", null, null, null).getResult();
    }

    private static void assertOpened(Class<?> cls, Activity from) {
        // The returned intent is consumed. If nothing was started, next is null and the test fails
        // at getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    private static GuideActivity guide() {
        // Real view animations stay on until tearDown turns them off.
        ShadowView.setUseRealViewAnimations(true);
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @Test
    public void guideArrowFollowsScrollAndEnterOpensMain() {
        GuideActivity guide = guide();
        ImageView arrow = (ImageView) guide.findViewById(R.id.img_down);
        // The arrow has an animation as soon as the guide is set up.
        assertNotNull(arrow.getAnimation());
        ScrollView scroll = (ScrollView) guide.findViewById(R.id.myscroll);
        // The boundary is two screen heights. One pixel past it the arrow is hidden and its
        // animation cleared; exactly at it, both return.
        int twice = App.getInstance().getSizeUtil().getScreenHeight() * 2;
        // The guide layout here is shorter than two screens; make its content tall enough to scroll that far.
        scroll.getChildAt(0).setMinimumHeight(twice * 2);
        Harness.settle();
        scroll.scrollTo(0, twice + 1);
        assertEquals(View.GONE, arrow.getVisibility());
        assertNull(arrow.getAnimation());
        scroll.scrollTo(0, twice);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertNotNull(arrow.getAnimation());

        guide.findViewById(R.id.btn_enter).performClick();
        assertOpened(SlidingActivity.class, guide);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guidePlatformIconSignsInAndOpensMainLoggedIn() throws Exception {
        // Each row holds the guide icon's id, the platform and the server's bind code for it: QQ
        // is 2, Sina is 1.
        Object[][] rows = {{R.id.img_qq, SHARE_MEDIA.QQ, "2"}, {R.id.img_weibo, SHARE_MEDIA.SINA, "1"}};
        for (Object[] row : rows) {
            // Logging out before each guide is built makes each sign-in start from a logged-out
            // state.
            App.getInstance().logout();
            GuideActivity guide = guide();
            // No WeChat client on the device: its icon is hidden.
            assertEquals(View.GONE, guide.findViewById(R.id.img_wechat).getVisibility());
            String uid = signIn(guide, (Integer) row[0], (SHARE_MEDIA) row[1], "向导", "1");
            assertTrue(App.getInstance().isLogin());
            assertEquals(serverUser((String) row[2], uid).getUid(), App.getInstance().getLoginUser().getUid());
            assertEquals("向导", App.getInstance().getLoginUser().getUsername());
            assertOpened(SlidingActivity.class, guide);
            assertTrue(guide.isFinishing());
        }
    }

    @Test
    public void loginPlatformSignsInAndMenuShowsTheName() throws Exception {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        Harness.settle();
        TextView menuName = (TextView) main.findViewById(R.id.tv_username);
        assertEquals("登录", menuName.getText().toString());
        // The login screen shows WeChat too, so all three platforms are covered, with bind codes
        // QQ 2, WeChat 3, Sina 1.
        Object[][] rows = {{R.id.layout_qq, SHARE_MEDIA.QQ, "2"}, {R.id.layout_wechat, SHARE_MEDIA.WEIXIN, "3"},
                {R.id.layout_weibo, SHARE_MEDIA.SINA, "1"}};
        for (Object[] row : rows) {
            App.getInstance().logout(); // the login screen is for a signed-out user
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            String name = "用户" + row[2];
            String uid = signIn(login, (Integer) row[0], (SHARE_MEDIA) row[1], name, "1");
            assertEquals(serverUser((String) row[2], uid).getUid(), App.getInstance().getLoginUser().getUid());
            // The menu of the SlidingActivity built first updates its name label after each login
            // without being rebuilt.
            assertEquals(name, menuName.getText().toString());
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void browseWithoutLoginOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_see).performClick();
        assertOpened(SlidingActivity.class, login);
        assertTrue(login.isFinishing());
        assertFalse(App.getInstance().isLogin());
    }

    /** Sex and bind code as each screen's platform branch maps them (guide's WeChat icon is hidden). */
    @Test
    public void eachPlatformMapsSexAndBindCode() throws Exception {
        // Each row holds the platform, the profile's sex value, the stored sex and the bind code.
        // QQ maps 男 to 1, 女 to 0 and anything else, such as 1, to -1. WeChat maps 1 to 1 and 2 to
        // 0. Sina maps 1 to 1 and other values, such as m, to 0.
        Object[][] rows = {
                {SHARE_MEDIA.QQ, "男", 1, "2"}, {SHARE_MEDIA.QQ, "女", 0, "2"}, {SHARE_MEDIA.QQ, "1", -1, "2"},
                {SHARE_MEDIA.WEIXIN, "1", 1, "3"}, {SHARE_MEDIA.WEIXIN, "2", 0, "3"},
                {SHARE_MEDIA.SINA, "1", 1, "1"}, {SHARE_MEDIA.SINA, "m", 0, "1"}};
        for (boolean onGuide : new boolean[] {true, false}) {
            for (Object[] row : rows) {
                SHARE_MEDIA platform = (SHARE_MEDIA) row[0];
                // WeChat is skipped on the guide, whose WeChat icon is hidden.
                if (onGuide && platform == SHARE_MEDIA.WEIXIN) {
                    continue;
                }
                App.getInstance().logout();
                Activity screen = onGuide ? guide() : Robolectric.buildActivity(LoginActivity.class).setup().get();
                // The guide uses img_ ids and the login screen uses layout_ ids. WeChat only ever
                // takes layout_wechat, because its guide case was skipped.
                int id = platform == SHARE_MEDIA.QQ ? (onGuide ? R.id.img_qq : R.id.layout_qq)
                        : platform == SHARE_MEDIA.SINA ? (onGuide ? R.id.img_weibo : R.id.layout_weibo) : R.id.layout_wechat;
                String uid = signIn(screen, id, platform, "映射", (String) row[1]);
                User user = serverUser((String) row[3], uid);
                // where labels any failing assertion with the screen, platform and sex value.
                String where = (onGuide ? "guide " : "login ") + platform + " " + row[1];
                assertEquals(where, row[2], user.getSex());
                assertEquals(where, row[3], user.getBind());
                assertEquals(where, "映射", user.getUsername());
            }
        }
    }

    /** No account: the stand-in refuses; without uid or a profile key: the screens count it as failed. All stay. */
    @Test
    public void refusedOrUidlessSignInStaysLoggedOut() throws Exception {
        for (boolean onGuide : new boolean[] {true, false}) {
            Activity screen = onGuide ? guide() : Robolectric.buildActivity(LoginActivity.class).setup().get();
            int qq = onGuide ? R.id.img_qq : R.id.layout_qq;
            // With no registered account the sign-in is refused, showing the toast 授权错误 and
            // leaving the latest dialog closed.
            StandInAccounts.clear();
            screen.findViewById(qq).performClick();
            Harness.settle();
            assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // An account with a null uid is answered, but the screen counts it as failed (授权失败).
            // It starts nothing, stays open and leaves the user logged out.
            StandInAccounts.put(SHARE_MEDIA.QQ, null, "tok", profile(SHARE_MEDIA.QQ, null, "无号", "男"));
            screen.findViewById(qq).performClick();
            Harness.settle();
            assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(screen.isFinishing());
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(App.getInstance().isLogin());

            // A profile that lacks gender also fails, so the screens need that key as well as the
            // uid.
            Map<String, Object> noGender = profile(SHARE_MEDIA.QQ, "qq-" + System.nanoTime(), "缺项", "男");
            noGender.remove("gender");
            StandInAccounts.put(SHARE_MEDIA.QQ, (String) noGender.get("uid"), "tok", noGender);
            screen.findViewById(qq).performClick();
            Harness.settle();
            assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
            assertFalse(App.getInstance().isLogin());
        }
    }
}
