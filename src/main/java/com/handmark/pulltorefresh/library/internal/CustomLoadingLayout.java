/*
 * Loading indicator for the pull-to-refresh widget that swaps its header image between a static
 * icon and a frame animation. The state methods share one image view: the pull and release states
 * only reposition it, refreshingImpl puts the animation in its background and starts it, and
 * resetImpl stops the animation and restores the icon. Each state pins the image to the top with
 * an 80 dip left margin, which dip2px converts to pixels from the display density.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class CustomLoadingLayout extends LoadingLayout {

    static final int ANIMATION_DURATION = 1200;


    private AnimationDrawable mAnimation;

    private float mRotationPivotX, mRotationPivotY;

    private final boolean mRotateDrawableWhilePulling;

    private Context context;

    public CustomLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        
        this.context = context;

        // When the attribute is unset this is true. Here it only decides whether the refresh
        // animation loops (true) or plays once.
        mRotateDrawableWhilePulling = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);
    }

    public void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            // The pivot is half the intrinsic size, rounded; a 25 px wide drawable gives 13 (12.5
            // rounds up).
            mRotationPivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
            mRotationPivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
        }
    }

    protected void onPullImpl(float scaleOfLayout) {

    }

    protected void refreshingImpl() {
    	// Clearing the foreground leaves only the animated background visible.
    	mHeaderImage.setImageResource(android.R.color.transparent);
    	mHeaderImage.setBackgroundResource(R.anim.custom_loading);
    	// The cast requires the image to sit in a FrameLayout; any other parent throws
    	// ClassCastException.
    	FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mHeaderImage.getLayoutParams();
    	layoutParams.leftMargin = dip2px(80);
    	layoutParams.gravity = Gravity.TOP;
    	mHeaderImage.setLayoutParams(layoutParams);
        // The background now comes from R.anim.custom_loading, so the cast holds only while that
        // resource is an animation list.
        mAnimation = (AnimationDrawable) mHeaderImage.getBackground();
        if (mRotateDrawableWhilePulling) {
            // A looping animation runs until resetImpl stops it.
            mAnimation.setOneShot(false);
        } else {
        	mAnimation.setOneShot(true);
        }
        mAnimation.start();
    }

    protected void resetImpl() {
        // The layout and static icon are restored after any refresh, also when a one-shot
        // animation has already finished.
        if (mAnimation != null) {
            // mAnimation stays null until the first refresh, so a reset before then leaves the
            // image as it is.
            mAnimation.stop();
        	FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mHeaderImage.getLayoutParams();
	    	layoutParams.leftMargin = dip2px(80);
	    	layoutParams.gravity = Gravity.TOP;
	    	mHeaderImage.setLayoutParams(layoutParams);
        	// Restores the same icon that getDefaultDrawableResId supplies.
        	mHeaderImage.setImageResource(R.drawable.ico_loading);
        	mHeaderImage.setBackgroundResource(android.R.color.transparent);
        }
    }

    protected void pullToRefreshImpl() {
    	FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mHeaderImage.getLayoutParams();
    	layoutParams.leftMargin = dip2px(80);
    	layoutParams.gravity = Gravity.TOP;
    	mHeaderImage.setLayoutParams(layoutParams);
    }

    protected void releaseToRefreshImpl() {
    	FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mHeaderImage.getLayoutParams();
    	layoutParams.leftMargin = dip2px(80);
    	layoutParams.gravity = Gravity.TOP;
    	mHeaderImage.setLayoutParams(layoutParams);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.ico_loading;
    }
    
    public  int dip2px(float dipValue) {  
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // Relies on the context saved in the constructor.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final float scale = displayMetrics.density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 80 dip at density 1.5 gives
        // 120.5, then 120; at density 2.0 it gives 160.
        return (int) (dipValue * scale + 0.5f);  
    }


}
