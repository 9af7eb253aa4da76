/*
 * Checks common screen plumbing through SettingActivity, AdActivity, BookingGuideActivity and
 * CollectionActivity. It covers views and clicks bound by name, title bar parts left out, a
 * failure view whose button retries, and a guest subscription with an empty store. setUp readies
 * Harness.server and logs out, so each test runs without a user.
 */
package com.privalio.mian.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.ui.AdActivity;
import com.privalio.mian.ui.BookingGuideActivity;
import com.privalio.mian.ui.CollectionActivity;
import com.privalio.mian.ui.NotificationSettingActivity;
import com.privalio.mian.ui.SettingActivity;
import com.privalio.mian.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.server();
        // Logging out makes CollectionActivity store a subscription in cids, which
        // guestSubscribesWithNothingStored checks.
        App.getInstance().logout();
    }

    @Test
    public void injectorFindsViewsByNameBindsClicksAndRunsInit() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // @InjectInit (private) set the title and filled text_version, a @V field found by its name.
        assertEquals("设置", text(a, R.id.txt_title));
        assertEquals("v1.0", text(a, R.id.text_version));
        // click="onClick": the tap runs the screen's onClick.
        a.findViewById(R.id.layout_notification).performClick();
        // shadowOf(a) gives the Intent the tap started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), next.getComponent().getClassName());
        // The left title button finishes the screen.
        a.findViewById(R.id.btn_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void titlePartsSetToZeroAreAbsent() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // findViewById returning null shows a part left out. SettingActivity has a left button but
        // no right one, AdActivity has all three parts and BookingGuideActivity has none.
        assertNotNull(setting.findViewById(R.id.btn_left));
        assertNull(setting.findViewById(R.id.btn_right));
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertNotNull(ad.findViewById(R.id.txt_title));
        assertNotNull(ad.findViewById(R.id.btn_left));
        assertNotNull(ad.findViewById(R.id.btn_right));
        BookingGuideActivity guide = Robolectric.buildActivity(BookingGuideActivity.class).setup().get();
        assertNull(guide.findViewById(R.id.txt_title));
        assertNull(guide.findViewById(R.id.btn_left));
        assertNull(guide.findViewById(R.id.btn_right));
        Harness.settle();
    }

    @Test
    public void failureViewRetriesOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back for the retry.
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network the screen shows bn_refresh and loads no rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        CollectionActivity a = collection("2");
        assertTrue(a.findViewById(R.id.bn_refresh).isShown());
        assertEquals(0, rows(a));

        shadowOf(cm).setActiveNetworkInfo(on);
        // After the network is back, tapping bn_refresh loads collection 2's three rows and hides
        // the button.
        a.findViewById(R.id.bn_refresh).performClick();
        Harness.settle();
        assertFalse(a.findViewById(R.id.bn_refresh).isShown());
        assertEquals(3, rows(a));
    }

    @Test
    public void guestSubscribesWithNothingStored() {
        CollectionActivity a = collection("4");
        assertTrue(a.findViewById(R.id.btn_subscribe).isShown());
        // With nothing stored, one tap stores "4" alone and shows the subscribed layout.
        a.findViewById(R.id.btn_subscribe).performClick();
        assertEquals("4", PreferenceUtil.getString(a, "mian", "cids"));
        assertTrue(a.findViewById(R.id.layout_subscribed).isShown());
    }

    private static CollectionActivity collection(String cid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)
                .putExtra("cid", cid).putExtra("title", "合集");
        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        Harness.settle();
        return a;
    }

    private static int rows(CollectionActivity a) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // getAdapter includes header and footer rows, so they are subtracted to count data rows
        // only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
