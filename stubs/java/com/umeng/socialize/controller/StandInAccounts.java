// Stand-in-only API of the umeng social stand-in: the accounts a test or run puts on it per platform
// (the only ones sign-in accepts), and the last share posted to each platform.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class StandInAccounts {
    static final Map<SHARE_MEDIA, Account> ACCOUNTS = new HashMap<SHARE_MEDIA, Account>();
    static final Map<SHARE_MEDIA, Share> SHARES = new HashMap<SHARE_MEDIA, Share>();

    /** Sign-in on platform then answers uid and accessToken; getPlatformInfo answers 200 with profile. */
    public static void put(SHARE_MEDIA platform, String uid, String accessToken, Map<String, Object> profile) {
        ACCOUNTS.put(platform, new Account(uid, accessToken, profile));
    }

    /** Whether an account was put for platform (for WeChat: a signed-in client is on the device). */
    public static boolean has(SHARE_MEDIA platform) {
        return ACCOUNTS.containsKey(platform);
    }

    /** The last share posted to platform, or null. */
    public static Share lastShare(SHARE_MEDIA platform) {
        return SHARES.get(platform);
    }

    /** Removes all accounts and shares. */
    public static void clear() {
        ACCOUNTS.clear();
        SHARES.clear();
    }

    static final class Account {
        final String uid, accessToken;
        final Map<String, Object> profile;

        Account(String uid, String accessToken, Map<String, Object> profile) {
            this.uid = uid;
            this.accessToken = accessToken;
            this.profile = profile;
        }
    }

    public static final class Share {
        public final String text, title, targetUrl, imageUrl;

        Share(String text, String title, String targetUrl, String imageUrl) {
            this.text = text;
            this.title = title;
            this.targetUrl = targetUrl;
            this.imageUrl = imageUrl;
        }
    }
}
