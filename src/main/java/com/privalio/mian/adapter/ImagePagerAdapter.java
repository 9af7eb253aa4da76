package com.privalio.mian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privalio.mian.entity.Ad;
import com.privalio.mian.ui.AdActivity;
import com.privalio.mian.ui.base.App;

import java.util.List;

/**
 * One picture per Ad; a tap opens AdActivity with the ad's title and url. With an infinite loop
 * the count is Integer.MAX_VALUE and position % size picks the ad.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Ad> list;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<Ad> list) {
        this.context = context;
        this.list = list;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Ad ad = list.get(position % list.size());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, AdActivity.class);
                intent.putExtra("title", ad.title);
                intent.putExtra("url", ad.url);
                context.startActivity(intent);
            }
        });
        App.downloadImage(imageView, ad.img);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
