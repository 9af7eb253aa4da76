// Stand-in for the umeng social SDK's config: the SSO handlers of the app, registered and looked up by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private static final Map<Integer, UMSsoHandler> HANDLERS = new HashMap<Integer, UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        HANDLERS.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return HANDLERS.get(requestCode);
    }
}
