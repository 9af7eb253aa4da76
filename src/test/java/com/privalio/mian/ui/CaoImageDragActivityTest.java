package com.privalio.mian.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privalio.mian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CaoImageDragActivityTest {
    @Test
    public void dragViewStandsAloneInItsWindowAndStaysOnScreen() {
        CaoImageDragActivity a = Robolectric.buildActivity(CaoImageDragActivity.class).setup().get();
        WindowManager.LayoutParams window = a.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, window.height);
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        View cao = a.findViewById(R.id.caoView);
        assertEquals(View.VISIBLE, cao.getVisibility());
        CaoImgActivityTest.drag(cao, 10000, cao.getTop());
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, cao.getRight());
    }
}
