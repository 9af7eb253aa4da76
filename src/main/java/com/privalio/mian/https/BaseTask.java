/*
 * Base class for background tasks. onPreExecute optionally shows a cancelable progress dialog, and
 * doInBackground runs the subclass's getData. onPostExecute then routes the result to onSuccess or
 * onFailure, closes the dialog and finally calls onFinish. A null result, including one caused by
 * an exception thrown in getData, counts as a failure. Cancelling the dialog cancels the task;
 * that suppresses both onSuccess and onFailure, but onFinish still runs.
 */
package com.privalio.mian.https;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.privalio.mian.utils.NewToast;

public abstract class BaseTask<T> extends AsyncTask<Object, Void, T> {

	private Dialog progressDialog = null;
	private String preDialogMessage = "";
	private Runnable errorRunnable = null;
	private Runnable finishRunnable = null;
	protected Context mContext = null;

	public BaseTask(Context context) {
		mContext = context;
	}

	public BaseTask(Context context, int preDialogMessage) {
		mContext = context;
		// Resolves the message through getString, so mContext must already be set and the id must
		// be a valid string resource.
		this.preDialogMessage = getString(preDialogMessage);
	}

	public BaseTask(Context context, String preDialogMessage) {
		this.preDialogMessage = preDialogMessage;
		mContext = context;
	}

	protected void onPreExecute() {
		// 开始执行异步任务前先显示进度窗口
		if (preDialogMessage != null && preDialogMessage.length() > 0) {
			// A dialog still showing from an earlier run is closed before a new one replaces the
			// reference.
			if (progressDialog != null && progressDialog.isShowing()) {
				closeProgressDialog();
			}
			progressDialog = NewToast.makeDialog(mContext,
				preDialogMessage, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(
						DialogInterface dialog) {
						BaseTask.this.cancel(true);
					}
				});
			// 显示进度窗口
			if (mContext != null && !((Activity) mContext).isFinishing() && progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();
		}
	}

	protected T doInBackground(Object... params) {
		// 执行异步任务
		T t = null;
		try {
			t = getData(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public abstract T getData(Object... params) throws Exception;

	protected void onPostExecute(T t) {
		// 异步执行结束后显示结果
		if (!isCancelled()) {
			if (t != null) {
				onSuccess(t);
			} else {
				onFailure();
			}
		}
		// A dialog only exists when a non-empty message was given, so the same check guards
		// closing it.
		if (preDialogMessage != null && preDialogMessage.length() > 0) {
			closeProgressDialog();
		}
		onFinish();
	}

	public abstract void onSuccess(T t);

	public void onFinish() {

	}

	public void onFailure() {
		NewToast.makeText(mContext, "失败了...");
	}

	public void closeProgressDialog() {
		// 关闭进度窗口
		if (progressDialog != null && progressDialog.isShowing() && mContext != null && !((Activity) mContext).isFinishing()) {
			progressDialog.dismiss();
		}
	}

	public String getString(int resId) {
		return mContext.getResources().getString(resId);
	}
}
