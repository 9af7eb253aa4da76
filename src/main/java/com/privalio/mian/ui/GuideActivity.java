/*
 * Shows the intro screen: an arrow that pulses downward until the page is scrolled far enough, a
 * button that goes straight to SlidingActivity, and QQ, WeChat and Weibo icons that start a
 * third-party login. A login is a chain of callbacks. otherLogin asks the social SDK for OAuth,
 * then fetches the platform profile and maps its fields to the server's format. post sends them
 * through RestService and, on a success code, stores the user with App and opens SlidingActivity.
 * mDialog and access_token are shared by these callbacks, and onActivityResult hands SSO results
 * back to the SDK.
 */
package com.privalio.mian.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.privalio.mian.R;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.widget.MyScrollView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
	private ImageView img_down;
	private ImageView img_qq, img_wechat, img_weibo;
	private MyScrollView myscroll;
	private GuideActivity context;
	/**
	 * Login progress dialog, created on the first auth start and reused for later attempts; every
	 * path that closes it first checks that it is showing and that the activity is not finishing.
	 */
	private Dialog mDialog;
	// 授权控制器
	private UMSocialService mController;
	// 开放平台登陆成功返回
	private String access_token = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		img_down = findViewById(R.id.img_down);
		startArrowAnimation();

		// This must be assigned before initSDK and otherLogin run, because both hand it to the
		// SDK. startArrowAnimation, called above, does not use it.
		context = this;
		// initSDK, otherLogin and onActivityResult all work through this controller, so it must be
		// set before initSDK runs at the end of onCreate.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		Button btn_enter = findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 跳转到主页
				Intent intent = new Intent(GuideActivity.this, SlidingActivity.class);
				GuideActivity.this.startActivity(intent);
				// Finishing drops the guide from the back stack, so Back on the main screen does
				// not return here.
				GuideActivity.this.finish();
			}
		});
		img_qq = findViewById(R.id.img_qq);
		img_wechat = findViewById(R.id.img_wechat);
		img_weibo = findViewById(R.id.img_weibo);
		// The activity is the listener for all three icons; onClick tells them apart by view
		// identity.
		img_qq.setOnClickListener(this);
		img_wechat.setOnClickListener(this);
		img_weibo.setOnClickListener(this);
		// 添加各平台的相关配置
		initSDK();
	}

	/**
	 * Each cycle fades the arrow from opaque to invisible while moving it down by half its own
	 * height over 800 ms, then restarts from the top, forever.
	 */
	public void startArrowAnimation() {
		final AnimationSet animationSet = new AnimationSet(true);

		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(800);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		animationSet.addAnimation(alphaAnimation);

		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setDuration(800);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.RESTART);
		animationSet.addAnimation(translateAnimation);
		img_down.startAnimation(animationSet);

		// Threshold is two screen heights, e.g. 3840 px on a 1920 px tall screen; only scrolling
		// beyond that hides the arrow.
		final int sh = App.getInstance().getSizeUtil().getScreenHeight() * 2;
		myscroll = findViewById(R.id.myscroll);
		myscroll.setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void scroll(int scrollY) {
				if (scrollY > sh) {
					img_down.clearAnimation();
					img_down.setVisibility(View.GONE);
				} else {
					// Every scroll event at or below the threshold restarts the set from its first
					// frame and makes the arrow visible again.
					img_down.startAnimation(animationSet);
					img_down.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each icon maps to one SDK platform; any other view is left to BaseActivity's onClick
		// above.
		if (v == img_qq) {
			otherLogin(SHARE_MEDIA.QQ);
		} else if (v == img_wechat) {
			otherLogin(SHARE_MEDIA.WEIXIN);
		} else if (v == img_weibo) {
			otherLogin(SHARE_MEDIA.SINA);
		}
	}

	private void post(final String uid, final String bind, final String token, final String username, final String avatar, final String sex) {

		new BaseTask<ResultData<User>>(GuideActivity.this, "加载中...") {

			@Override
			protected void onPreExecute() {
				// Closes the "登录中..." dialog from otherLogin before the request starts, but only
				// while the activity is alive.
				if (GuideActivity.this.mDialog != null && GuideActivity.this.mDialog.isShowing()
						&& GuideActivity.this.mActivity != null && !GuideActivity.this.mActivity.isFinishing()) {
					GuideActivity.this.mDialog.cancel();
				}
				super.onPreExecute();
			}

			@Override
			public ResultData<User> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				// Runs inside BaseTask and returns the server's reply to onSuccess.
				return service.getUserLogin(uid, bind, token, username, avatar, sex);

			}

			@Override
			public void onSuccess(ResultData<User> mData) {
				// A success code with a null user does nothing here; any other code shows the
				// server's message as a toast.
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					User mBean = mData.getResult();
					if (mBean != null) {
						NewToast.makeText(GuideActivity.this.context, "登录成功");
						// 保存用户资料
						App.getInstance().login(mBean);
						Intent intent = new Intent(GuideActivity.this.context, SlidingActivity.class);
						// The guide is not finished here; onFinish below closes it once the task
						// ends.
						GuideActivity.this.startActivity(intent);
					}
				} else {
					if (mData != null) {
						NewToast.makeText(GuideActivity.this.context, mData.getMessage() + "");
					}
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the guide when the request ends, after SlidingActivity has been started
				// on success.
				GuideActivity.this.finish();
			}
		}.execute();

	}

	/**
	 * 配置分享平台参数
	 */
	private void initSDK() {

		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加微信支持
		UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		// Without the WeChat client, the WeChat icon is hidden, so only QQ and Weibo can be
		// tapped.
		if (wxHandler.isClientInstalled()) {
			wxHandler.addToSocialSDK();
		} else {
			img_wechat.setVisibility(View.GONE);
		}
		// 添加新浪微博的SSO授权完成后回调分享组件
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	private void otherLogin(final SHARE_MEDIA type) {

		mController.doOauthVerify(context, type, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				// The cancel listener is empty, so cancelling the dialog only closes it; the OAuth
				// flow itself carries on.
				if (mDialog == null) {
					mDialog = NewToast.makeDialog(context, "登录中...", true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
				}
				mDialog.show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
				if (mDialog != null && mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
					mDialog.cancel();
				}
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {

				// A uid is required; a null bundle or an empty uid goes to the failure branch,
				// which closes the dialog and shows a toast.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					final String uid = value.getString("uid");
					// Kept in the field so the profile callback can read it; for Weibo that
					// callback overwrites it with the token in the profile.
					access_token = value.getString("access_token");

					mController.getPlatformInfo(context, type, new SocializeListeners.UMDataListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							// Only HTTP-style status 200 with a profile map is accepted; anything
							// else is reported as an authorization failure.
							if (status == 200 && info != null) {
								String typeStr = "";
								String name = "";
								String img_url = "";
								String gender = "";
								// A missing key throws on toString. Then nothing is posted and
								// the user is told that authorization failed.
								try {
									if (type == SHARE_MEDIA.SINA) {
										name = info.get("screen_name").toString();//昵称
										img_url = info.get("profile_image_url").toString();//头像url
										gender = info.get("gender").toString();//性别
										access_token = info.get("access_token").toString();
										// Weibo gender is reduced to two values: "1" stays "1",
										// anything else, e.g. "2" or "m", becomes "0".
										if (!"1".equals(gender)) {
											gender = "0";
										}
										// bind code sent to the server: "1" Weibo, "2" QQ, "3"
										// WeChat.
										typeStr = "1";
									} else if (type == SHARE_MEDIA.QQ) {
										name = info.get("screen_name").toString();
										img_url = info.get("profile_image_url").toString();
										gender = info.get("gender").toString();
										// QQ reports gender as Chinese text: "男" becomes "1", "女"
										// becomes "0", any other value "-1".
										if ("男".equals(gender)) {
											gender = "1";
										} else if ("女".equals(gender)) {
											gender = "0";
										} else {
											gender = "-1";
										}
										typeStr = "2";
									} else if (type == SHARE_MEDIA.WEIXIN) {
										name = info.get("nickname").toString();
										img_url = info.get("headimgurl").toString();
										gender = info.get("sex").toString();
										if (!"1".equals(gender)) {
											gender = "0";
										}
										typeStr = "3";
									}
									//数据上传到服务器
									post(uid, typeStr, access_token, name, img_url, gender);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
								}
								// Closes the dialog after 5 seconds even when post was reached, in
								// case the task never cancelled it; the activity check skips this
								// if the guide has already finished.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (mDialog != null && mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
											mDialog.cancel();
										}
									}
								}, 5000);//延迟 5000 毫秒 关闭 dialog
							} else {
								Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
								if (mDialog != null && mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
									mDialog.cancel();
								}
							}
						}
					});
				} else {
					if (mDialog != null && mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
						mDialog.cancel();
					}

					Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				if (mDialog != null && mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
					mDialog.cancel();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO returns through the activity result; the handler registered for this request code is
		// given the result so the auth listener in otherLogin can fire.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
