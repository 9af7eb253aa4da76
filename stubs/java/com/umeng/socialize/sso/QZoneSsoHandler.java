// Stand-in for the umeng social SDK's QZone SSO handler; app id and key are not used.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QZONE);
    }
}
