/*
 * Shows each GetView.Img at full screen width, with its height kept to the image's aspect ratio, a
 * progress bar while it loads and a refresh button after a failure. Load state is stored on the
 * model in failure and bar_hide, so a recycled row restores the right bar and button. Each loader
 * callback writes that state and the matching views together. Tapping refresh resets the state and
 * calls downloadImg again.
 */
package com.privalio.mian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetView;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.SuperAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CaoImgAdapter extends SuperAdapter<GetView.Img> implements OnClickListener {

    private final int imgWidth;
    private final int imgHeadWidth;
    private final int dh;
    /**
     * Null placeholders leave the view undrawn for an empty URI, while loading and on failure.
     * Images are cached in memory and on disk, rotated by EXIF data and sampled down by powers of
     * two.
     */
    private final DisplayImageOptions options;

    public CaoImgAdapter(Context mContext, List<GetView.Img> mData, int layoutResId) {
        super(mContext, mData, layoutResId);

        imgWidth = App.getInstance().getSizeUtil().getScreenWidth();

        imgHeadWidth = App.getInstance().getSizeUtil().dip2px(24);

        // Fallback row height of 250 dp, used when the item has no usable size.
        dh = App.getInstance().getSizeUtil().dip2px(250);

        options = new DisplayImageOptions.Builder().delayBeforeLoading(0)
                .showImageForEmptyUri(null).showImageOnLoading(null).showImageOnFail(null)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    @Override
    protected void setData(int pos, View convertView, final GetView.Img itemData) {

        int mh = dh;
        // The height keeps the image's aspect ratio at screen width. For example, 1080 px wide
        // with a 600 x 900 image gives 1080 * 900 / 600 = 1620. A height or width that isn't a
        // number, or a width of zero, keeps dh.
        if (itemData.width != null && itemData.width.length() > 0) {
            try {
                mh = imgWidth * Integer.parseInt(itemData.height) / Integer.parseInt(itemData.width);
            } catch (NumberFormatException | ArithmeticException e) {
                e.printStackTrace();
            }
        }

        final ImageView img_icon = getViewFromHolder(convertView, R.id.img_icon, imgWidth, mh);
        final ProgressBar bar = getViewFromHolder(convertView, R.id.progressBar);
        final ImageView img_refresh = getViewFromHolder(convertView, R.id.img_refresh);

        // Failure is cleared and the bar shown before retrying, so a rebind during the new load
        // shows progress rather than the button.
        img_refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemData.failure = false;
                img_refresh.setVisibility(View.GONE);
                bar.setVisibility(View.VISIBLE);
                itemData.bar_hide = false;
                downloadImg(itemData, img_icon, img_refresh, bar);
            }
        });

        // The download starts on every bind, and the lines below then re-apply the model's flags.
        // If the callback runs before they do, it has already updated those flags, so the views
        // stay consistent.
        downloadImg(itemData, img_icon, img_refresh, bar);

        if (itemData.failure) {
            img_refresh.setVisibility(View.VISIBLE);
        } else {
            img_refresh.setVisibility(View.GONE);
        }

        if (itemData.bar_hide) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every outcome writes failure and bar_hide along with the views. A cancel is handled like a
     * failure, so the user can retry it.
     */
    private void downloadImg(final GetView.Img itemData, final ImageView img_icon,
            final ImageView img_refresh, final ProgressBar bar) {

        App.getInstance().downloadImage(img_icon, itemData.path, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                itemData.failure = true; // download failure
                img_refresh.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);
                itemData.bar_hide = true;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                itemData.failure = false;
                img_refresh.setVisibility(View.GONE);
                // The decoded bitmap is set on the view explicitly, inside the same callback that
                // hides the bar.
                img_icon.setImageBitmap(bitmap);
                bar.setVisibility(View.GONE);
                itemData.bar_hide = true;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                itemData.failure = true;
                img_refresh.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);
                itemData.bar_hide = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

}
