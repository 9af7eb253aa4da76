/*
 * Opens AdActivity with a title and a url as intent extras. The title must show in the header, and
 * the url must load in the WebView. A link followed inside the page must load in that same
 * WebView. Without a url extra, nothing loads. open builds a fully set-up activity from the given
 * intent.
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.privalio.mian.Harness;
import com.privalio.mian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    @Test
    public void showsTitleLoadsTheUrlAndFollowsLinksInside() throws Exception {
        String url = Harness.server().url() + "page/ad-1", link = Harness.server().url() + "page/ad-2";
        AdActivity activity = open(new Intent().putExtra("title", "春日摄影大赛").putExtra("url", url));
        assertEquals("春日摄影大赛", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // shouldOverrideUrlLoading returns true and the last loaded URL becomes the link, so the
        // client loads the link itself rather than leaving it to the system.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
    }

    @Test
    public void withoutUrlNothingLoads() {
        AdActivity activity = open(new Intent().putExtra("title", "广告"));
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static AdActivity open(Intent intent) {
        // setClass points the intent at AdActivity. setup() then runs the lifecycle through
        // resume, so the views and the first load exist when it returns.
        intent.setClass(RuntimeEnvironment.getApplication(), AdActivity.class);
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }
}
