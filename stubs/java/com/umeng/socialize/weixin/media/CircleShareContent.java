// Stand-in for the umeng social SDK's WeChat moments share content (same fields as WeiXinShareContent).
package com.umeng.socialize.weixin.media;

public class CircleShareContent extends WeiXinShareContent {
}
