/*
 * Binds each BookingGuideModel to a cell with its name, a square cover image and an arrow that
 * marks it as chosen. Tapping the image flips the item's isorder between 1 and 0 and shows or
 * hides the arrow. The flag lives on the model, so a recycled cell redraws the right arrow on its
 * next bind. getSelectIds then reads those flags back to collect the chosen ids.
 */
package com.privalio.mian.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.BookingGuideModel;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.StringUtil;
import com.privalio.mian.widget.BezelImageView;

import java.util.ArrayList;
import java.util.List;

public class BookingGuideAdapter extends SuperAdapter<BookingGuideModel> implements
        OnClickListener {

    private final int imgWidth;
    private final int imgHeadWidth;

    public BookingGuideAdapter(Context mContext, List<BookingGuideModel> mData, int layoutResId) {
        super(mContext, mData, layoutResId);

        // Screen width minus five dp12 gaps, split into three columns. For example, 1080 px with
        // dp12 at 36 px gives (1080 - 180) / 3 = 300.
        imgWidth = ( App.getInstance().getSizeUtil().getScreenWidth() - mContext
                .getResources().getDimensionPixelSize(R.dimen.dp12) * 5) / 3;

        imgHeadWidth = App.getInstance().getSizeUtil().dip2px(24);
    }

    @Override
    protected void setData(int pos, View convertView, final BookingGuideModel itemData) {

        TextView text_name = getViewFromHolder(convertView, R.id.text_name);
        final BezelImageView img_icon = getViewFromHolder(convertView, R.id.img_icon, imgWidth,
                imgWidth); // 图片样式
        final ImageView img_arraw = getViewFromHolder(convertView, R.id.img_arraw);

        // The listener is replaced on every bind, so a recycled cell always toggles the item it
        // now shows. It changes only the model and this arrow; no notifyDataSetChanged is needed.
        img_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemData.isorder == 1) {
                    itemData.isorder = 0;
                    img_arraw.setVisibility(View.INVISIBLE);
                } else {
                    itemData.isorder = 1;
                    img_arraw.setVisibility(View.VISIBLE);
                }
            }
        });

        // 显示箭头
        if (itemData.isorder == 1) {
            // Visibility is set on both branches because convertView may still carry the previous
            // item's arrow state.
            img_arraw.setVisibility(View.VISIBLE);
        } else {
            img_arraw.setVisibility(View.INVISIBLE);
        }

        text_name.setText(StringUtil.nullToEmpty(itemData.name));
        App.getInstance().downloadImage(img_icon, itemData.cover); // 图片显示
    }

    /**
     * Walks positions 0 to getCount() - 1 and turns each numeric id into a string. It returns an
     * empty list when nothing is chosen.
     */
    public ArrayList<String> getSelectIds() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            BookingGuideModel model = getData().get(i);
            if (model.isorder == 1) {
                list.add(model.id + "");
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
    }

}
