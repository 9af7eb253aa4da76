package com.privalio.mian.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调请求接口
 */
public class WXEntryActivity extends WXCallbackActivity {

}
