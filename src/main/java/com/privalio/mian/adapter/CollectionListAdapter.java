/*
 * Lists GetList entries by title only. Tapping a row opens CaoImgActivity with the same extras as
 * a full CollectionAdapter row: the id as a string, "collect" as the origin and cid in its own
 * type.
 */
package com.privalio.mian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetList;
import com.privalio.mian.ui.CaoImgActivity;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.StringUtil;

import java.util.List;

public class CollectionListAdapter extends SuperAdapter<GetList> {

	private Context context;

	public CollectionListAdapter(Context mContext, List<GetList> mData,
			int layoutResId) {
		super(mContext, mData, layoutResId);
		this.context = mContext;
	}

	@Override
	protected void setData(int pos, View convertView, final GetList itemData) {
		TextView tv_title = getViewFromHolder(convertView, R.id.tv_title);
		tv_title.setText(StringUtil.nullToEmpty(itemData.title));
		// The click listener is set again on every bind, so a recycled row opens the entry it now
		// shows.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, CaoImgActivity.class);
				intent.putExtra("id", itemData.id + "");
				intent.putExtra("from", "collect");
				intent.putExtra("cid", itemData.cid);
				context.startActivity(intent);
			}
		});
	}

}
