/*
 * Binds home feed rows of two kinds, chosen by itemData.ad: a value of 1 is an advertisement,
 * anything else a post. Post rows show author, time, title, image count and like, comment and
 * share controls, and they open the post detail screen. Ad rows hide the action bar and open the
 * ad's url. Both kinds size their main image to the screen width once the bitmap loads. Liking
 * goes through saveDig or delDig, which need a logged-in user, send the request in a BaseTask and,
 * on a success code, update the item, the like label and the icon before redrawing the list.
 */
package com.privalio.mian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetListNew;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.SaveDig;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.AdActivity;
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

/**
 * 首页适配器
 */
public class HomeAdapter extends SuperAdapter<GetListNew> {
	/**
	 * Used to start every activity and read resources, so it must be able to start activities
	 * directly.
	 */
	private Context context;

	public HomeAdapter(Context context, List<GetListNew> mData, int layoutRes) {
		super(context, mData, layoutRes);
		this.context = context;
	}

	@Override
	protected void setData(int pos, View convertView, final GetListNew itemData) {
		ImageView tv_avatar = getViewFromHolder(convertView, R.id.tv_avatar);// 头像
		TextView tv_name = getViewFromHolder(convertView, R.id.tv_name);// 用户昵称
		TextView tv_updateTime = getViewFromHolder(convertView,
				R.id.tv_updateTime);// 时间
		TextView tv_title = getViewFromHolder(convertView, R.id.tv_title);// 标题
		final ImageView img_thumb = getViewFromHolder(convertView,
				R.id.img_thumb);// 图标
		final TextView tv_zanNum = getViewFromHolder(convertView,
				R.id.tv_zanNum);// 赞
		TextView tv_zhuanNum = getViewFromHolder(convertView, R.id.tv_zhuanNum);// 转发

		TextView tv_commentNum = getViewFromHolder(convertView,
				R.id.tv_commentNum);// 评论数
		LinearLayout layout_lastView = getViewFromHolder(convertView,
				R.id.layout_lastView);
		TextView tv_imgNum = getViewFromHolder(convertView, R.id.tv_imgNum);// 多图时的数量显示
		LinearLayout layout_bottom = getViewFromHolder(convertView,
				R.id.layout_bottom);
		LinearLayout layout_zan = getViewFromHolder(convertView, R.id.layout_zan);
		LinearLayout layout_comment = getViewFromHolder(convertView,
				R.id.layout_comment);
		LinearLayout layout_share = getViewFromHolder(convertView,
				R.id.layout_share);

		// Rows are recycled, so each branch sets the visibility, text and listeners of the views
		// it uses, letting a row that last showed an ad show a post and the reverse.
		if (itemData.ad != 1) {
			// 操作栏进行绘制
			layout_bottom.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			tv_imgNum.setVisibility(View.VISIBLE);

			// An isdig of 1 means the current user has liked this post, and it selects the filled
			// like icon instead of the outline one.
			if (itemData.isdig == 1) {
				tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources().getDrawable(R.drawable.ico_like_pressed),
						null, null, null);
			} else {
				tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources().getDrawable(R.drawable.ico_like_normal),
						null, null, null);
			}

			// 点赞
			layout_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The local flag picks the request. It flips, like the count and icon, only
					// when the server reports success.
					if (itemData.isdig == 1) {
						delDig(itemData.id, itemData, tv_zanNum);
					} else {
						saveDig(itemData.id, itemData, tv_zanNum);
					}

				}
			});

			// 评论
			layout_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The detail screen gets the post id as a string and from set to index.
					Intent intent = new Intent(context, CaoImgActivity.class);
					intent.putExtra("id", itemData.id + "");
					intent.putExtra("from", "index");
					context.startActivity(intent);

				}
			});

			App.downloadImage(tv_avatar, itemData.cover);
			tv_name.setText(StringUtil.nullToEmpty(itemData.name));

			tv_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							CollectionActivity.class);
					i.putExtra("cid", itemData.cid + "");
					i.putExtra("title", itemData.name);
					App.getInstance().isLogin();
					context.startActivity(i);

				}
			});

			tv_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							CollectionActivity.class);
					i.putExtra("cid", itemData.cid + "");
					i.putExtra("title", itemData.name);
					App.getInstance().isLogin();
					context.startActivity(i);

				}
			});


			// addtime is in seconds, held as a long, so multiplying by 1000 cannot overflow.
			tv_updateTime.setText(DateUtil.convertTime(itemData.addtime * 1000));
			tv_updateTime.setVisibility(View.VISIBLE);
			tv_title.setText(StringUtil.nullToEmpty(itemData.title));

			// A count of zero or below shows a word label in place of a number; comments below
			// follow the same rule.
			if (itemData.dig <= 0) {
				tv_zanNum.setText(StringUtil.nullToEmpty("赞"));
			} else {
				tv_zanNum.setText(StringUtil.nullToEmpty(itemData.dig + ""));
			}

			// 转发
			layout_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShareActivity.class);
					intent.putExtra("share_pic", itemData.thumb);
					intent.putExtra("share_title", itemData.title);
					intent.putExtra("share_content", itemData.shareurl);
					context.startActivity(intent);
				}
			});

			if (itemData.comment <= 0) {
				tv_commentNum.setText(StringUtil.nullToEmpty("吐 槽"));
			} else {
				tv_commentNum.setText(StringUtil
						.nullToEmpty(itemData.comment + ""));
			}

			// The count badge appears only for posts with more than one image, formatted through
			// the pic_num string.
			if (itemData.imgnum > 1) {
				tv_imgNum.setText(StringUtil.nullToEmpty(context.getString(
						R.string.pic_num, itemData.imgnum)));
				tv_imgNum.setVisibility(View.VISIBLE);
			} else {
				tv_imgNum.setText("");
				tv_imgNum.setVisibility(View.GONE);
			}

			App.downloadImage(img_thumb, itemData.thumb,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							// Scales the thumbnail to the screen width less twice the dp18 margin,
							// keeping the bitmap's aspect ratio. Example: a 1080 px screen with
							// dp18 at 54 px gives w = 972, and a 600 x 400 bitmap gets height 400
							// * 972 / 600 = 648. Multiplying before dividing keeps the precision
							// of the integer arithmetic.
							if (bitmap != null) {
								int w = App.getInstance().getSizeUtil()
										.getScreenWidth()
										- getContext().getResources()
												.getDimensionPixelSize(
														R.dimen.dp18) * 2;
								img_thumb.getLayoutParams().height = bitmap.getHeight() * w / bitmap.getWidth();
								img_thumb.getLayoutParams().width = w;
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

			// A tap anywhere else on a post row opens the same detail screen as the comment
			// control.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CaoImgActivity.class);
					intent.putExtra("id", itemData.id + "");
					intent.putExtra("from", "index");
					context.startActivity(intent);
				}
			});

		} else {

			layout_bottom.setVisibility(View.GONE);

			// The ad's desc fills the title slot; an empty or null desc hides the slot so no blank
			// line is left.
			if (TextUtils.isEmpty(itemData.desc)) {
				tv_title.setText("");
				tv_title.setVisibility(View.GONE);
			} else {
				tv_title.setText(StringUtil.nullToEmpty(itemData.desc));
				tv_title.setVisibility(View.VISIBLE);
			}

			tv_imgNum.setVisibility(View.GONE);

			// Ads use their own fields: icon as the avatar, title in the name slot and img as the
			// main image.
			App.downloadImage(tv_avatar, itemData.icon);
			tv_name.setText(StringUtil.nullToEmpty(itemData.title));
			// A recycled post row keeps the listeners that open its collection; an ad row has none.
			tv_avatar.setOnClickListener(null);
			tv_avatar.setClickable(false);
			tv_name.setOnClickListener(null);
			tv_name.setClickable(false);

			tv_updateTime.setText("");
			tv_updateTime.setVisibility(View.GONE);

			App.downloadImage(img_thumb, itemData.img, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap bitmap) {
					// Same aspect-ratio sizing as the post thumbnail, but with the narrower dp8
					// margin and applied to the view the loader passes back.
					if (bitmap != null) {
						int w = App.getInstance().getSizeUtil()
								.getScreenWidth()
								- getContext().getResources()
										.getDimensionPixelSize(R.dimen.dp8) * 2;
						view.getLayoutParams().height = bitmap.getHeight() * w / bitmap.getWidth();
						view.getLayoutParams().width = w;

					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The ad screen receives the ad's title and url.
					Intent intent = new Intent(context, AdActivity.class);
					intent.putExtra("title", itemData.title);
					intent.putExtra("url", itemData.url);
					context.startActivity(intent);
				}
			});

		}

	}

	// 点赞
	private void saveDig(final String id, final GetListNew item,
			final TextView tv_zanNum) {
		// Without a logged-in user no request is sent, and the login screen opens instead.
		if (App.getInstance().isLogin()) {
			new BaseTask<ResultData<SaveDig>>(context, "加载中...") {

				@Override
				public ResultData<SaveDig> getData(Object... objs)
						throws Exception {
					// getData builds the request from the logged-in user's uid and the post id,
					// and its ResultData reaches onSuccess.
					RestService service = new RestService();
					return service.saveDig(App.getInstance().getLoginUser()
							.getUid(), id);

				}

				@Override
				public void onSuccess(ResultData<SaveDig> mData) {
					// Only a code equal to the success value changes state; otherwise the server's
					// message, if any, is shown and the item keeps its old like state.
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						item.isdig = 1;
						// isdig becomes 1 either way, but the count, label and icon change only
						// when the count is not negative; notifyDataSetChanged then makes setData
						// redraw the row from the updated item.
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

					} else {
						if (mData != null) {
							NewToast.makeText(context, mData.getMessage());
						}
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

	// 取消点赞
	private void delDig(final String id, final GetListNew item,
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
						// The count drops by one, and the label shows the number only while the
						// new count is at least 1: dig 3 becomes 2 and shows 2, while dig 1
						// becomes 0 and shows the word label.
						item.isdig = 0;
						item.dig = item.dig - 1;
						if (item.dig - 1 >= 0) {
							tv_zanNum.setText(item.dig + "");
						} else {
							tv_zanNum.setText("赞");

						}

						tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(
								context.getResources().getDrawable(
										R.drawable.ico_like_normal), null,
								null, null);

						notifyDataSetChanged();

					} else {
						if (mData != null) {
							NewToast.makeText(context, mData.getMessage());
						}
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			}.execute();
		} else {
			// Same fallback as saveDig: with no logged-in user, the login screen opens and the
			// like stays as it was.
			Intent i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
		}
	}

}
