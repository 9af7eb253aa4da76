// Stand-in for afinal's AjaxCallBack: a base callback with empty hooks, subclassed by https.AjaxCallBack.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        return this;
    }

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
