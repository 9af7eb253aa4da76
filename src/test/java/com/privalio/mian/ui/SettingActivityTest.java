/*
 * Robolectric tests for SettingActivity. One test puts a 1536-byte file into ImageLoader's disk
 * cache, then checks the screen's size text and that the clear row empties the cache. The other
 * checks which screen each row starts and the extras the share and feedback rows attach. setUp
 * calls Harness.server so the share URLs can be compared with its url().
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.server();
    }

    @Test
    public void showsTitleVersionAndCacheSizeAndClearsTheCache() throws Exception {
        // Clearing first leaves the file written below as the cache's only content, so the
        // expected size is exact.
        ImageLoader.getInstance().clearDiskCache();
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "cached"));
        // 1536 bytes is 1.5 × 1024, shown as 1.50KB with two decimals; after clearing, the text
        // reads 0.00B.
        out.write(new byte[1536]);
        out.close();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(activity, R.id.txt_title));
        assertEquals("v1.0", text(activity, R.id.text_version));
        assertEquals("1.50KB", text(activity, R.id.text_cache));
        activity.findViewById(R.id.layout_clear).performClick();
        Harness.settle();
        assertEquals("0.00B", text(activity, R.id.text_cache));
        // The directory itself stays, but it must be empty.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void rowsOpenNotificationsShareAndFeedback() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.layout_notification).performClick();
        assertEquals(NotificationSettingActivity.class.getName(), next(activity).getComponent().getClassName());

        activity.findViewById(R.id.layout_share).performClick();
        // Settles before reading the share intent, which the other two rows don't need before
        // their intents are checked.
        Harness.settle();
        Intent share = next(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("吐槽图片", share.getStringExtra("share_title"));
        assertEquals(Harness.server().url() + "page/share", share.getStringExtra("share_content"));
        assertEquals(Harness.server().url() + "pic/120x120-ff7043.png", share.getStringExtra("share_pic"));

        activity.findViewById(R.id.layout_link).performClick();
        Intent fd = next(activity);
        assertEquals(FdActivity.class.getName(), fd.getComponent().getClassName());
        // The feedback screen must get the id of the default conversation of a FeedbackAgent built
        // on the same activity.
        assertEquals(new FeedbackAgent(activity).getDefaultConversation().getId(), fd.getStringExtra("conversation_id"));
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(SettingActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
