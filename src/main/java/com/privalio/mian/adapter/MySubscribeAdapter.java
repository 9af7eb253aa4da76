/*
 * Binds each GetListOrder item to a post row with like, comment and share controls, without the ad
 * form found in MyPrisedAdapter. Tapping the avatar or the name opens CollectionActivity for the
 * item's cid, and the comment button and a tap on the row each open the post detail screen with
 * different source extras. Liking follows the same flow as MyPrisedAdapter: saveDig or delDig,
 * chosen by isdig, sends the integer id as a string and changes isdig, dig and the like view only
 * on a success code. Users who are not logged in are sent to LoginActivity, and the thumbnail is
 * resized once its bitmap loads.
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
import com.privalio.mian.entity.GetListOrder;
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

/**
 * Adapter over GetListOrder rows; SuperAdapter supplies view lookup and notifyDataSetChanged.
 */
public class MySubscribeAdapter extends SuperAdapter<GetListOrder> {

	/**
	 * Used for starting activities and reading resources in click handlers and task callbacks.
	 */
	private Context context;
	
	public MySubscribeAdapter(Context context, List<GetListOrder> data,
			int layoutRes) {
		super(context, data, layoutRes);
		
		this.context = context;
	}
	
	@Override
	protected void setData(int pos, View convertView, final GetListOrder itemData) {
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
		
		// These are set unconditionally, so a reused row always starts with the post layout before
		// the image count is decided below.
		layout_bottom.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_imgNum.setVisibility(View.VISIBLE);
		
		//是否点赞
		if(itemData.isdig==1){
			// The icon reflects isdig as last reported by the server or set after a successful
			// request.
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
				
				// isdig picks the request and flips, like the counts, only on a successful
				// response, so it stays as the server has it.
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
				
				// The comment button passes "index" as the source, while a tap on the row passes
				// "order".
				Intent intent = new Intent(context, CaoImgActivity.class);
				intent.putExtra("id", itemData.id+"");
				intent.putExtra("from", "index");
				context.startActivity(intent);
				
			}
		});
		
		
		App.downloadImage(tv_avatar, itemData.cover);
		tv_name.setText(StringUtil.nullToEmpty(itemData.name));
		// Avatar and name both open the collection for cid, with the item's name as the screen
		// title; neither checks the login state before starting it.
		tv_avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(context, CollectionActivity.class);
				i.putExtra("cid", itemData.cid+"");
				i.putExtra("title", itemData.name);
				App.getInstance().isLogin();
		    	
				context.startActivity(i);
			}
		});
		tv_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(context, CollectionActivity.class);
				i.putExtra("cid", itemData.cid+"");
				i.putExtra("title", itemData.name);
				App.getInstance().isLogin();
		    	
				context.startActivity(i);
			}
		});
		
		// addtime is in seconds; 1000L makes the product a long in milliseconds, so it does not
		// overflow int.
		tv_updateTime.setText(DateUtil.convertTime(itemData.addtime * 1000L));
		tv_updateTime.setVisibility(View.VISIBLE);
		tv_title.setText(StringUtil.nullToEmpty(itemData.title));
		// A count of zero or less shows the placeholder label in place of a number.
		if (itemData.dig <= 0) {
			tv_zanNum.setText(StringUtil.nullToEmpty("赞"));
		} else {
			tv_zanNum.setText(StringUtil.nullToEmpty(itemData.dig + ""));
		}

		layout_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShareActivity.class);
				// The share screen gets thumb as the picture, title as the heading and shareurl as
				// the content.
				intent.putExtra("share_pic", itemData.thumb);
				intent.putExtra("share_title", itemData.title);
				intent.putExtra("share_content", itemData.shareurl);
				context.startActivity(intent);
			}
		});
		
		// No comments shows a placeholder label rather than "0".
		if (itemData.comment <= 0) {
			tv_commentNum.setText(StringUtil.nullToEmpty("吐 槽"));
		} else {
			tv_commentNum.setText(StringUtil.nullToEmpty(itemData.comment + ""));
		}
		// The badge is shown only for more than one image, e.g. imgnum 4 is formatted through
		// R.string.pic_num, while 0 or 1 hides it.
		if (itemData.imgnum > 1) {
			tv_imgNum.setText(StringUtil.nullToEmpty(context.getString(R.string.pic_num, itemData.imgnum)));
			tv_imgNum.setVisibility(View.VISIBLE);
		} else {
			tv_imgNum.setText("");
			tv_imgNum.setVisibility(View.GONE);
		}
		App.downloadImage(img_thumb, itemData.thumb,  new ImageLoadingListener(){

			

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
		    		// Width is the screen width less a dp18 margin on each side.
		    		int w = App.getInstance().getSizeUtil().getScreenWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp18)*2;
			    	
			    	// Resizes img_thumb through the captured reference, keeping the aspect ratio,
			    	// e.g. w=900 and a 300x600 bitmap give 900*600/300 = 1800.
			    	img_thumb.getLayoutParams().height = w * loadedImage.getHeight() / loadedImage.getWidth();
			    	img_thumb.getLayoutParams().width =  w;
		    	}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			
		});
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CaoImgActivity.class);
				intent.putExtra("id", itemData.id+"");
				intent.putExtra("from", "order");
				context.startActivity(intent);
			}
		});

	}
	
	
	/**
	 * The item id is an int here and is sent as String.valueOf(id); otherwise the flow matches
	 * MyPrisedAdapter.saveDig.
	 */
	private void saveDig(final int id, final GetListOrder item, final TextView tv_zanNum) {
		// Without a login, no request is made and LoginActivity opens instead.
		if (App.getInstance().isLogin()) {
			BaseTask<ResultData<SaveDig>> task = new BaseTask<ResultData<SaveDig>>(context,"加载中...") {

				@Override
				public ResultData<SaveDig> getData(Object... params)
						throws Exception {
					RestService service = new RestService();
					return service.saveDig(App.getInstance().getLoginUser().getUid(), String.valueOf(id));
				}

				public void onSuccess(ResultData<SaveDig> mData) {
					// Only the SUCCESS code sets isdig and may change the count; other codes show
					// the server's message.
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						item.isdig = 1;
						// 更新点赞数
						if (item.dig >= 0) {
							// Increments only from a non-negative count, e.g. 5 becomes 6 and is
							// shown; a negative count leaves the view as it was.
							item.dig++;
							tv_zanNum.setText(item.dig + "");
							tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(
									context.getResources().getDrawable(
											R.drawable.ico_like_pressed),
											null, null, null);
							// Re-binding redraws the row from the updated item fields.
							notifyDataSetChanged();
						}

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
	
	// 取消点赞
	private void delDig(final int id, final GetListOrder item, final TextView tv_zanNum) {
		// Same login gate as saveDig.
		if (App.getInstance().isLogin()) {
			BaseTask<ResultData<SaveDig>> task = new BaseTask<ResultData<SaveDig>>(context,"加载中...") {

				@Override
				public ResultData<SaveDig> getData(Object... params)
						throws Exception {
					RestService service = new RestService();
					return service.delDig(App.getInstance().getLoginUser().getUid(), String.valueOf(id));
				}

				public void onSuccess(ResultData<SaveDig> mData) {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						// Cleared on success so the next tap sends a like request again.
						item.isdig = 0;
						// 更新点赞数
						item.dig--;
						// Compares the already decremented count: dig 2 becomes 1 and shows "1",
						// while dig 1 becomes 0 and shows the placeholder label.
						if (item.dig - 1 >= 0) {
							tv_zanNum.setText(item.dig + "");
						} else {
							tv_zanNum.setText("赞");
						}
						tv_zanNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
								.getDrawable(R.drawable.ico_like_normal), null, null,
								null);
						// Re-binds rows so the icon and count come from the updated item.
						notifyDataSetChanged();
					} else if(mData!=null){
						NewToast.makeText(context, mData.getMessage());
					}
				};

				@Override
				public void onFailure() {
					// Defers to BaseTask's failure handling without changing the item.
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
