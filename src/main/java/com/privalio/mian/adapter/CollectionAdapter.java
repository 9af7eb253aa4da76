/*
 * Binds GetList feed entries with an avatar, name, time, title, a thumbnail scaled to the content
 * width, counts and actions. The like button calls saveDig or delDig. These run a RestService call
 * in a BaseTask and change the model and count view only when the result code matches
 * ErrorCode.SUCCESS; a logged-out user is sent to LoginActivity instead. Other taps open
 * CaoImgActivity, CollectionActivity or ShareActivity with the item's fields as extras. Several
 * views are assigned twice in setData, and the later assignment is what shows.
 */
package com.privalio.mian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetList;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.SaveDig;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.CaoImgActivity;
import com.privalio.mian.ui.CollectionActivity;
import com.privalio.mian.ui.LoginActivity;
import com.privalio.mian.ui.ShareActivity;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.StringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CollectionAdapter extends SuperAdapter<GetList> {

	/**
	 * Kept for starting activities and reading resources inside the listeners and tasks.
	 */
	private Context context;

	public CollectionAdapter(Context mContext, List<GetList> mData,
			int layoutResId) {
		super(mContext, mData, layoutResId);
		this.context = mContext;
	}

	@Override
	protected void setData(int pos, View convertView,
			final GetList itemData) {

		ImageView tv_avatar = getViewFromHolder(convertView, R.id.tv_avatar);
		TextView tv_name = getViewFromHolder(convertView, R.id.tv_name);
		TextView tv_updateTime = getViewFromHolder(convertView,
				R.id.tv_updateTime);

		TextView tv_title = getViewFromHolder(convertView, R.id.tv_title);
		final ImageView img_thumb = getViewFromHolder(convertView,
				R.id.img_thumb);

		final TextView tv_zanNum = getViewFromHolder(convertView,
				R.id.tv_zanNum);
		TextView tv_zhuanNum = getViewFromHolder(convertView, R.id.tv_zhuanNum);
		TextView tv_commentNum = getViewFromHolder(convertView,
				R.id.tv_commentNum);

		final LinearLayout layout_lastView = getViewFromHolder(convertView,
				R.id.layout_lastView);
		TextView tv_imgNum = getViewFromHolder(convertView, R.id.tv_imgNum);

		final LinearLayout layout_bottom = getViewFromHolder(convertView,
				R.id.layout_bottom);

		LinearLayout layout_zan = getViewFromHolder(convertView,
				R.id.layout_zan);
		LinearLayout layout_comment = getViewFromHolder(convertView,
				R.id.layout_comment);
		LinearLayout layout_share = getViewFromHolder(convertView,
				R.id.layout_share);

		App.downloadImage(tv_avatar, itemData.cover);
		tv_name.setText(StringUtil.nullToEmpty(itemData.name));
		// The L suffix makes the product long, so a seconds value such as 1500000000 can't
		// overflow int when turned into milliseconds.
		tv_updateTime
				.setText(DateUtil.convertTime(itemData.addtime * 1000L));
		tv_title.setText(StringUtil.nullToEmpty(itemData.title));
		tv_zanNum.setText(StringUtil.nullToEmpty(itemData.dig + ""));

		tv_commentNum.setText(StringUtil.nullToEmpty(itemData.comment + ""));
		tv_imgNum.setText(StringUtil.nullToEmpty(itemData.imgnum + ""));

		// Once loaded, the thumbnail is sized to the screen width minus two dp18 margins, with its
		// height scaled to match. For example, 1080 px with dp18 at 54 px gives w = 972, and a 600
		// x 400 bitmap becomes 972 x 648.
		App.downloadImage(img_thumb, itemData.thumb,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View v) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View v,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap bm) {
						if (bm != null) {
							int w = App.getInstance().getSizeUtil()
									.getScreenWidth()
									- getContext()
											.getResources()
											.getDimensionPixelSize(
													R.dimen.dp18)
									* 2;
							v.getLayoutParams().height = w * bm.getHeight()
									/ bm.getWidth();
							v.getLayoutParams().width = w;
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View v) {
					}
				});

		// These are set visible on each bind so a recycled row never keeps a hidden state.
		layout_bottom.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_imgNum.setVisibility(View.VISIBLE);

		// The icon follows isdig here, and the success handlers set it again right away.
		if (itemData.isdig == 1) {
			tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.ico_like_pressed),
					null, null, null);
		} else {
			tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.ico_like_normal),
					null, null, null);
		}
		layout_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isdig picks the request to send. It flips, like the count and icon, only
				// when the server reports success.
				if (itemData.isdig == 1) {
					delDig(itemData.id, itemData, tv_zanNum);
				} else {
					saveDig(itemData.id, itemData, tv_zanNum);
				}
			}
		});

		layout_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Extras are the id as a string and "index" as the origin.
				Intent intent = new Intent(context, CaoImgActivity.class);
				intent.putExtra("id", itemData.id + "");
				intent.putExtra("from", "index");
				context.startActivity(intent);
			}
		});

		App.downloadImage(tv_avatar, itemData.cover);

		tv_name.setText(StringUtil.nullToEmpty(itemData.name));
		tv_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the entry's collection, passing cid as a string and the name as the title.
				Intent i = new Intent(context, CollectionActivity.class);
				i.putExtra("cid", itemData.cid + "");
				i.putExtra("title", itemData.name);
				App.getInstance().isLogin();
				context.startActivity(i);
			}
		});

		tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, CollectionActivity.class);
				i.putExtra("cid", itemData.cid + "");
				i.putExtra("title", itemData.name);
				App.getInstance().isLogin();
				context.startActivity(i);
			}
		});

		tv_updateTime
				.setText(DateUtil.convertTime(itemData.addtime * 1000L));
		tv_updateTime.setVisibility(View.VISIBLE);

		tv_title.setText(StringUtil.nullToEmpty(itemData.title));

		// A count of zero or below shows the placeholder text instead of a number. This replaces
		// the plain count set earlier.
		if (itemData.dig <= 0) {
			tv_zanNum.setText(StringUtil.nullToEmpty("赞"));
		} else {
			tv_zanNum
					.setText(StringUtil.nullToEmpty(itemData.dig + ""));
		}
		// The share screen gets the thumbnail, the title and the share URL as its content.
		layout_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ShareActivity.class);
				intent.putExtra("share_pic",
						itemData.thumb);
				intent.putExtra("share_title",
						itemData.title);
				intent.putExtra("share_content",
						itemData.shareurl);
				context.startActivity(intent);
			}
		});

		if (itemData.comment <= 0) {
			tv_commentNum.setText(StringUtil.nullToEmpty("吐 槽"));
		} else {
			tv_commentNum
					.setText(StringUtil.nullToEmpty(itemData.comment + ""));
		}

		// The image count is shown, formatted with pic_num, only when an entry has more than one
		// image. Otherwise the text is cleared and the view is removed from layout.
		if (itemData.imgnum > 1) {
			tv_imgNum.setText(StringUtil.nullToEmpty(
					context.getString(R.string.pic_num, itemData.imgnum)));
			tv_imgNum.setVisibility(View.VISIBLE);
		} else {
			tv_imgNum.setText("");
			tv_imgNum.setVisibility(View.GONE);
		}
		// Repeats the thumbnail load and resize, this time writing to img_thumb instead of the
		// loader's view argument.
		App.downloadImage(img_thumb, itemData.thumb,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View v) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View v,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap bm) {
						if (bm != null) {
							int w = App.getInstance().getSizeUtil()
									.getScreenWidth()
									- getContext()
											.getResources()
											.getDimensionPixelSize(
													R.dimen.dp18)
									* 2;
							img_thumb.getLayoutParams().height = w * bm.getHeight() / bm.getWidth();
							img_thumb.getLayoutParams().width = w;
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View v) {
					}
				});
		
		// Tapping the row opens CaoImgActivity from "collect". Here cid is passed in its own type,
		// unlike the string cid used for CollectionActivity.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,
						CaoImgActivity.class);
				intent.putExtra("id", itemData.id
						+ "");
				intent.putExtra("from", "collect");
				intent.putExtra("cid", itemData.cid);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 赞
	 */
	private void saveDig(final String id, final GetList item,
			final TextView tv_zanNum) {
		// Sends nothing unless a user is logged in. The request carries that user's uid and the
		// item id, and BaseTask shows its loading text while the request runs.
		if (App.getInstance().isLogin()) {
			new BaseTask<ResultData<SaveDig>>(context, "加载中...") {
				@Override
				public ResultData<SaveDig> getData(Object... objs)
						throws Exception {

					RestService service = new RestService();
					return service.saveDig(App.getInstance().getLoginUser()
							.getUid(), id);
				}

				@Override
				public void onSuccess(ResultData<SaveDig> mData) {

					// On success the count goes up only if it is not negative, so 4 becomes 5.
					// notifyDataSetChanged then rebinds the rows, and setData reapplies the icon
					// and count from the model.
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						item.isdig = 1;
						if (item.dig >= 0) {
							item.dig = item.dig + 1;
							tv_zanNum.setText(item.dig + "");

							tv_zanNum
									.setCompoundDrawablesWithIntrinsicBounds(
											context.getResources()
													.getDrawable(
															R.drawable.ico_like_pressed),
											null, null, null);
							notifyDataSetChanged();
						}
					} else if (mData != null) {// 获取数据失败
						// A non-success code shows the server's message, and the model is left
						// unchanged.
						NewToast.makeText(context, mData.getMessage());
					}
				}

				@Override
				public void onFailure() {

					super.onFailure();
				}

			}.execute();
		} else {

			// Logged-out users are sent to log in, and isdig stays as it was.
			Intent i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
		}
	}

	/*
	 * 取消赞
	 */
	private void delDig(final String id, final GetList item,
			final TextView tv_zanNum) {
		if (App.getInstance().isLogin()) {
			new BaseTask<ResultData<SaveDig>>(context, "加载中...") {
				@Override
				public ResultData<SaveDig> getData(Object... objs)
						throws Exception {

					RestService service = new RestService();
					return service.delDig(App.getInstance().getLoginUser()
							.getUid(), id);
				}

				@Override
				public void onSuccess(ResultData<SaveDig> mData) {

					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						// The count is decremented before the check, so a number shows only when
						// the new count is at least 1. A count of 2 becomes 1 and shows "1", while
						// 1 becomes 0 and shows the placeholder, which matches what setData shows
						// on rebind.
						item.isdig = 0;
						--item.dig;
						if (item.dig - 1 >= 0) {
							tv_zanNum.setText(item.dig + "");
						} else {
							tv_zanNum.setText("赞");
						}

						tv_zanNum
								.setCompoundDrawablesWithIntrinsicBounds(
										context.getResources()
												.getDrawable(
														R.drawable.ico_like_normal),
										null, null, null);
						notifyDataSetChanged();
					} else if (mData != null) {// 获取数据失败
						// The server's message is shown, and isdig and the count are left
						// unchanged.
						NewToast.makeText(context, mData.getMessage());
					}
				}

				@Override
				public void onFailure() {

					super.onFailure();
				}

			}.execute();
		} else {

			Intent i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
		}
	}

}
