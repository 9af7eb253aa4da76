/*
 * Shows the settings screen with the app version, the size of the image loader's disk cache, and
 * four rows. The rows clear that cache, open notification settings, fetch share data before
 * opening ShareActivity, or open the feedback conversation. The annotations bind the views and
 * then call init, so the fields are set before init reads them. Cache clearing and the share
 * lookup each run as a BaseTask, with the work in getData and the UI update in onSuccess.
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetShareSetting;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.CommonUtil;
import com.privalio.mian.utils.GetFileSizeUtil;
import com.privalio.mian.utils.NewToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;

/**
 * @Description：设置
 */
@InjectLayer(layoutResID = R.layout.setting_activity, right = 0)
public class SettingActivity extends BaseActivity {
	/**
	 * Bound from the layout by the injector; text_cache shows the formatted disk cache size and
	 * text_version the version name.
	 */
	@V
	private TextView text_cache, text_version;

	/**
	 * All four rows route taps to onClick, which tells them apart by object identity rather than
	 * by view id.
	 */
	@V(click = "onClick")
	private LinearLayout layout_clear, layout_share, layout_notification, layout_link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@InjectInit
	private void init() {
		txt_title.setText("设置");
		text_version.setText("v" + CommonUtil.getVersionName(context));
		try {
			String size = GetFileSizeUtil.getInstance().FormetFileSize(
					GetFileSizeUtil.getInstance().getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
			text_cache.setText(size + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the base handler first, then compares the view with the four rows; a view matching
	 * none of them gets only the base handling.
	 */
	public void onClick(View v) {
		super.onClick(v);
		if (v == layout_clear) {
			new BaseTask<Object>(this, "清除缓存中...") {

				@Override
				public Object getData(Object... objs) throws Exception {
					// The memory cache is cleared along with the disk cache, so decoded images are
					// not kept once their files are gone.
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
					return "";
				}

				@Override
				public void onSuccess(Object mData) {
					// The label is reset to a fixed zero size instead of measuring the directory
					// again.
					text_cache.setText("0.00B");
					NewToast.makeText(context, "清除缓存成功");
				}

			}.execute();
		} else if (v == layout_notification) {
			openActivity(NotificationSettingActivity.class);
		} else if (v == layout_share) {
			getShareSetting();
		} else if (v == layout_link) {
			Intent intent = new Intent();
			intent.setClass(this, FdActivity.class);
			FeedbackAgent mFbAgent = new FeedbackAgent(this);
			// The feedback screen receives the default conversation's id under the conversation_id
			// extra.
			String mConversationId = mFbAgent.getDefaultConversation().getId();
			intent.putExtra("conversation_id", mConversationId);
			startActivity(intent);
		}
	}

	/**
	 * Loads the share image, title and link from the server. A success code with a non-null result
	 * opens ShareActivity with them, and any other code shows the server message as a toast.
	 */
	private void getShareSetting() {
		new BaseTask<ResultData<GetShareSetting>>(this, "加载中...") {

			@Override
			public ResultData<GetShareSetting> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.getShareSetting();
			}

			@Override
			public void onSuccess(ResultData<GetShareSetting> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					GetShareSetting mBean = mData.getResult();
					if (mBean != null) {
						Intent intent = new Intent(context, ShareActivity.class);
						intent.putExtra("share_pic", mBean.share_img);
						intent.putExtra("share_title", mBean.share_title);
						// The share URL goes under the share_content key, which ShareActivity uses
						// as both its link and its body text.
						intent.putExtra("share_content", mBean.share_url);
						startActivity(intent);
					}
				} else {
					if (mData != null) {
						NewToast.makeText(context, mData.getMessage() + "");
					}
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}
		}.execute();
	}

}
