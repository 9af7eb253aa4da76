/*
 * Opens ShareActivity with a title, link and picture extra, taps one of its buttons and checks the
 * result. That result is what StandInAccounts recorded, what reached the clipboard or the toasts,
 * and whether the screen finishes. StandInAccounts is reached through static calls, so the tests
 * clear it first. They put a WEIXIN account when the WEIXIN and WEIXIN_CIRCLE shares must go
 * through.
 */
package com.privalio.mian.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.StandInAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * open() passes these three extras, and the assertions build their expected texts from the
     * same constants, so changing one value keeps every test consistent.
     */
    private static final String TITLE = "吐槽图片", LINK = "http://share.test/page", PIC = "http://share.test/pic.png";

    @Test
    public void eachPlatformSharesAsShareUmengSetsItAndCloses() {
        // Clearing first drops accounts and recorded shares from earlier tests, since the store is
        // class-level and outlives a single test.
        StandInAccounts.clear();
        StandInAccounts.put(SHARE_MEDIA.WEIXIN, "wx", "tok", null); // a WeChat client on the device
        // buttons and platforms are parallel arrays: index i pairs a button with the SHARE_MEDIA
        // whose last share must hold the extras.
        int[] buttons = {R.id.qq, R.id.qzone, R.id.sina, R.id.weixin, R.id.weixincicle};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh activity for each button, because each click finishes the one it was made
            // on.
            ShareActivity activity = open();
            activity.findViewById(buttons[i]).performClick();
            assertTrue(activity.isFinishing());
            StandInAccounts.Share share = StandInAccounts.lastShare(platforms[i]);
            assertEquals(PIC, share.imageUrl);
            // Indexes 0 to 2 (QQ, QZONE, SINA) get title and link joined by one space as the text
            // and no title. Indexes 3 and 4 (WEIXIN, WEIXIN_CIRCLE) get the link as text, the
            // title as title and the link as target URL.
            if (i < 3) {
                assertEquals(TITLE + " " + LINK, share.text);
                assertNull(share.title);
            } else {
                assertEquals(LINK, share.text);
                assertEquals(TITLE, share.title);
                assertEquals(LINK, share.targetUrl);
            }
        }
    }

    @Test
    public void weChatAndMomentsWithoutAWeChatClientKeepTheScreenOpen() {
        // No WEIXIN account is put after clearing, so both WEIXIN buttons meet the case without
        // one.
        StandInAccounts.clear();
        for (int button : new int[] {R.id.weixin, R.id.weixincicle}) {
            ShareActivity activity = open();
            activity.findViewById(button).performClick();
            assertFalse(activity.isFinishing());
        }
        // In that case no toast is shown and neither platform records a share.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(StandInAccounts.lastShare(SHARE_MEDIA.WEIXIN));
        assertNull(StandInAccounts.lastShare(SHARE_MEDIA.WEIXIN_CIRCLE));
    }

    @Test
    public void showsTheSixButtonsAndCopyPutsTitleAndTextOnTheClipboard() {
        ShareActivity activity = open();
        List<String> labels = new ArrayList<String>();
        Harness.texts(activity.getWindow().getDecorView(), labels);
        // containsAll checks only that the six labels are present, not their order or the absence
        // of other texts.
        assertTrue(labels.containsAll(Arrays.asList("QQ", "QQ空间", "微信", "朋友圈", "新浪微博", "复制链接")));
        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the same title-space-link text that QQ, QZONE and SINA receive.
        assertEquals(TITLE + " " + LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());
    }

    /**
     * setup() drives the activity through create, start and resume, so its buttons exist and are
     * laid out when it is returned.
     */
    private static ShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_title", TITLE).putExtra("share_content", LINK).putExtra("share_pic", PIC);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }
}
