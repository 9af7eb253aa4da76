/*
 * Login screen offering QQ, WeChat and Weibo sign-in plus a button to browse without logging in.
 * Layout and views are wired by the injector annotations, and init registers clicks and configures
 * the social SDK. Signing in runs otherLogin's chain: OAuth through the SDK, a profile fetch,
 * mapping of the profile into the server's fields, then post, which calls RestService and, on a
 * success code, stores the user with App and publishes it on EventBus. mDialog and access_token
 * are shared by these callbacks. onActivityResult must pass SSO results back to the SDK for the
 * chain to continue.
 */
package com.privalio.mian.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privalio.mian.R;
import com.privalio.mian.entity.ResultData;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.Map;

@InjectLayer(layoutResID = R.layout.login_activity)
public class LoginActivity extends BaseActivity {
    /**
     * Views filled in by the injector; init assumes they are already set, since it registers a
     * click listener on each.
     */
    @V
    private LinearLayout layout_qq, layout_wechat, layout_weibo;
    @V
    private Button btn_see;
    /**
     * Progress dialog created on the first OAuth start and reused afterwards; each close path
     * checks that it is showing and that the activity is not finishing.
     */
    private Dialog mDialog;
    // 授权控制器
    private UMSocialService mController;
    // 开放平台登陆成功返回
    private String access_token = "";

    @InjectInit
    private void init() {
        // The login layout draws its own content, so BaseActivity's title bar is hidden.
        hideTitleBar();
        layout_qq.setOnClickListener(this);
        layout_wechat.setOnClickListener(this);
        layout_weibo.setOnClickListener(this);
        btn_see.setOnClickListener(this);

        // The controller is needed by initSDK, otherLogin and onActivityResult, so it is set
        // before initSDK is called.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // 添加各平台的相关配置
        initSDK();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == layout_qq) {
            otherLogin(SHARE_MEDIA.QQ);
        } else if (v == layout_wechat) {
            otherLogin(SHARE_MEDIA.WEIXIN);
        } else if (v == layout_weibo) {
            otherLogin(SHARE_MEDIA.SINA);
        } else if (v == btn_see) {
            // Browsing without login closes this screen first; FLAG_ACTIVITY_CLEAR_TOP clears any
            // activities above an existing SlidingActivity in the task, so it is reused instead of
            // stacked.
            defaultFinish();
            Intent intent = new Intent(context, SlidingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 上传登录返回值
     *
     * @param uid      开放平台返回值
     * @param bind     1(微博)2(QQ)3(微信)
     * @param token    开放平台授权返回
     * @param username 昵称
     * @param avatar   用户头像
     * @param sex      -1 未知, 0 女, 1 男
     */
    private void post(final String uid, final String bind, final String token, final String username, final String avatar, final String sex) {
        new BaseTask<ResultData<User>>(LoginActivity.this, "加载中...") {
            @Override
            protected void onPreExecute() {
                // Closes the "登录中..." dialog before the request runs, leaving only the task's own
                // "加载中..." text.
                if (LoginActivity.this.mDialog != null && LoginActivity.this.mDialog.isShowing()
                        && LoginActivity.this.mActivity != null && !LoginActivity.this.mActivity.isFinishing()) {
                    LoginActivity.this.mDialog.cancel();
                }
                super.onPreExecute();
            }

            @Override
            public ResultData<User> getData(Object... objs) throws Exception {
                RestService service = new RestService();
                // Runs inside BaseTask; the result is handed to onSuccess.
                return service.getUserLogin(uid, bind, token, username, avatar, sex);

            }

            @Override
            public void onSuccess(ResultData<User> mData) {
                // Success needs both the success code and a non-null user; a success code with no
                // user does nothing, and any other code shows the server's message.
                if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
                    User mBean = mData.getResult();
                    if (mBean != null) {
                        NewToast.makeText(LoginActivity.this.context, "登录成功");
                        // 保存用户资料
                        App.getInstance().login(mBean);
                        // Other screens learn of the login through the posted User object, so this
                        // screen only finishes instead of opening the main screen itself.
                        EventBus.getDefault().post(mBean);
                    }
                } else {
                    if (mData != null) {
                        NewToast.makeText(LoginActivity.this.context, mData.getMessage() + "");
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs as the task's last hook, so the login screen closes once the request ends.
                LoginActivity.this.defaultFinish();
            }

            @Override
            public void onFailure() {
                super.onFailure();
            }
        }.execute();

    }

    /**
     * 配置分享平台参数
     */
    private void initSDK() {

        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Link target attached to QQ content shared through this handler; login does not read it.
        qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
        qqSsoHandler.addToSocialSDK();

        // 添加QQ，Qzone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        // 添加微信支持
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // Unlike the guide screen, WeChat is added whether or not the client is installed, and the
        // layout is never hidden.
        wxHandler.addToSocialSDK();
        // 设置新浪SSO handler
        // 添加新浪微博的SSO授权完成后回调分享组件
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

    }

    private void otherLogin(final SHARE_MEDIA type) {
        // Entry point of the login chain: OAuth first, then the profile fetch in onComplete, then
        // post.
        mController.doOauthVerify(context, type, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                if (mDialog == null) {
                    // Empty cancel listener: cancelling only closes the dialog and does not stop
                    // the OAuth request.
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
                    // Unlike the paths that call cancel, dismiss does not trigger the dialog's
                    // cancel listener.
                    mDialog.dismiss();
                }

            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A uid is required to continue; a missing bundle or empty uid closes the dialog
                // and shows a failure toast.
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {

                    final String uid = value.getString("uid");
                    access_token = value.getString("access_token");

                    mController.getPlatformInfo(context, type, new SocializeListeners.UMDataListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            // Only status 200 with a profile map goes on to the server; any other
                            // combination reports an authorization failure.
                            if (status == 200 && info != null) {
                                String typeStr = "";
                                String name = "";
                                String img_url = "";
                                String sex = "";
                                // A missing key throws on toString. Then nothing is posted and
                                // the user is told that authorization failed.
                                try {
                                    if (type == SHARE_MEDIA.SINA) {
                                        name = info.get("screen_name").toString();
                                        img_url = info.get("profile_image_url").toString();
                                        sex = info.get("gender").toString();
                                        access_token = info.get("access_token").toString();
                                        // Weibo gender collapses to two values: "1" stays "1", any
                                        // other string, e.g. "2", becomes "0".
                                        if (!"1".equals(sex)) {
                                            sex = "0";
                                        }
                                        typeStr = "1";


                                    } else if (type == SHARE_MEDIA.QQ) {
                                        name = info.get("screen_name").toString();
                                        img_url = info.get("profile_image_url").toString();
                                        sex = info.get("gender").toString();
                                        // QQ gives gender as Chinese text: "男" maps to "1", "女" to
                                        // "0", and anything else to "-1", matching the codes
                                        // listed on post.
                                        if ("男".equals(sex)) {
                                            sex = "1";
                                        } else if ("女".equals(sex)) {
                                            sex = "0";
                                        } else {
                                            sex = "-1";
                                        }
                                        typeStr = "2";

                                    } else if (type == SHARE_MEDIA.WEIXIN) {
                                        name = info.get("nickname").toString();
                                        img_url = info.get("headimgurl").toString();
                                        sex = info.get("sex").toString();
                                        // WeChat "sex" follows the same two-value rule as Weibo:
                                        // "1" is kept, "2" or any other value becomes "0".
                                        if (!"1".equals(sex)) {
                                            sex = "0";
                                        }
                                        typeStr = "3";
                                    }
                                    //数据上传到服务器
                                    post(uid, typeStr, access_token, name, img_url, sex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                                }
                                // After 5 seconds the dialog is closed if it is still open,
                                // covering the case where post was never reached or never
                                // cancelled it.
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
                                    mDialog.dismiss();
                                }
                            }

                        }
                    });
                } else {
                    // Closes the dialog before the toast so the failure message is not left behind
                    // an open dialog.
                    if (mDialog != null && mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (mDialog != null && mDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
                    mDialog.dismiss();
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

        // Other request codes still reach BaseActivity's handling first; only codes with a
        // registered SSO handler are forwarded.
        super.onActivityResult(requestCode, resultCode, data);

        // 使用SSO授权必须添加如下代码

        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            // Completes the SSO login, which then calls the auth listener set up in otherLogin.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }
}
