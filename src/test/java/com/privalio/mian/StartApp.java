/*
 * Runs one Robolectric test as a plain program: main runs Launch through JUnitCore, prints each
 * failure's trace and exits 1 on failure or 0 on success. Launch starts the server replacement,
 * registers accounts for three platforms in StandInAccounts, launches the manifest's launcher
 * activity and waits in Harness.settle for the main looper and counted background tasks before
 * reading the screen.
 */
package com.privalio.mian;

import android.app.Activity;
import android.content.Intent;


import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.StandInAccounts;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command: starts the server replacement, then has Robolectric start the
 * manifest's launcher activity through App, prints the texts the screen shows and writes a PNG.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code lets a shell or build script tell whether the launch passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            System.out.println("server replacement at " + Harness.server().url());
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
            // The run's accounts on the sign-in stand-in (a WeChat one stands for a WeChat client on the device).
            Map<String, Object> profile = new HashMap<>();
            profile.put("screen_name", "访客");
            profile.put("nickname", "访客");
            profile.put("gender", "1");
            profile.put("sex", "1");
            for (SHARE_MEDIA platform : new SHARE_MEDIA[] {SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA}) {
                StandInAccounts.put(platform, "start-" + platform, "token", profile);
            }
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Settling lets the launcher's posted work and its counted background tasks, such as
            // requests to the server replacement, finish before the texts are collected.
            Harness.settle();
            List<String> texts = new ArrayList<>();
            Harness.texts(activity.getWindow().getDecorView(), texts);
            System.out.println("screen: " + activity.getClass().getSimpleName());
            for (String text : texts) {
                System.out.println("  " + text);
            }
            // The output path comes from the screenshot system property, defaulting to
            // target/screen.png relative to the working directory.
            String png = System.getProperty("screenshot", "target/screen.png");
            Harness.screenshot(activity, png);
            System.out.println("screenshot: " + png);
            // Stops the server that Harness.server started once for this JVM.
            Harness.server().stop();
        }
    }
}
