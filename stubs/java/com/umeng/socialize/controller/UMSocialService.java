// Stand-in for the umeng social SDK's service: signs in only accounts put on StandInAccounts and
// keeps what is shared there; answers synchronously on the caller's thread. A share to WeChat or
// Moments with no WeChat client on the device (no WeChat account put) is not kept and answers
// status -1 (it cannot reach the client).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMediaObject shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * onCancel is never called here, unlike the SDK, where backing out of the platform's sign-in
     * ends in onCancel.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        StandInAccounts.Account account = StandInAccounts.ACCOUNTS.get(platform);
        if (account == null) {
            listener.onError(new SocializeException("no account for " + platform), platform);
            return;
        }
        Bundle value = new Bundle();
        value.putString("uid", account.uid);
        value.putString("access_token", account.accessToken);
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
        listener.onStart();
        StandInAccounts.Account account = StandInAccounts.ACCOUNTS.get(platform);
        if (account == null) {
            listener.onComplete(404, null);
        } else {
            listener.onComplete(200, account.profile);
        }
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        String text = shareContent, title = null, targetUrl = null;
        UMediaObject image = shareMedia;
        if (image instanceof WeiXinShareContent) {
            WeiXinShareContent content = (WeiXinShareContent) image;
            text = content.getShareContent();
            title = content.getTitle();
            targetUrl = content.getTargetUrl();
            image = content.getShareImage();
        }
        String imageUrl = image instanceof UMImage ? ((UMImage) image).getUrl() : null;
        boolean noClient = (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
                && !StandInAccounts.has(SHARE_MEDIA.WEIXIN);
        if (!noClient) StandInAccounts.SHARES.put(platform, new StandInAccounts.Share(text, title, targetUrl, imageUrl));
        listener.onStart();
        listener.onComplete(platform, noClient ? -1 : 200, new SocializeEntity());
    }
}
