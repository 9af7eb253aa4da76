/*
 * Shows and edits the signed-in user's account: nickname, gender, avatar and links to Sina, QQ and
 * WeChat accounts. init loads the profile through getMyAccount. Each change runs as a BaseTask
 * whose getData calls RestService and whose onSuccess updates the views only when the response
 * code equals ErrorCode.SUCCESS. Platform links use the codes "1" Sina, "2" QQ and "3" WeChat,
 * shared by post, unBind, getMyAccount and onClick. The label of each platform's TextView ("取消"
 * once linked, "绑定" after unlinking) is the only link state onClick reads. Gender and avatar are
 * edited in child screens whose results come back through onActivityResult.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.mian.R;
import com.privalio.mian.entity.EditUserAvatar;
import com.privalio.mian.entity.EditUserName;
import com.privalio.mian.entity.EditUserSex;
import com.privalio.mian.entity.Exit;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.UnBind;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.StringUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Set;

@InjectLayer(layoutResID = R.layout.my_account_activity, right = 0)
public class MyAccountActivity extends BaseActivity {
	/**
	 * These rows carry click = "onClick". onClick matches the clicked view against each field by
	 * reference, and only the gender row leads anywhere.
	 */
	@V(click = "onClick")
	private LinearLayout layout_head, layout_nickname, layout_gender;
	// 平台
	@V
	private TextView text_qq, text_sina, text_wechat;
	/**
	 * img_head opens the avatar screen. Each platform icon toggles its link: onClick reads the
	 * matching text_* label to choose between unBind and otherLogin.
	 */
	@V(click = "onClick")
	private ImageView img_head, img_qq, img_sina, img_wechat;
	/**
	 * The nickname is edited in place, and pressing Enter submits it through the key listener set
	 * in init.
	 */
	@V
	private EditText text_nickname;
	/**
	 * Filled from sex codes (1, 0 or anything else) by getMyAccount and editUserSex.
	 */
	@V
	private TextView text_gender;
	@V(click = "onClick")
	private Button btn_exit;

	// 首先再这里声明UMSocialService对象, 
		// "com.umeng.login"为用户登陆功能的descriptor
		private UMSocialService mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Installs the Enter-to-save nickname listener, creates the Umeng login controller, requests
	 * the profile and registers the QQ and WeChat handlers. mController must be set here before
	 * any platform icon click reaches otherLogin.
	 */
	@InjectInit
	public void init() {
		txt_title.setText("我的账号");
		text_nickname.setOnKeyListener(new View.OnKeyListener() {
			// 修改ID
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter acts, so one press submits once. Other keys
				// return false and reach the EditText as usual.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String text = text_nickname.getText().toString().trim();
					// After trim, whitespace-only input counts as empty and shows a toast instead
					// of sending a request. The key is then not consumed.
					if (text != null && !"".equals(text)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							//隐藏软键盘
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);    
						}
						// Returning true consumes the Enter event once the request is started.
						editNickName(App.getInstance().getLoginUser().getUid(), text);
						return true;
					} else {
						NewToast.makeText(context, "昵称不能为空！");
					}

				}
				return false;
			}
		});
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		getMyAccount(App.getInstance().getLoginUser().getUid());
		 //初始化  1新浪   2腾讯   3微信   
		initSDK();
	}
	
	/**
	 * Sends the platform identity gathered by otherLogin to getUserLogin, with bind as the
	 * platform code. On success with a non-null user, the matching label turns to "取消", so the
	 * next click on that icon unlinks instead. An empty bind code updates no label.
	 */
	private void post(final String uid,final String bind,final String token,final String username,final String avatar,final String sex) {
		new BaseTask<ResultData<User>>(this, "加载中...") {

			@Override
			public ResultData<User> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.getUserLogin(uid,bind,token,username,avatar,sex);
			}

			@Override
			public void onSuccess(ResultData<User> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					User mBean = mData.getResult();
					if (mBean != null) {
						NewToast.makeText(context, "绑定成功");
						if ("1".equals(bind)) {
							text_sina.setText("取消");
							img_sina.setImageResource(R.drawable.selector_btn_cancel);
						} else if ("2".equals(bind)) {
							text_qq.setText("取消");
							img_qq.setImageResource(R.drawable.selector_btn_cancel);
						}else if ("3".equals(bind)) {
							text_wechat.setText("取消");
							img_wechat.setImageResource(R.drawable.selector_btn_cancel);
						}
						
					}
				} else {
					if (mData != null) {
						NewToast.makeText(context, mData.getMessage()+"");
					}
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}

		}.execute();
	}
	
	
	// 注册QQ和微信平台
		private void initSDK(){
			 // QQ
		    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, 
		            "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		    qqSsoHandler.addToSocialSDK();

		    // 微信
		    UMWXHandler wxHandler = new UMWXHandler(this,
		        "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		    wxHandler.addToSocialSDK();
		}
	    
		/**
		 * Runs a two-step Umeng flow. doOauthVerify authorizes the account, then its onComplete
		 * calls getPlatformInfo to fetch the profile map, which post forwards to the server. Each
		 * stage shows a toast.
		 */
		private void otherLogin(final SHARE_MEDIA type) {
			mController.doOauthVerify(context, type, new SocializeListeners.UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA platform) {
					Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					Toast.makeText(context, "授权完成", Toast.LENGTH_SHORT).show();
					//获取相关授权信息
					mController.getPlatformInfo(context, type, new SocializeListeners.UMDataListener() {
						
						@Override
						public void onStart() {
							Toast.makeText(context, "获取平台数据开始...", Toast.LENGTH_SHORT).show();				
						}
						
						@Override
						public void onComplete(int status, Map<String, Object> info) {
							// Only status 200 with a non-null map goes on. Any other result logs
							// the status, and nothing is sent.
							if (status == 200 && info != null) {
								StringBuilder sb = new StringBuilder();
								Set<String> keys = info.keySet();
								for(String key : keys){
								   // Only the keys are logged; the values hold the access token.
								   sb.append(key+"\r\n");
								}
								Log.d("TestData",sb.toString());
								
								//将以下内容写入login中
								String targetType = "";
								// Maps the platform to the codes unBind and onClick use, e.g.
								// SHARE_MEDIA.QQ gives "2". Any other platform leaves the code as
								// "".
								if (type == SHARE_MEDIA.SINA) {
									targetType = "1";
								}else if (type == SHARE_MEDIA.QQ) {
									targetType = "2";
								}else if (type == SHARE_MEDIA.WEIXIN) {
									targetType = "3";
								}
								
								// Requires all five keys in the map, because toString is called on
								// each value directly.
								post(info.get("uid").toString(), targetType, info.get("access_token").toString(), info.get("screen_name").toString(), info.get("profile_image_url").toString(), info.get("gender").toString());
								
							}else{
								Log.d("TestData","发生错误："+status);
							}
						}
					});
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
				}
			});
		}

	/**
	 * 获取会员资料
	 */
	private void getMyAccount(String uid) {
		// Fills the nickname, gender, avatar and platform labels from the server profile.
		// onFailure is empty, so a failed load leaves the views unchanged.
		new BaseTask<ResultData<User>>(this, "加载中...") {

			@Override
			public ResultData<User> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.getMyAccount(uid);
			}

			@Override
			public void onSuccess(ResultData<User> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					User mUser = mData.getResult();
					if (mUser != null) {
						text_nickname.setText(StringUtil.nullToEmpty(mUser.getUsername()));
						// Sex 1 shows 男, 0 shows 女, and any other value shows 未知. editUserSex uses
						// the same mapping.
						if (mUser.getSex() == 1) {
							text_gender.setText("男");
						}else if (mUser.getSex() == 0) {
							text_gender.setText("女");
						}else {
							text_gender.setText("未知"); 
						}
						App.downloadImage(img_head, mUser.getAvatar());
					
						// split takes a regex, and "|" alone matches the empty string, so the
						// string breaks into single characters. For example, "1|3" is checked as
						// "1", "|" and "3", and the "|" elements match no branch.
						String[] bindCodes = mUser.getBind().split("|");
						// Several codes can mark several platforms. A platform whose code is
						// absent keeps its label untouched.
						for (int i = 0; i < bindCodes.length; i++) {
							if ("1".equals(bindCodes[i])) {
								text_sina.setText("取消");
								img_sina.setImageResource(R.drawable.selector_btn_cancel);
							} else if ("2".equals(bindCodes[i])) {
								text_qq.setText("取消");
								img_qq.setImageResource(R.drawable.selector_btn_cancel);
							}else if ("3".equals(bindCodes[i])) {
								text_wechat.setText("取消");
								img_wechat.setImageResource(R.drawable.selector_btn_cancel);
							}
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
	
	/**
	 * Unlinks one platform by code. On success the label returns to "绑定" and the icon to the add
	 * drawable, so the next click on it starts otherLogin again. onFailure is empty, so failures
	 * are silent.
	 */
	private void unBind(String uid, final String bind) {
		new BaseTask<ResultData<UnBind>>(this, "加载中...") {

			@Override
			public ResultData<UnBind> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.unBind(uid, bind);
			}

			@Override
			public void onSuccess(ResultData<UnBind> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					 
					if ("1".equals(bind)) {
						text_sina.setText("绑定");
						img_sina.setImageResource(R.drawable.selector_btn_add);
					} else if ("2".equals(bind)) {
						text_qq.setText("绑定");
						img_qq.setImageResource(R.drawable.selector_btn_add);
					}else if ("3".equals(bind)) {
						text_wechat.setText("绑定");
						img_wechat.setImageResource(R.drawable.selector_btn_add);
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

	/**
	 * Dispatches by view identity. A platform icon whose label reads "取消" is treated as linked, so
	 * the click unlinks it; any other text starts authorization. Request codes 1 (avatar) and 2
	 * (gender) must match the checks in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == layout_head) {
			// 不处理
		} else if (v == layout_nickname) {
			// 不处理
		} else if (v == layout_gender) {
			// 修改性别
			openActivityForResult(UserGenderUpdateActivity.class, 2);
		} else if (v == img_head) {
			// 修改头像
			openActivityForResult(UserHeadUpdateActivity.class, 1);
		} else if (v == img_qq) {
			if ("取消".equals(text_qq.getText())) {
				unBind(App.getInstance().getLoginUser().getUid(), "2");
			} else {
				otherLogin(SHARE_MEDIA.QQ);
			}
		} else if (v == img_sina) {
			if ("取消".equals(text_sina.getText())) {
				unBind(App.getInstance().getLoginUser().getUid(), "1");
			} else {
				otherLogin(SHARE_MEDIA.SINA);
			}
		} else if (v == img_wechat) {
			if ("取消".equals(text_wechat.getText())) {
				unBind(App.getInstance().getLoginUser().getUid(), "3");
			} else {
				otherLogin(SHARE_MEDIA.WEIXIN);
			}
		} else if (v == btn_exit) {
			// Cancelling the dialog does nothing. Confirming posts an Exit event on the default
			// EventBus and then closes this screen.
			NewToast.makeAlertDialog(context, "推出就没办法吐槽了!", 0, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}, new NewToast.OnSubmitClickListener() {

				@Override
				public void submitClick() {
					EventBus.getDefault().post(new Exit());
					defaultFinish();
				}
			}).show();
		}
	}

	/**
	 * 修改用户名
	 * @param uid
	 * @param username
	 */
	private void editNickName(String uid, final String username) {
		// On success the cached login user takes the field's trimmed text as read at that moment,
		// not the username that was sent.
		new BaseTask<ResultData<EditUserName>>(this, "加载中...") {
			@Override
			public ResultData<EditUserName> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				return service.editUserName(uid, username);
			}

			@Override
			public void onSuccess(ResultData<EditUserName> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					NewToast.makeText(context, "修改成功!");
					App.getInstance().getLoginUser()
							.setUsername(text_nickname.getText().toString().trim());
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

	/**
	 * 修改头像
	 * @param uid
	 * @param usericon
	 * @param iconPath
	 */
	private void editUserIcon(String uid, String usericon, final String iconPath) {
		// usericon carries the Base64 body from encodeBase64File, and iconPath is the local file.
		// After success the header image is redrawn from the local path rather than downloaded
		// again.
		new BaseTask<ResultData<EditUserAvatar>>(this, "加载中...") {
			@Override
			public ResultData<EditUserAvatar> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				return service.editUserAvatar(uid, usericon);
			}

			@Override
			public void onSuccess(ResultData<EditUserAvatar> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					NewToast.makeText(context, "修改成功!");
					App.getInstance().showImagePath(img_head, iconPath);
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

	/**
	 * 修改性别
	 * @param uid
	 * @param sex
	 */
	private void editUserSex(String uid, final int sex) {
		// On success both the gender label and the cached login user's sex are updated, so they
		// stay in step.
		new BaseTask<ResultData<EditUserSex>>(this, "加载中...") {
			@Override
			public ResultData<EditUserSex> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				return service.editUserSex(uid, sex);
			}

			@Override
			public void onSuccess(ResultData<EditUserSex> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					NewToast.makeText(context, "修改成功!");
					String text="";
					if (sex == 1) {
						text = "男";
					} else if (sex == 0) {
						text = "女";
					} else {
						text = "未知";
					}
					text_gender.setText(text);
					App.getInstance().getLoginUser().setSex(sex);
					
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

	/**
	 * 将文件转换成Base64编码
	 * @param url
	 * @return
	 * @throws Exception
	 */ 
	public static String encodeBase64File(String url) throws Exception {
	    // Sizes the buffer from file.length(), fills it with one read and encodes it with
	    // Base64.DEFAULT, which breaks the output into lines. A missing file throws, and
	    // onActivityResult catches that.
	    File file = new File(url);
	    FileInputStream inputFile = new FileInputStream(file);
	    byte[] buffer = new byte[(int) file.length()];
	    inputFile.read(buffer);
	    inputFile.close();
	    return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * Request 1 returns the picked image path in "pictureURL". Request 2 returns "gender", which
	 * defaults to 1 (男) when the extra is absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The avatar screen must return RESULT_FIRST_USER, not RESULT_OK; any other code is ignored.
		if (requestCode == 1&&resultCode == Activity.RESULT_FIRST_USER) {
			// 修改头像
			String uriPath = data.getStringExtra("pictureURL");
			
			// Stays empty when encoding throws (the stack trace is printed), and then no upload is
			// made.
			String uploadBuffer = "";
			try {
				uploadBuffer = encodeBase64File(uriPath);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (uploadBuffer!=null && !"".equals(uploadBuffer)) {
				editUserIcon(App.getInstance().getLoginUser().getUid(), uploadBuffer, uriPath);
			}
				
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// 修改性别
			int sex = data.getIntExtra("gender", 1);
			editUserSex(App.getInstance().getLoginUser().getUid(), sex);
		}
	}

}
