/*
 * Starts whatever activity the manifest marks as launcher and checks that it is GuideActivity with
 * a visible btn_enter button and three visible sign-in icons that have images.
 */
package com.privalio.mian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.mian.ui.GuideActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.StandInAccounts;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void manifestLauncherShowsGuideWithEnterAndSignIns() throws Exception {
        // Real view animations are on for this test; the flag is global, so it is switched off
        // again at the end.
        ShadowView.setUseRealViewAnimations(true);
        // A WeChat account on the sign-in stand-in stands for a WeChat client on the device.
        StandInAccounts.put(SHARE_MEDIA.WEIXIN, "wx-launcher", "token", new HashMap<String, Object>());
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is read from the package manager instead of named, so the test follows
        // whatever the manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        assertTrue(a instanceof GuideActivity);
        assertTrue(a.findViewById(R.id.btn_enter).isShown());
        assertEquals("进入", ((TextView) a.findViewById(R.id.btn_enter)).getText().toString());
        for (int id : new int[] {R.id.img_qq, R.id.img_wechat, R.id.img_weibo}) {
            ImageView icon = (ImageView) a.findViewById(id);
            assertTrue(icon.isShown());
            assertNotNull(icon.getDrawable());
        }
        // The accounts are static, so they are cleared to keep them out of later tests.
        StandInAccounts.clear();
        ShadowView.setUseRealViewAnimations(false);
    }
}
