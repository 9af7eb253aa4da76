/*
 * Fills the MySwitchView carousel from local drawable ids or from a list of ads. It then calls the
 * dots listener so the indicators can be rebuilt, and forces a relayout that places the images.
 * Local images get no click handler, while ad images open the ad page.
 */
package com.privalio.mian.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.privalio.mian.entity.Ad;

import java.util.List;

public class MyImageSwitchView extends MySwitchView {

    private MyImageSwitchView myImageSwitchView;

    public MyImageSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myImageSwitchView =this;
    }

    /**
     * 添加本地图片
     *
     * @param ImageIdList
     * @param onDotsLayoutListener
     */
    public void setImageLoader(Activity context, int[] ImageIdList, OnDotsLayoutListener onDotsLayoutListener) {
        // Images are appended after any children already present.
        for (int i = 0; i < ImageIdList.length; i++) {
            addImagesView(getContext(), ImageIdList[i], null);
        }
        // The listener is called without a null check, so it must be set.
        onDotsLayoutListener.onRefreshDotsLayout();
        refushLayout();
    }

    /**
     * 添加网络图片
     *
     * @param adList
     * @param onDotsLayoutListener
     */
    public void setImageLoaderUrl(Activity context, List<Ad> adList,
                                  final int defaultResId, OnDotsLayoutListener onDotsLayoutListener) {
        for (Ad ad : adList) {
            addNetWorkImagesView(getContext(), ad, defaultResId, null);
        }
        onDotsLayoutListener.onRefreshDotsLayout();
        refushLayout();
    }

    /**
     * 刷新界面上面的图片，点点的View
     */
    public interface OnDotsLayoutListener {
        public void onRefreshDotsLayout();
    }
}
