/*
 * Shares a title, link and image from the launching intent to the QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
 * or SINA targets through the social SDK, or copies the text to the clipboard. onCreate reads the
 * extras, injects the six tiles, then calls init, which gets the controller and registers the
 * platform handlers. On each tap, shareUmeng sets content on that same controller and posts it.
 * The listener closes the screen after a successful post, and onActivityResult hands SSO results
 * back to the matching handler.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.privalio.mian.R;
import com.privalio.mian.injector.Injector;
import com.privalio.mian.injector.V;
import com.privalio.mian.widget.TopImageBottomText;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * @Description：分享
 */
public class ShareActivity extends Activity implements OnClickListener {

	/**
	 * All six tiles share one click handler, and onClick picks the target by view id.
	 */
	@V(click = "onClick")
	private TopImageBottomText qq, qzone, weixin, weixincicle, sina, copy;

	/**
	 * Filled from the intent extras in onCreate; share_content holds the link and serves both as
	 * share text and as target URL.
	 */
	private String share_content, share_title, share_pic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		share_content = getIntent().getStringExtra("share_content");
		share_title = getIntent().getStringExtra("share_title");
		share_pic = getIntent().getStringExtra("share_pic");

		// Injection runs after the extras are read and before init, so the tiles are bound and the
		// data is ready before any tap.
		Injector.getInstance().inject(this);
		init();
	}

	/**
	 * Created in init and used by both shareUmeng and onActivityResult, so init must have run
	 * before either of them.
	 */
	UMSocialService mController;
	SnsPostListener mShareListener = new SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// Only status 200 counts as success; any other code leaves the screen open and shows
			// nothing.
			if (stCode == 200) {
				Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	/**
	 * 初始化配置登录平台信息
	 */
	public void init() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

		configPlatforms();
	}

	private void configPlatforms() {
		// Registers SSO for the Sina target; the two calls below add the QQ/QZONE and WeChat
		// handlers.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		addQQQZonePlatform();

		addWXPlatform();
	}

	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// A second handler with the same credentials is switched to circle mode, so both WeChat
		// targets are registered.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// The QQ handler is given this fixed target URL; shareUmeng sets no target URL for QQ
		// itself.
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * The two WeChat targets get their own content object with text, title, image and link. Every
	 * other target gets the title and link joined by a space, plus the image, so title "Sale" and
	 * link "u" give "Sale u". Content is set on the shared controller before each post, replacing
	 * whatever an earlier tap set.
	 */
	private void shareUmeng(SHARE_MEDIA platform, String img_pic) {

		if (platform == SHARE_MEDIA.WEIXIN) {
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(share_content);
			weixinContent.setTitle(share_title);
			weixinContent.setTargetUrl(share_content);
			weixinContent.setShareImage(new UMImage(this, img_pic));
			mController.setShareMedia(weixinContent);
		} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(share_content);
			circleMedia.setTitle(share_title);
			circleMedia.setShareImage(new UMImage(this, img_pic));
			circleMedia.setTargetUrl(share_content);
			mController.setShareMedia(circleMedia);
		} else if (platform == SHARE_MEDIA.QQ) {
			mController.setShareContent(share_title + " " + share_content);
			mController.setShareMedia(new UMImage(this, img_pic));
		} else if (platform == SHARE_MEDIA.QZONE) {
			mController.setShareContent(share_title + " " + share_content);
			mController.setShareMedia(new UMImage(this, img_pic));
		} else {
			mController.setShareContent(share_title + " " + share_content);
			mController.setShareMedia(new UMImage(this, img_pic));
		}
		mController.postShare(ShareActivity.this, platform, mShareListener);
	}

	/**
	 * 使用SSO授权必须添加如下代码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SSO handler is looked up by requestCode and, if one is found, gets the result before
		// super does.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Every share tile passes the same share_pic; the copy tile bypasses the SDK, copies title
		// and link joined by a space, and closes the screen at once.
		switch (v.getId()) {
		case R.id.qq:
			shareUmeng(SHARE_MEDIA.QQ, share_pic);
			break;
		case R.id.qzone:
			shareUmeng(SHARE_MEDIA.QZONE, share_pic);
			break;
		case R.id.weixin:
			shareUmeng(SHARE_MEDIA.WEIXIN, share_pic);
			break;
		case R.id.weixincicle:
			shareUmeng(SHARE_MEDIA.WEIXIN_CIRCLE, share_pic);
			break;
		case R.id.sina:
			shareUmeng(SHARE_MEDIA.SINA, share_pic);
			break;
		case R.id.copy:
			// This is the older android.text.ClipboardManager, which takes plain text through
			// setText.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(share_title + " " + share_content);
			finish();
			break;

		default:
			break;
		}
	}

}
