package com.privalio.mian.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Side menu on the left: the activity's content lies in an "above" container over a "behind"
 * container holding the menu. Opening shifts the above container right by the behind width
 * (translationX, set at once; an animation only shows the slide).
 */
public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_DURATION = 250;

    private final FrameLayout mBehind, mAbove;
    private int mBehindWidth, mTouchMode, mShadowWidth, mTouchSlop;
    private float mFadeDegree;
    private boolean mFadeEnabled, mOpen, mDragging;
    private float mDownX, mDownY, mDownOffset, mDragX;
    private Drawable mShadow;
    private OnOpenListener mOpenListener, mSecondaryOpenListener;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        // Touches on the content that no child takes must not fall through to the hidden menu.
        mAbove.setClickable(true);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** The menu is always on the left (LEFT, the one mode the app sets). */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        mBehind.getLayoutParams().width = width;
        mBehind.requestLayout();
        setOffset(mOpen ? width : 0);
    }

    /** Moves the activity's content views into the above container and puts this in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        mBehind.addView(LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    /** Kept for a right-hand menu, which LEFT mode never opens. */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        mSecondaryOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return mOpen;
    }

    public void showMenu(boolean animate) {
        slideTo(true, animate);
    }

    public void showContent(boolean animate) {
        slideTo(false, animate);
    }

    public void toggle(boolean animate) {
        slideTo(!mOpen, animate);
    }

    private void slideTo(boolean open, boolean animate) {
        float from = mAbove.getTranslationX();
        setOffset(open ? mBehindWidth : 0);
        if (animate && from != mAbove.getTranslationX()) {
            TranslateAnimation slide = new TranslateAnimation(from - mAbove.getTranslationX(), 0, 0, 0);
            slide.setDuration(ANIMATION_DURATION);
            mAbove.startAnimation(slide);
        }
        if (open != mOpen) {
            mOpen = open;
            if (open && mOpenListener != null) {
                mOpenListener.onOpen();
            } else if (!open && mCloseListener != null) {
                mCloseListener.onClose();
            }
        }
    }

    private void setOffset(float offset) {
        mAbove.setTranslationX(offset);
        invalidate();
    }

    /**
     * Full-screen touch mode: a sideways drag longer than the touch slop (and more sideways than
     * vertical) takes the gesture; while the menu is open, a touch on the content takes it too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchMode != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownOffset = mAbove.getTranslationX();
            mDragging = false;
            return mOpen && mDownX >= mDownOffset;
        case MotionEvent.ACTION_MOVE:
            return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchMode != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mDragging || startDrag(ev)) {
                setOffset(Math.max(0, Math.min(mBehindWidth, mDownOffset + ev.getX() - mDragX)));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A drag opens the menu when released past half the behind width; a tap on the
            // content of an open menu closes it.
            if (mDragging) {
                slideTo(mAbove.getTranslationX() > mBehindWidth / 2f, true);
            } else if (mOpen && mDownX >= mDownOffset) {
                slideTo(false, true);
            }
            mDragging = false;
            return true;
        }
        return false;
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            // The drag starts where the slop ends, so the content does not jump.
            mDragX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = mAbove.getLeft() + (int) mAbove.getTranslationX();
        if (left <= 0 || mAbove.getAnimation() != null && !mAbove.getAnimation().hasEnded()) {
            return;
        }
        if (mFadeEnabled && mBehindWidth > 0) {
            // The menu is darkest when barely open: alpha = (1 - openness) * fadeDegree.
            float openness = left / (float) mBehindWidth;
            canvas.save();
            canvas.clipRect(0, 0, left, getHeight());
            canvas.drawColor(Color.argb((int) (255 * (1 - openness) * mFadeDegree), 0, 0, 0));
            canvas.restore();
        }
        if (mShadow != null && mShadowWidth > 0) {
            mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadow.draw(canvas);
        }
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
