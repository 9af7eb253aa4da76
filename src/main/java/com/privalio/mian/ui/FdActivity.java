/*
 * Hosts a FeedbackFragment in R.id.container for the conversation_id passed in the intent, under a
 * fixed title. The fragment is created and added only on a fresh start. After recreation the
 * fragment manager already holds it, so it is looked up instead, and onNewIntent asks that
 * instance to refresh.
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.BaseActivity;
import com.umeng.fb.fragment.FeedbackFragment;

@InjectLayer(layoutResID = R.layout.activity_fd, right = 0)
public class FdActivity extends BaseActivity {
	@V
	protected TextView txt_title;
	private FeedbackFragment mFeedbackFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txt_title.setText("反馈");
		if (savedInstanceState == null) {
			String conversation_id = getIntent().getStringExtra(
					"conversation_id");
			mFeedbackFragment = FeedbackFragment
					.newInstance(conversation_id);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, mFeedbackFragment).commit();
		} else {
			// Needed so onNewIntent has a reference after recreation; adding again would put a
			// second fragment in the container.
			mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The existing fragment is refreshed and the new intent itself is not read.
		mFeedbackFragment.onRefresh();
	}
}
