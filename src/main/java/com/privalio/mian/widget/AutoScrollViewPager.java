package com.privalio.mian.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that, between startAutoScroll and stopAutoScroll, moves to the next page every
 * interval, wrapping to page 0 after the adapter's last page.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private long interval = 5000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                int item = getCurrentItem() + 1;
                setCurrentItem(item >= getAdapter().getCount() ? 0 : item, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** The first move comes one interval after the call; a running schedule is restarted. */
    public void startAutoScroll() {
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(next);
    }
}
