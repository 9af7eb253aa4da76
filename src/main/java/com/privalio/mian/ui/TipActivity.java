/*
 * Shows a full-screen tip image chosen by the tip extra ("home" or "cao"), records in preferences
 * that this tip was shown, and closes on tap.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.privalio.mian.R;
import com.privalio.mian.utils.PreferenceUtil;

public class TipActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageView img = new ImageView(this);
		img.setScaleType(ScaleType.FIT_XY);
		// Any other tip value leaves the image empty and sets no flag.
		if ("home".equals(getIntent().getExtras().getString("tip"))) {
			img.setImageResource(R.drawable.tip_home);
			PreferenceUtil.putBoolean(this, "mian", "home_tip", true);
		} else if ("cao".equals(getIntent().getExtras().getString("tip"))) {
			img.setImageResource(R.drawable.tip_cao);
			PreferenceUtil.putBoolean(this, "mian", "cao_tip", true);
		}

		setContentView(img);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
}
