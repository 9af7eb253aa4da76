/*
 * Binds each GetListNew item to a list row in one of two forms that share the same views. Items
 * with ad==1 show as an ad card that opens AdActivity when tapped. All other items show as a post
 * with like, comment and share controls. Tapping the like area calls saveDig or delDig depending
 * on isdig, and only a success code from RestService changes the item's isdig and dig fields and
 * the like view before notifyDataSetChanged runs. Users who are not logged in are sent to
 * LoginActivity instead, and both row forms resize the thumbnail to the screen width once its
 * bitmap loads.
 */
package com.privalio.mian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Adapter over GetListNew rows; the item list and layout resource go to SuperAdapter, which
 * supplies getViewFromHolder and notifyDataSetChanged.
 */
public class MyPrisedAdapter extends SuperAdapter<GetListNew> {

	/**
	 * Kept for starting activities and reading drawables and strings in click handlers and task
	 * callbacks.
	 */
	private Context context;
	
	public MyPrisedAdapter(Context context, List<GetListNew> data,
			int layoutRes) {
		super(context, data, layoutRes);
		
		this.context = context;
	}

	/**
	 * Both branches set the visibility of the views they share, such as layout_bottom, tv_title,
	 * tv_imgNum, tv_updateTime and layout_lastView, so a row bound earlier as the other kind does
	 * not keep its old state.
	 */
	@Override
	protected void setData(int pos, View convertView, final GetListNew itemData) {
		
		
		final ImageView tv_avatar = getViewFromHolder(convertView, R.id.tv_avatar);
		TextView tv_name = getViewFromHolder(convertView, R.id.tv_name);
		TextView tv_updateTime = getViewFromHolder(convertView, R.id.tv_updateTime);
		TextView tv_title = getViewFromHolder(convertView, R.id.tv_title);
		final ImageView img_thumb = getViewFromHolder(convertView, R.id.img_thumb);
		final TextView tv_zanNum = getViewFromHolder(convertView, R.id.tv_zanNum);
		final TextView tv_zhuanNum = getViewFromHolder(convertView, R.id.tv_zhuanNum);
		final TextView tv_commentNum = getViewFromHolder(convertView, R.id.tv_commentNum);
		LinearLayout layout_lastView = getViewFromHolder(convertView, R.id.layout_lastView);
		TextView tv_imgNum = getViewFromHolder(convertView, R.id.tv_imgNum);
		LinearLayout layout_bottom = getViewFromHolder(convertView, R.id.layout_bottom);
		LinearLayout layout_zan = getViewFromHolder(convertView, R.id.layout_zan);
		LinearLayout layout_comment = getViewFromHolder(convertView, R.id.layout_comment);
		LinearLayout layout_share = getViewFromHolder(convertView, R.id.layout_share);
		
		
		// Ad rows take their avatar from icon, name from title, caption from desc and image from
		// img, and hide the action bar, timestamp, image count and separator.
		if(itemData.ad==1){//广告
			layout_bottom.setVisibility(View.GONE);
			// TextUtils.isEmpty is true for both null and "", so an ad without a description hides
			// the caption entirely.
			if(TextUtils.isEmpty(itemData.desc)){
				tv_title.setText("");
				tv_title.setVisibility(View.GONE);
			}else{
				tv_title.setText(StringUtil.nullToEmpty(itemData.desc));
				tv_title.setVisibility(View.VISIBLE);
			}
			tv_imgNum.setVisibility(View.GONE);
			App.downloadImage(tv_avatar, itemData.icon);
			tv_name.setText(StringUtil.nullToEmpty(itemData.title));
			tv_updateTime.setText("");
			tv_updateTime.setVisibility(View.GONE);
			layout_lastView.setVisibility(View.GONE);
			// The image view's size is set only after the bitmap arrives, because its aspect ratio
			// is unknown until then.
			App.downloadImage(img_thumb, itemData.img,  new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// Target width is the screen width minus a dp8 margin on each side.
						int w = App.getInstance().getSizeUtil().getScreenWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp8)*2;

						// Height keeps the bitmap's aspect ratio; multiplying before dividing
						// keeps precision, e.g. w=1000 and a 600x300 bitmap give 1000*300/600 =
						// 500.
						view.getLayoutParams().height =  w * loadedImage.getHeight() / loadedImage.getWidth();
						view.getLayoutParams().width = w;

					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
				
			});
			
			// 跳转广告连接
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The ad page receives the ad's title and url as extras.
					Intent intent = new Intent(context, AdActivity.class);
					intent.putExtra("title", itemData.title);
					intent.putExtra("url", itemData.url);
					context.startActivity(intent);
				}
			});
			
		}else{
			// Post rows re-show the views the ad branch hides.
			layout_bottom.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			tv_imgNum.setVisibility(View.VISIBLE);
			
			//是否点赞
			if(itemData.isdig==1){
				// Sets the like icon from isdig so the pressed state matches the server's view of
				// this user.
				tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
						.getDrawable(R.drawable.ico_like_pressed), null, null, null);
			}else{
				tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
						.getDrawable(R.drawable.ico_like_normal), null, null, null);
			}
			
			//赞
			layout_zan.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// isdig picks the request. It flips, like the count and icon, only when the
					// server reports success, so the next tap sends the opposite request.
					if(itemData.isdig==1){
						delDig(itemData.id,itemData,tv_zanNum);
					}else{
						saveDig(itemData.id,itemData,tv_zanNum);
					}
					
				}
			});
			
			//评论
			layout_comment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Opens the post detail screen with the id as a string and "dig" as the
					// source, the same extras as a tap on the whole row.
					Intent intent = new Intent(context, CaoImgActivity.class);
					intent.putExtra("id", itemData.id+"");
					intent.putExtra("from", "dig");
					context.startActivity(intent);
					
				}
			});
			
			App.downloadImage(tv_avatar, itemData.cover);
			tv_name.setText(StringUtil.nullToEmpty(itemData.name));
			// addtime is in seconds; the long literal 1000L keeps the product from overflowing
			// int, e.g. 1,500,000,000 * 1000 is far above Integer.MAX_VALUE.
			tv_updateTime.setText(DateUtil.convertTime(itemData.addtime * 1000L));
			tv_updateTime.setVisibility(View.VISIBLE);
			tv_title.setText(StringUtil.nullToEmpty(itemData.title));
			// A count of zero or less shows the placeholder label instead of a number.
			if (itemData.dig <= 0) {
				tv_zanNum.setText(StringUtil.nullToEmpty("赞"));
			} else {
				tv_zanNum.setText(StringUtil.nullToEmpty(itemData.dig + ""));
			}
			
			layout_share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShareActivity.class);
					// Sharing passes thumb as the picture, title as the heading and shareurl as
					// the content.
					intent.putExtra("share_pic", itemData.thumb);
					intent.putExtra("share_title", itemData.title);
					intent.putExtra("share_content", itemData.shareurl);
					context.startActivity(intent);
				}
			});
			
			// As with likes, no comments means a placeholder label instead of "0".
			if (itemData.comment <= 0) {
				tv_commentNum.setText(StringUtil.nullToEmpty("吐 槽"));
			} else {
				tv_commentNum.setText(StringUtil.nullToEmpty(itemData.comment + ""));
			}
			// The image-count badge appears only for more than one image; imgnum 3 is formatted
			// through R.string.pic_num, while 0 or 1 hides it.
			if (itemData.imgnum > 1) {
				tv_imgNum.setText(StringUtil.nullToEmpty(context.getString(R.string.pic_num, itemData.imgnum)));
				tv_imgNum.setVisibility(View.VISIBLE);
			} else {
				tv_imgNum.setText("");
				tv_imgNum.setVisibility(View.GONE);
			}
			// isSeparateItem alone decides whether the separator layout below the post is shown.
			if(itemData.isSeparateItem){
				layout_lastView.setVisibility(View.VISIBLE);
			}else{
				layout_lastView.setVisibility(View.GONE);
			}
			App.downloadImage(img_thumb, itemData.thumb,  new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// Post images use a dp18 margin per side, so they come out narrower than
						// ad images with the same screen width.
						int w = App.getInstance().getSizeUtil().getScreenWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp18)*2;

						view.getLayoutParams().height =  w * loadedImage.getHeight() / loadedImage.getWidth();
						view.getLayoutParams().width = w;
						
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
				
			});
			
			// A tap anywhere else on a post row opens the same detail screen as the comment
			// button.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CaoImgActivity.class);
					intent.putExtra("id", itemData.id+"");
					intent.putExtra("from", "dig");
					context.startActivity(intent);
				}
			});
		}
		

	}
	
	
	//点赞
	
		private void saveDig(final String id, final GetListNew item, final TextView tv_zanNum) {
			// Without a login no request is sent; the user is taken to LoginActivity instead.
			if (App.getInstance().isLogin()) {
				// getData sends the like request with the logged-in user's uid and the item id,
				// and onSuccess receives its ResultData.
				BaseTask<ResultData<SaveDig>> task = new BaseTask<ResultData<SaveDig>>(context,"加载中...") {

					@Override
					public ResultData<SaveDig> getData(Object... params)
							throws Exception {
						RestService service = new RestService();
						return service.saveDig(App.getInstance().getLoginUser().getUid(), id);
					}

					public void onSuccess(ResultData<SaveDig> mData) {
						// Only the SUCCESS code changes local state; any other code leaves the
						// item as it was and shows the server's message.
						if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
							item.isdig = 1;
							// 更新点赞数
							if (item.dig >= 0) {
								// The count and icon are updated only when dig is not negative,
								// e.g. 0 becomes 1 and shows "1"; for a negative dig, isdig still
								// becomes 1 but the view stays unchanged.
								item.dig++;
								tv_zanNum.setText(item.dig + "");
								tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(
										context.getResources().getDrawable(
												R.drawable.ico_like_pressed),
												null, null, null);
								// Re-binding through setData redraws the row from the updated
								// item, so the list and the item fields stay in step.
								notifyDataSetChanged();
							}

						} else if(mData!=null){
							NewToast.makeText(context, mData.getMessage());
						}
					};

					@Override
					public void onFailure() {
						// Failure handling is left entirely to BaseTask; local state is not
						// touched.
						super.onFailure();
					}
				};
				task.execute();
			} else {
				// 未登录跳转到登录界面
				Intent i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
			}
			
		}
		
		// 取消点赞
		private void delDig(final String id, final GetListNew item, final TextView tv_zanNum) {
			// Same login gate as saveDig: without a login, no request is sent and LoginActivity
			// opens instead.
			if (App.getInstance().isLogin()) {
				BaseTask<ResultData<SaveDig>> task = new BaseTask<ResultData<SaveDig>>(context,"加载中...") {

					@Override
					public ResultData<SaveDig> getData(Object... params)
							throws Exception {
						RestService service = new RestService();
						return service.delDig(App.getInstance().getLoginUser().getUid(), id);
					}

					public void onSuccess(ResultData<SaveDig> mData) {
						if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
							// isdig is cleared first so the next tap sends a like request.
							item.isdig = 0;
							// 更新点赞数
							item.dig--;
							// The test runs on the already decremented count: dig 3 becomes 2 and
							// shows "2", dig 2 becomes 1 and shows "1", and dig 1 becomes 0 and
							// shows the placeholder.
							if (item.dig - 1 >= 0) {
								tv_zanNum.setText(item.dig + "");
							} else {
								tv_zanNum.setText("赞");
							}
							tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
									.getDrawable(R.drawable.ico_like_normal), null, null,
									null);
							// As in saveDig, re-binding redraws the row from the item's new isdig
							// and dig.
							notifyDataSetChanged();
						} else if(mData!=null){
							NewToast.makeText(context, mData.getMessage());
						}
					};

					@Override
					public void onFailure() {
						super.onFailure();
					}
				};
				task.execute();
			} else {
				// 未登录跳转到登录界面
				Intent i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
			}
			
		}

}
