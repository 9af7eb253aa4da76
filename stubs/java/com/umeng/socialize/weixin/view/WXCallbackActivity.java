// Stand-in for the umeng social SDK's WeChat callback activity: a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
