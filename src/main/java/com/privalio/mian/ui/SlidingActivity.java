/*
 * Hosts the main screen inside a left sliding menu, with MenuFragment in the menu frame and
 * MainFragment in the content frame. init runs after injection: it stores the guide flag, builds
 * and attaches the SlidingMenu, then clears the back stack and installs the fragments. The menu
 * and fragments are public fields, and showMenu, showContent, toggle and setMainTitle drive the
 * menu and title from outside. Key handling lets the menu key open the menu, and any key closes it
 * while it is open.
 */
package com.privalio.mian.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privalio.mian.R;
import com.privalio.mian.https.MyAjaxParams;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.slidingmenu.SlidingMenu;
import com.privalio.mian.slidingmenu.SlidingMenu.OnCloseListener;
import com.privalio.mian.slidingmenu.SlidingMenu.OnOpenListener;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.ui.base.BaseConstant;
import com.privalio.mian.ui.fragment.MainFragment;
import com.privalio.mian.ui.fragment.MenuFragment;
import com.privalio.mian.ui.fragment.SubscibeManageFragment;
import com.privalio.mian.utils.PreferenceUtil;

@InjectLayer(layoutResID = R.layout.activity_slidingmenu, right = 0)
public class SlidingActivity extends BaseActivity implements OnClickListener {

	/**
	 * The three fragments are created in logic only when null, so a repeated call reuses the same
	 * instances.
	 */
	public MenuFragment menuFragment;

	@V
	private ImageView img_shadow;

	@V
	private RelativeLayout mainlayout;

	public MainFragment mainFragment;

	@V
	private ImageView img_fragment_title;

	/**
	 * Built in setView; showContent, showMenu, toggle and onKeyDown all use it without a null
	 * check.
	 */
	public SlidingMenu menu;

	@V(click = "onClick")
	private ImageView tab1, tab2, tab3;

	public SubscibeManageFragment subscibeManageFragment;

	@InjectInit
	private void init() {
		// Stores the guide flag as true each time this screen is set up.
		PreferenceUtil.putBoolean(this, "mian", "guide", true);
		update();
		setView();
		setEvent();
		logic();
	}

	private void setEvent() {
	}

	private void setView() {
		setMainTitle(R.string.all_dynamic);
		menu = new SlidingMenu(context);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slidingmenu);
		menu.setShadowDrawable(R.drawable.shadow);
		// The 10 dip shadow width is converted to pixels for the current screen density.
		menu.setShadowWidth(App.getInstance().getSizeUtil().dip2px(10));
		menu.setFadeEnabled(false);
		// The behind width is 408/640 of the screen width in integer math, so a 1080-pixel screen
		// gives 1080 * 408 / 640 = 688 pixels.
		menu.setBehindWidth(App.getInstance().getSizeUtil().getScreenWidth() * 408 / 640);
		// The close, open and secondary open listeners all hide img_shadow; none of them shows it.
		menu.setOnCloseListener(new OnCloseListener() {

			@Override
			public void onClose() {
				img_shadow.setVisibility(View.GONE);
			}
		});
		menu.setOnOpenListener(new OnOpenListener() {

			@Override
			public void onOpen() {
				img_shadow.setVisibility(View.GONE);
			}
		});
		menu.setSecondaryOnOpenListner(new OnOpenListener() {

			@Override
			public void onOpen() {
				img_shadow.setVisibility(View.GONE);
			}
		});

	}

	private void logic() {
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (menuFragment == null) {
			menuFragment = new MenuFragment();
		}
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		if (subscibeManageFragment == null) {
			subscibeManageFragment = new SubscibeManageFragment();
		}
		// 返回栈中所有栈帧出栈。
		popBackAllStack();

		// Both replaces go into one transaction, committed after the back stack has been emptied.
		mFragmentTransaction.replace(R.id.menu_frame, menuFragment).replace(R.id.basecontent, mainFragment).commit();
	}

	/**
	 * 显示标题
	 */
	public void setMainTitle(int id) {
		txt_title.setText(id);
		txt_title.setTypeface(Typeface.DEFAULT);
		txt_title.setVisibility(View.VISIBLE);
	}

	/**
	 * true shows the logo image in place of the text title, and false does the reverse.
	 */
	public void setMainTitle(boolean logo) {
		if (logo) {
			txt_title.setVisibility(View.GONE);
			img_fragment_title.setVisibility(View.VISIBLE);
		} else {
			txt_title.setVisibility(View.VISIBLE);
			img_fragment_title.setVisibility(View.GONE);
		}
	}

	public void showContent() {
		// The slide is posted to run 50 ms later rather than at once; if the menu is already
		// closed, nothing is scheduled.
		if (menu.isMenuShowing()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					menu.showContent(true);
				}
			}, 50);
		}
	}

	public void showMenu() {
		if (!menu.isMenuShowing()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					menu.showMenu(true);
				}
			}, 50);

		}
	}

	public void toggle() {
		menu.toggle(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the menu is open, every key (back included) only closes it and is consumed. With
		// the menu closed, the menu key at repeat count 0 opens it, and a held menu key or any
		// other key goes to super.
		if (menu.isMenuShowing()) {
			showContent();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
			showMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only btn_left is handled here, by toggling the menu.
		switch (v.getId()) {
		case R.id.btn_left:
			toggle();
			break;

		default:
			break;
		}
	}

	private void userinfo() {
		MyAjaxParams params = new MyAjaxParams();
		params.put("tab", "info");
		params.put("oauth_token", BaseConstant.TOKEN);
		params.put("openid", BaseConstant.OPEN_ID);
	}

}
