// Stand-in for the umeng social SDK's shared picture, given by its url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
