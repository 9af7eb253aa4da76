/*
 * Sizes the window to full width and hands its CaoView the screen width plus the top and bottom of
 * a band 200 dip tall, centred vertically on the screen.
 */
package com.privalio.mian.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.privalio.mian.R;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.widget.CaoView;

@InjectLayer(center = 0, layoutResID = R.layout.cao_img_drag_activity, left = 0, right = 0)
public class CaoImageDragActivity extends BaseActivity {
	@V()
	private CaoView caoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@InjectInit
	private void init() {
		hideTitleBar();
		// The window spans the full width and wraps its height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Width comes from the display metrics, while height comes from the app's size utility.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Example: with a screen height of 1920 and dip2px(200) returning 600, top is (1920 - 600)
		// / 2 = 660 and bottom is (1920 + 600) / 2 = 1260; integer division drops any half pixel.
		int screenTop = (App.getInstance().getSizeUtil().getScreenHeight() - App
				.getInstance().getSizeUtil().dip2px(200.0F)) / 2;
		int screenBottom = (App.getInstance().getSizeUtil().getScreenHeight() + App
				.getInstance().getSizeUtil().dip2px(200.0F)) / 2;
		caoView.screenWidth = screenWidth;
		caoView.screenTop = screenTop;
		caoView.screenBottom = screenBottom;
	}
}
