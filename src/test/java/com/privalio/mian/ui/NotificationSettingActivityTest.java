/*
 * Signs in a fresh user, then checks that NotificationSettingActivity's toggle_cao shows the
 * notice value from RestService.getAt and that one tap writes the flipped value back. Tapping
 * toggle_everyday must leave that value alone, and a newly opened screen must show the saved
 * state. tearDown logs out so the next test starts with no user.
 */
package com.privalio.mian.ui;

import android.widget.ToggleButton;

import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.base.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {
    /**
     * One client serves both the login and every getAt read.
     */
    private final RestService service = new RestService();

    @After
    public void tearDown() {
        App.getInstance().logout();
    }

    @Test
    public void atToggleShowsTheServerSettingAndOneTapFlipsIt() throws Exception {
        Harness.server();
        User user = service.getUserLogin("ns" + System.nanoTime(), "1", "token", "通知", null, "0").getResult();
        App.getInstance().login(user);
        // The new user's notice starts at 1, and opening the screen must not change it.
        assertEquals(1, service.getAt(user.getUid()).getResult().notice);

        NotificationSettingActivity activity = open();
        ToggleButton cao = activity.findViewById(R.id.toggle_cao);
        assertTrue(cao.isChecked());
        assertEquals(1, service.getAt(user.getUid()).getResult().notice);

        cao.performClick();
        Harness.settle();
        assertEquals(0, service.getAt(user.getUid()).getResult().notice);
        activity.findViewById(R.id.toggle_everyday).performClick();
        Harness.settle();
        assertEquals(0, service.getAt(user.getUid()).getResult().notice);

        // A newly opened screen reads the saved 0 and shows the toggle off.
        assertFalse(((ToggleButton) open().findViewById(R.id.toggle_cao)).isChecked());
        assertEquals(0, service.getAt(user.getUid()).getResult().notice);
    }

    private static NotificationSettingActivity open() {
        // Settles after setup so the setting read from the server is on screen when the toggle is
        // checked.
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        Harness.settle();
        return activity;
    }
}
