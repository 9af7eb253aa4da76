/*
 * Binds a ChatEntity row with the sender's avatar, nickname, message text and a readable time.
 * Null strings are shown as empty.
 */
package com.privalio.mian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.ChatEntity;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.StringUtil;

import java.util.List;

public class ChatRecordAdapter extends SuperAdapter<ChatEntity> {

    public ChatRecordAdapter(Context mContext, List<ChatEntity> mData, int layoutResId) {
        super(mContext, mData, layoutResId);
    }

    @Override
    protected void setData(int pos, View convertView, ChatEntity itemData) {

        ImageView headpic = getViewFromHolder(convertView, R.id.headpic);
        TextView text_msg = getViewFromHolder(convertView, R.id.text_msg);
        TextView text_time = getViewFromHolder(convertView, R.id.text_time);
        TextView text_nickname = getViewFromHolder(convertView, R.id.text_nickname);

        // The current layout width of the avatar view is passed to the image download.
        App.downloadImage(headpic, StringUtil.nullToEmpty(itemData.getHeadpic()),
                headpic.getLayoutParams().width);

        text_nickname.setText(StringUtil.nullToEmpty(itemData.getNickname()));
        text_msg.setText(StringUtil.nullToEmpty(itemData.getText()));

        // getDateTime holds seconds as a string and is turned into milliseconds, so "1500000000"
        // becomes 1500000000000. A null or non-numeric value throws NumberFormatException.
        text_time.setText(DateUtil
                .convertTime(Long.valueOf(itemData.getDateTime()) * 1000));
    }

}
