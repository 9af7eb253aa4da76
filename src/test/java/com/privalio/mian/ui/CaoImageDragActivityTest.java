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
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// Real graphics, so the window background's padding shows as it does on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // Far right, the bubble ends at its parent's right edge, which is the display's.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, cao.getRight());
        assertEquals(cao.getRight(), root.getWidth());
        // Down, then up: the bubble stops at the band's edge, and stands there on the screen.
        int[] onScreen = new int[2];
        for (int top : new int[] {100000, -100000}) {
            CaoImgActivityTest.drag(cao, 0, top);
            assertEquals(top > 0 ? cao.screenBottom : cao.screenTop, top > 0 ? cao.getBottom() : cao.getTop());
            cao.getLocationOnScreen(onScreen);
            assertEquals(top > 0 ? cao.screenBottom - cao.getHeight() : cao.screenTop, onScreen[1]);
            assertTrue(cao.screenBottom <= a.getWindow().getDecorView().getHeight());
        }
    }
}
