/*
 * Lets a signed-in user switch the @-mention notice on or off. Only when the user is logged in,
 * init loads the current setting with getAt and attaches toggle listeners. The daily and booking
 * listeners are empty, so only toggle_cao talks to the server. cao_init suppresses the setAt call
 * that getAt's own setChecked(true) would otherwise trigger.
 */
package com.privalio.mian.ui;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetAt;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.base.BaseData;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.NewToast;

@InjectLayer(layoutResID = R.layout.notification_setting_activity, right = 0)
public class NotificationSettingActivity extends BaseActivity {
	@V
	private ToggleButton toggle_everyday, toggle_booking, toggle_cao;

	/**
	 * Set to true just before getAt checks the toggle in code. The listener then skips setAt once
	 * and clears the flag.
	 */
	private boolean cao_init;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@InjectInit
	private void init() {
		txt_title.setText("通知设置");
		// 每日精选是否接收通知
		// 订阅责任车是否接收通知
		// 吐槽是否有@到我
		if (App.getInstance().isLogin()) {
			getAt();
			toggle_everyday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
			toggle_booking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
			toggle_cao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Every change made by the user reaches setAt. A setChecked(false) from getAt
					// also lands here when the toggle was checked, because setChecked fires the
					// listener only on a real change.
					if (!cao_init) {
						setAt();
					}
					cao_init = false;
				}
			});
		}
	}

	/**
	 * 设置是否提醒@我的
	 */
	private void setAt() {
		// Sends only the uid, not the new checked state. The success branch reads the result but
		// does nothing with it, and failures are silent.
		new BaseTask<ResultData<BaseData>>(this, "加载中...") {
			@Override
			public ResultData<BaseData> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.setAt(App.getInstance().getLoginUser().getUid());
			}

			@Override
			public void onSuccess(ResultData<BaseData> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					BaseData result = mData.getResult();
				} else {
					if (mData != null) {
						NewToast.makeText(context, mData.getMessage());
					}
				}
			}

			@Override
			public void onFailure() {
				
			}
		}.execute();
	}

	/**
	 * 是否提醒@我的
	 */
	private void getAt() {
		new BaseTask<ResultData<GetAt>>(this, "加载中...") {
			@Override
			public ResultData<GetAt> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.getAt(App.getInstance().getLoginUser().getUid());
			}

			@Override
			public void onSuccess(ResultData<GetAt> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					GetAt setting = mData.getResult();
					if (setting != null) {
						// notice 1 means on. Any other value turns the toggle off without setting
						// cao_init.
						if (setting.notice == 1) {
							cao_init = true;
							toggle_cao.setChecked(true);
						} else {
							toggle_cao.setChecked(false);
						}
					}

				} else {
					if (mData != null) {
						NewToast.makeText(context, mData.getMessage());
					}
				}
			}

			@Override
			public void onFailure() {
				
			}

		}.execute();
	}
}
