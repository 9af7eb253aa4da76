package com.privalio.mian.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privalio.mian.R;
import com.privalio.mian.widget.CaoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaoImageDragActivityTest {
    @Test
    public void dragViewStandsAloneInItsWindowAndKeepsTheBubbleInTheCentredBand() {
        CaoImageDragActivity a = Robolectric.buildActivity(CaoImageDragActivity.class).setup().get();
        WindowManager.LayoutParams window = a.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, window.height);
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        CaoView cao = (CaoView) a.findViewById(R.id.caoView);
        assertEquals(View.VISIBLE, cao.getVisibility());
        CaoImgActivityTest.drag(cao, 10000, cao.getTop());
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, cao.getRight());
        // Down, then up: the bubble stops at the band's edge, and the band lies inside the window.
        int[] inWindow = new int[2];
        for (int top : new int[] {100000, -100000}) {
            CaoImgActivityTest.drag(cao, 0, top);
            assertEquals(top > 0 ? cao.screenBottom : cao.screenTop, top > 0 ? cao.getBottom() : cao.getTop());
            cao.getLocationInWindow(inWindow);
            assertTrue(inWindow[1] >= cao.screenTop && inWindow[1] + cao.getHeight() <= cao.screenBottom);
            assertTrue(cao.screenBottom <= a.getWindow().getDecorView().getHeight());
        }
    }
}
