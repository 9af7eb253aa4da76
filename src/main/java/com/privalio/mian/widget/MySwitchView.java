/*
 * Provides a horizontally swiping, looping image carousel whose children are ImageViews. onLayout
 * places the children one view-width apart in wrapped order around the current image, which sits
 * at x 0. A swipe or the auto-play timer scrolls one width and updates mCurrentImage. After the
 * scroll it lays the children out again around the new current image with the scroll reset to 0,
 * so the strip never runs out. Auto-play and the delayed relayouts run on a Handler shared by all
 * instances.
 */
package com.privalio.mian.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.privalio.mian.entity.Ad;
import com.privalio.mian.ui.AdActivity;
import com.privalio.mian.ui.base.App;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MySwitchView extends ViewGroup
{

    /** 滑动事件判断值 */
    private static final int SNAP_VELOCITY = 600;

    /** 父容器宽度 */
    public static int mWidth;

    /** 父容器高度 */
    private int mHeight;

    public static final int IMAGE_PADDING = 0;

    /** 图片的数量 */
    private int mCount;

    /** 当前的图片索引 */
    protected int mCurrentImage;

    /** 图片滑动的监听接口 */
    private OnImageSwitchListener mListener;

    /** 计算快速滑动 */
    private VelocityTracker mVelocityTracker;

    /**
     * X of the last touch point. It is set on down in either touch method and updated on each
     * move, so a drag uses the step since the last event.
     */
    private float mLastMotionX;

    /** 图片宽度 */
    private int mImageWidth;

    /**
     * REST until a move passes the touch slop in onInterceptTouchEvent, then SCROLLING, which
     * sends the later moves of that gesture to onTouchEvent.
     */
    private int mTouchState = TOUCH_STATE_REST;

    private int mTouchSlop;

    private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_SCROLLING = 1;

    private static final int SCROLL_NEXT = 0;

    private static final int SCROLL_PREVIOUS = 1;

    private static final int SCROLL_BACK = 2;

    /**
     * Set by refushLayout so that onLayout rearranges the children even when the bounds did not
     * change.
     */
    protected boolean forceToRelayout;

    private Scroller mScroller;

    private MySwitchView mySwitchView;

    /**
     * This Handler is static, so all instances post through one Handler, created on the thread
     * that loads this class.
     */
    private static Handler handler = new android.os.Handler();
    /**
     * Auto-play is running. The runnable posts itself again only while this is true.
     */
    private boolean isRun = false;
    private Runnable runnable;

    public MySwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Smallest drag in pixels that counts as a scroll, taken from the system settings.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mySwitchView = this;
    }

    public void addImagesView(Context context, int ImageRes,OnClickListener onClickListener)
    {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(ImageRes);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(onClickListener);
        mySwitchView.addView(imageView);
    }


    /**
     * A tap opens AdActivity with the ad's title and url as extras.
     */
    public void addNetWorkImagesView(final Context context, final Ad ad, final int defaultResId,OnClickListener onClickListener){
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, AdActivity.class);
                intent.putExtra("title", ad.title);
                intent.putExtra("url", ad.url);
                context.startActivity(intent);
            }
        });
        mySwitchView.addView(imageView);
        App.downloadImage(imageView, ad.img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Once the image arrives, the view is sized to the screen width with the bitmap's
                // aspect ratio. For example, an 800x400 bitmap on a 1080 screen gives 1080x540.
                if(bitmap!=null){
                    int w=App.getInstance().getSizeUtil().getScreenWidth();
                    view.getLayoutParams().height=bitmap.getHeight()*w/bitmap.getWidth();
                    view.getLayoutParams().width=w;
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are rearranged only when the bounds change or a switch forced it, so a layout
        // pass during a drag does not reset the scroll.
        if (changed || forceToRelayout)
        {
            mCount = getChildCount();
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            mImageWidth = mWidth * (1);

            // An out-of-range current index leaves the children where they were.
            if(mCurrentImage >= 0 && mCurrentImage < mCount)
            {
                // Any scroll in progress is stopped and the scroll is reset, because the positions
                // below are relative to the current image at 0.
                mScroller.abortAnimation();
                scrollTo(0, 0);
                // Start far enough left that the current image lands at 0. With 3 images and
                // current 0, imagesIndex is 2, 0, 1, laid out at -w, 0 and w. With 4 images it is
                // 3, 0, 1, 2, starting from -w.
                int left = -(mImageWidth * ((mCount - 1) / 2));
                int[] imagesIndex = new int[mCount];
                for(int i = 0;i < mCount;i++)
                {
                    imagesIndex[i] = getIndexForItem(i + 1);
                }
                int right;
                for(int i = 0;i < imagesIndex.length;i++)
                {
                    right = left + mImageWidth;
                    // Every child must be an ImageView, or this cast fails.
                    ImageView chidView = (ImageView) this.getChildAt(imagesIndex[i]);
                    chidView.layout(left + IMAGE_PADDING, 0, right + IMAGE_PADDING, mHeight);
                    left += mImageWidth;
                }
            }
            forceToRelayout = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches are ignored while a snap animation runs, but they are still consumed.
        if (mScroller.isFinished())
        {
            if (mVelocityTracker == null)
            {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            int action = event.getAction();
            float x = event.getX();
            switch (action)
            {
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left gives a positive disX, which scrolls the content toward
                    // the next image.
                    int disX = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    // Dragging stops auto-play; ACTION_UP or ACTION_CANCEL starts it again.
                    stopAutoSwitch();
                    scrollBy(disX, 0);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Velocity is in pixels per second. A negative value means the finger moved
                    // left.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    // Next is checked before previous. It takes a fast leftward fling or a drag
                    // past half a width. With width 1080, scrollX 600 is past 540 and goes to the
                    // next image, while scrollX 200 at low speed scrolls back.
                    if (shouldScrollToNext(velocityX))
                    {
                        scrollToNext();
                    }
                    else if (shouldScrollToPrevious(velocityX))
                    {
                        scrollToPrevious();
                    }
                    else
                    {
                        scrollBack();
                    }
                    if (mVelocityTracker != null)
                    {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    // Auto-play is restarted after every release, even if it was not running
                    // before.
                    startAutoNext();
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean intercept = false;
        int action = ev.getAction();
        // Once the gesture is claimed, all its later moves go straight to this view.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST))
        {
            return true;
        }
        float x = ev.getX();
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(mLastMotionX - x);
                // Only horizontal travel beyond the slop claims the gesture, so a tap still
                // reaches the child's click handler.
                if (xDiff > mTouchSlop)
                {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mTouchState = TOUCH_STATE_REST;
                break;
            // Up and cancel end any claim.
            default:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        if(mTouchState != TOUCH_STATE_REST)
        {
            intercept = true;
        }
        return intercept;
    }

    @Override
    public void computeScroll()
    {
        // Drives the snap animation. Each frame scrolls to the Scroller's position and asks for
        // another frame until the animation finishes.
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public void setOnImageSwitchListener(OnImageSwitchListener listener)
    {
        this.mListener = listener;
    }

    /**
     * The new index is applied on the next layout pass. forceToRelayout is not set here, so the
     * children are rearranged only if the bounds also change.
     */
    public void setCurrentImage(int index)
    {
        this.mCurrentImage = index;
        requestLayout();
    }

    public void scrollToNext()
    {
        if (mScroller.isFinished())
        {
            // The scroll ends at scrollX equal to one width, where the next image is laid out.
            // After a partial drag, only the remaining distance is scrolled.
            int distination = mImageWidth - getScrollX();
            // The index moves before the scroll so that beginScroll reports the new index and the
            // later relayout centres on it.
            checkImageSwitchBorder(SCROLL_NEXT);
            beginScroll(getScrollX(), 0, distination, 0, SCROLL_NEXT);
        }
    }

    public void scrollToPrevious()
    {
        if (mScroller.isFinished())
        {
            int distination = -mImageWidth - getScrollX();
            checkImageSwitchBorder(SCROLL_PREVIOUS);
            beginScroll(getScrollX(), 0, distination, 0, SCROLL_PREVIOUS);
        }
    }

    public void scrollBack()
    {
        if (mScroller.isFinished())
        {
            // Returns to scrollX 0 without changing the index, so no relayout follows.
            beginScroll(getScrollX(), 0, -getScrollX(), 0, SCROLL_BACK);
        }
    }

    private void beginScroll(int startX, int startY, int dx, int dy, final int action)
    {
        // Duration scales with distance at 500 ms per full width. For example, 540 px of a 1080 px
        // width takes 250 ms.
        int duration = (int) (500.0f / mImageWidth * Math.abs(dx));
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
        // Once the scroll time has passed, a switch lays the children out again around the new
        // current image and resets the scroll to 0. The same picture stays in view, so the jump is
        // not visible.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if(action == SCROLL_NEXT || action == SCROLL_PREVIOUS)
                {
                    refushLayout();
                }
            }
        }, duration);
        // mListener is called without a null check, so it must be set before any scroll starts. It
        // receives the index that has already been updated.
        mListener.onImageSwitch(mCurrentImage);
    }

    /**
     * Maps a slot from 1 to the child count onto a child index, with mCurrentImage in the middle
     * slot, (count + 1) / 2. With 3 children and current 0, slots 1, 2 and 3 give 2, 0 and 1.
     */
    public int getIndexForItem(int index)
    {
        // 将索引折回到子View的有效范围内
        int rightIndex = mCurrentImage + index - (((mySwitchView.getChildCount() + 1)) / 2);
        while (rightIndex < 0)
        {
            rightIndex += mySwitchView.getChildCount();
        }
        while (rightIndex > mySwitchView.getChildCount() - 1)
        {
            rightIndex -= mySwitchView.getChildCount();
        }
        return rightIndex;
    }

    private void checkImageSwitchBorder(int action)
    {
        if (action == SCROLL_NEXT)
        {
            // Wraps from the last image to the first and back, using mCount from the last layout.
            if (++mCurrentImage >= mCount)
            {
                mCurrentImage = 0;
            }
        }
        else if (action == SCROLL_PREVIOUS)
        {
            if (--mCurrentImage < 0)
            {
                mCurrentImage = mCount - 1;
            }
        }
    }

    private boolean shouldScrollToNext(int velocityX)
    {
        // A velocity below -600 px/s is a leftward fling.
        return (velocityX < -SNAP_VELOCITY) || (getScrollX() > mImageWidth / 2);
    }

    private boolean shouldScrollToPrevious(int velocityX)
    {
        return (velocityX > SNAP_VELOCITY) || (getScrollX() < -mImageWidth / 2);
    }

    public interface OnImageSwitchListener
    {
        public void onImageSwitch(int index);
    }

    public int getImageCount()
    {
        return mCount;
    }

    public int getCurrentIndex()
    {
        return mCurrentImage;
    }

    protected void refushLayout()
    {
        forceToRelayout = true;
        requestLayout();
    }


    /**
     * Needs at least two children. Any pending run is removed first, so a restart does not add a
     * second loop.
     */
    public void startAutoNext() {
        if (mySwitchView.getChildCount() > 1) {
            isRun = true;
            handler.removeCallbacks(runnable);
            // Posted without delay, so the first step is tried at once. If a snap is still
            // running, scrollToNext ignores that step and the next one comes 5000 ms later.
            handler.post(initRunable());
        }
    }

    // 自动轮播
    private Runnable initRunable() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    scrollToNext();
                    // Posts itself again every 5000 ms while isRun is true. stopAutoSwitch clears
                    // both the flag and the pending post.
                    if(isRun) handler.postDelayed(this, 5000);
                }
            };
        }

        return runnable;
    }

    public void stopAutoSwitch() {
        isRun = false;
        handler.removeCallbacks(runnable);
        // Dropping the runnable makes initRunable build a new one on the next start.
        runnable = null;
    }
}
