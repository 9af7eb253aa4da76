/*
 * Extends the afinal HTTP callback to log each request stage and to track a loading flag. Both
 * onSuccess and onFailure clear the flag and then call onFinished, an empty hook that subclasses
 * override for completion work. Nothing in this class sets the flag to true, so callers use
 * setLoading for that.
 */
package com.privalio.mian.https;

import android.content.Context;

import com.privalio.mian.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AjaxCallBack<T> extends net.tsz.afinal.http.AjaxCallBack<T>{
    private boolean isLoading = false;
    private Context context = null;

    public AjaxCallBack(Context context){
        this.context = context;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public net.tsz.afinal.http.AjaxCallBack<T> progress(boolean progress, int rate) {
        return super.progress(progress, rate);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        isLoading = false;
        if(context!=null&&t!=null){
            Log.i("onFailure",t.toString());
        }
        onFinished();
    }

    @Override
    public void onLoading(long count, long current) {
        Log.v("onLoading-->");
        super.onLoading(count, current);
    }

    @Override
    public void onStart() {
        Log.v("onStart-->");
        super.onStart();
    }

    @Override
    public void onSuccess(T t) {
        isLoading = false;
        try{
            // Parses the response's string form as JSON only to log it; a parse failure prints the
            // stack trace but still reaches onFinished.
            JSONObject object = new JSONObject(t.toString());
            Log.i("onSuccess-->", object.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        onFinished();
    }

    public void onFinished() {

    }
}
