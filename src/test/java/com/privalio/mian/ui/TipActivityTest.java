/*
 * Opens TipActivity once for each tip name and checks the picture it shows, the boolean
 * "<tip>_tip" it sets in the "mian" preferences, and that tapping the picture finishes it.
 */
package com.privalio.mian.ui;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privalio.mian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {
    @Test
    public void tipShowsItsPictureStoresItsFlagAndClosesOnTap() {
        Context app = RuntimeEnvironment.getApplication();
        String[] tips = {"home", "cao"};
        // pictures parallels tips: index i pairs a tip extra with the drawable that must be shown.
        int[] pictures = {R.drawable.tip_home, R.drawable.tip_cao};
        for (int i = 0; i < tips.length; i++) {
            TipActivity a = Robolectric.buildActivity(TipActivity.class,
                    new Intent(app, TipActivity.class).putExtra("tip", tips[i])).setup().get();
            // The picture is the first child of the content frame.
            ImageView img = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pictures[i], shadowOf(img.getDrawable()).getCreatedFromResId());
            // The flag is read straight from the "mian" file with false as default, so only a
            // stored true passes.
            assertTrue(app.getSharedPreferences("mian", Context.MODE_PRIVATE).getBoolean(tips[i] + "_tip", false));
            img.performClick();
            assertTrue(a.isFinishing());
        }
    }
}
