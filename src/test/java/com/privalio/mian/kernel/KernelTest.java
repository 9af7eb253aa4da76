/*
 * Checks that KernelCollection.castToArray converts the items of a mixed list into an array of the
 * asked boxed type, and that App.init replaces the ActivityThread's instrumentation with an
 * InstrumentationBean.
 */
package com.privalio.mian.kernel;

import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.InstrumentationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {

    @Test
    public void castToArrayConvertsEachItemToTheAskedType() {
        // A null item stays null, and 3.0 comes out as 3, so each item is converted through its
        // value; a plain cast would fail on the String and Double items.
        assertArrayEquals(new Integer[] {1, 2, 3, null},
                KernelCollection.castToArray(Arrays.asList(1, "2", 3.0, null), Integer.class));
        // Padded text such as " 7 " is accepted, and an Integer item becomes a Long.
        assertArrayEquals(new Long[] {7L, 8L}, KernelCollection.castToArray(Arrays.asList(" 7 ", 8), Long.class));
        assertArrayEquals(new Double[] {1.5, 2.0}, KernelCollection.castToArray(Arrays.asList("1.5", 2L), Double.class));
        assertArrayEquals(new String[] {"1", "2.5", "x"},
                KernelCollection.castToArray(Arrays.asList(1, 2.5, "x"), String.class));
    }

    @Test
    public void appInitPutsInstrumentationBeanIntoTheActivityThread() throws Exception {
        // ActivityThread is not public API, so its current instance and its mInstrumentation field
        // are reached by reflection. The field's first value is kept so the finally block can put
        // it back.
        Class<?> at = Class.forName("android.app.ActivityThread");
        Object thread = at.getMethod("currentActivityThread").invoke(null);
        Field f = at.getDeclaredField("mInstrumentation");
        f.setAccessible(true);
        Object robolectric = f.get(thread);
        App.getInstance().init();
        try {
            assertTrue(f.get(thread) instanceof InstrumentationBean);
        } finally {
            // Robolectric's teardown calls finish() on it.
            f.set(thread, robolectric);
        }
    }
}
