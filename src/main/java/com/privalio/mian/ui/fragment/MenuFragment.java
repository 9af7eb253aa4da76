/*
 * Builds the app's slide-out side menu: a user header (avatar, name, settings button) above a
 * fixed list of seven rows that swap the host's main content. In onCreate the fragment registers
 * with EventBus, and it unregisters in onDestroy; in between, the two onEventMainThread handlers
 * refresh the header on login (User) or logout (Exit). onViewCreated builds the list adapter
 * before onResume runs, and onResume then requests the notice counts. Their result is stored in
 * notice and drawn as badges on the next adapter redraw. A row click records the row in mTag,
 * redraws the list to move the highlight, and replaces the content fragment through addMenu.
 */
package com.privalio.mian.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.Exit;
import com.privalio.mian.entity.GetNotice;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.LoginActivity;
import com.privalio.mian.ui.MyAccountActivity;
import com.privalio.mian.ui.SettingActivity;
import com.privalio.mian.ui.SlidingActivity;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseFragment;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;
import com.privalio.mian.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

	@V(click = "onClick")
	private ImageButton btn_setting;
	@V(click = "onClick")
	private ImageView img_avatar;
	@V
	private TextView tv_username;
	@V
	private ListView behind_listview;

	private MainFragment mainFragment;
	private SimpleAdapter lvAdapter;
	/**
	 * These three keys must match between the row maps built in getData and the from-array given
	 * to SimpleAdapter, or the row views stay blank.
	 */
	private final String LIST_TEXT = "text";
	private final String LIST_IMAGEVIEW = "img";
	private final String LIST_HINT = "hint";
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until the user
	 * picks another.
	 */
	private int mTag = 0;
	/**
	 * Stays null until the first successful notice fetch; getView treats null as zero for every
	 * badge.
	 */
	private GetNotice notice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be paired with the unregister in onDestroy, or EventBus keeps delivering to a
		// destroyed fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reuses the User event handler to repaint the header on every resume, so changes made in
		// other screens show up.
		if (null != App.getInstance().getLoginUser()) {
			onEventMainThread(App.getInstance().getLoginUser());
		}
		// Runs on every resume, so the badge counts are refreshed each time the menu returns to
		// view.
		post();
	}

	private void post() {
		new BaseTask<ResultData<GetNotice>>(getActivity(), "") {
			@Override
			public ResultData<GetNotice> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				int did = PreferenceUtil.getInt(MenuFragment.this.getActivity(), "mian",
						"did");
				int oid = PreferenceUtil.getInt(MenuFragment.this.getActivity(), "mian",
						"oid");
				String uid = "";
				String cids = "";
				// Exactly one identity is sent: a logged-in user sends uid with empty cids, and a
				// guest sends the stored cids with an empty uid.
				if (App.getInstance().isLogin()) {
					uid = App.getInstance().getLoginUser().getUid();
				} else {
					cids = PreferenceUtil.getString(MenuFragment.this.context,
							"mian", "cids");
				}
				int fid = PreferenceUtil.getInt(MenuFragment.this.getActivity(), "mian",
						"fid");
				int aid = PreferenceUtil.getInt(MenuFragment.this.getActivity(), "mian",
						"aid");
				return service.getNotice(did, oid, cids, fid, aid, uid);
			}

			@Override
			public void onSuccess(ResultData<GetNotice> mData) {
				// A success code with a non-null result replaces notice, and notifyDataSetChanged
				// re-runs getView to redraw the badges. A success with a null result keeps the old
				// counts, and any other code shows the server message as a toast.
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					if (mData.getResult() != null) {
						notice = mData.getResult();
						lvAdapter.notifyDataSetChanged();
					}
				} else {
					if (mData != null) {
						NewToast.makeText(MenuFragment.this.context, mData.getMessage());
					}
				}

			};

			@Override
			public void onFailure() {
				super.onFailure();
			}

		}.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.behind_slidingmenu, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires the host activity to be a SlidingActivity; any other host fails this cast.
		mainFragment = ((SlidingActivity) getActivity()).mainFragment;
		if (App.getInstance().isLogin()) {
			User user = App.getInstance().getLoginUser();
			tv_username.setText(StringUtil.nullToEmpty(user.getUsername()));
			App.downloadImage(img_avatar, user.getAvatar());
		}
		initListView();
	}

	/**
	 * Row order is the contract: positions 0 to 6 here must match the switch cases in getView and
	 * in onItemClick. The empty hint is only a placeholder that getView overwrites.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_TEXT, "每日更新");
		map.put(LIST_IMAGEVIEW, R.drawable.selector_mei_ri_geng_xin);
		map.put(LIST_HINT, "");

		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(LIST_TEXT, "我的订阅");
		map1.put(LIST_IMAGEVIEW, R.drawable.selector_my_subscribe);
		map1.put(LIST_HINT, "");

		list.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(LIST_TEXT, "我赞过的");
		map2.put(LIST_IMAGEVIEW, R.drawable.selector_my_prised);
		map2.put(LIST_HINT, "");

		list.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put(LIST_TEXT, "我的吐槽");
		map3.put(LIST_IMAGEVIEW, R.drawable.selector_my_cao);
		map3.put(LIST_HINT, "");

		list.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put(LIST_TEXT, "订阅管理");
		map4.put(LIST_IMAGEVIEW, R.drawable.selector_subscribe_management);
		map4.put(LIST_HINT, "");

		list.add(map4);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put(LIST_TEXT, "我的动态");
		map5.put(LIST_IMAGEVIEW, R.drawable.selector_my_dynamic);
		map5.put(LIST_HINT, "");

		list.add(map5);
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put(LIST_TEXT, "应用推荐");
		map6.put(LIST_IMAGEVIEW, R.drawable.selector_app_recommended);
		map6.put(LIST_HINT, "");

		list.add(map6);
		return list;
	}

	/**
	 * newInstance needs a public no-argument constructor; if instantiation fails, the error is
	 * only printed and the content stays unchanged. commitAllowingStateLoss lets the replace go
	 * through even after the activity has saved its state.
	 */
	public void addMenu(Class<? extends Fragment> clazz) {
		try {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.addToBackStack(null);
			Fragment fragment = clazz.newInstance();
			ft.replace(R.id.basecontent, fragment).commitAllowingStateLoss();
			((SlidingActivity) getActivity()).showContent();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	private void initListView() {
		List<Map<String, Object>> list = getData();
		lvAdapter = new SimpleAdapter(mActivity, list,
				R.layout.behind_list_show, new String[] { LIST_TEXT,
						LIST_IMAGEVIEW, LIST_HINT }, new int[] {
						R.id.textview_behind_title,
						R.id.imageview_behind_icon, R.id.textview_behind_hint }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Only the mTag row gets the black background and white text, and its view is
				// stored as the list view's tag. Every other row is explicitly reset, because
				// recycled views keep earlier styling.
				if (position == mTag) {
					view.setBackgroundResource(R.color.black);
					TextView title = view
							.findViewById(R.id.textview_behind_title);
					title.setTextColor(getResources()
							.getColor(R.color.white));
					TextView behind_hint = view
							.findViewById(R.id.textview_behind_hint);
					behind_hint.setTextColor(getResources().getColor(
							R.color.white));
					behind_listview.setTag(view);
				} else {
					view.setBackgroundResource(R.color.mian_black_slide_menu);
					TextView title = view
							.findViewById(R.id.textview_behind_title);
					title.setTextColor(getResources().getColor(
							R.color.mian_white_80));
					TextView behind_hint = view
							.findViewById(R.id.textview_behind_hint);
					behind_hint.setTextColor(getResources().getColor(
							R.color.mian_white_80));
				}
				TextView hint = view
						.findViewById(R.id.textview_behind_hint);
				// Count badges show 1–99 as the number and anything over 99 as "N"; zero or a
				// missing notice hides the badge. For example, day 7 shows "7" and day 150 shows
				// "N". Rows 2–4 never show a badge. INVISIBLE keeps the badge's space in the
				// layout.
				switch (position) {
				case 0:
					if (notice != null && notice.day > 0) {
						if(notice.day>99){
							hint.setBackgroundResource(R.drawable.remind_sidebar);
							hint.setText("N");
						}else{
							hint.setBackgroundResource(R.drawable.remind_sidebar);
							hint.setText(notice.day + "");
						}
						hint.setVisibility(View.VISIBLE);
					} else {
						// The text is cleared because a recycled row may still show another row's
						// badge.
						hint.setText("");
						hint.setVisibility(View.INVISIBLE);
					}
					break;
				case 1:
					if (notice != null && notice.order > 0) {
						if(notice.order>99){
							hint.setBackgroundResource(R.drawable.remind_sidebar);
							hint.setText("N");
						}else{
							hint.setBackgroundResource(R.drawable.remind_sidebar);
						hint.setText(notice.order + "");
						}
						hint.setVisibility(View.VISIBLE);
					} else {
						hint.setText("");
						hint.setVisibility(View.INVISIBLE);
					}
					break;
				case 2:
					hint.setText("");
					hint.setVisibility(View.INVISIBLE);
					break;
				case 3:
					hint.setText("");
					hint.setVisibility(View.INVISIBLE);
					break;
				case 4:
					hint.setText("");
					hint.setVisibility(View.INVISIBLE);
					break;
				case 5:
					if (notice != null && notice.feed > 0) {
						if(notice.feed>99){
							hint.setBackgroundResource(R.drawable.remind_sidebar);
							hint.setText("N");
						}else{
							hint.setBackgroundResource(R.drawable.remind_sidebar);
							hint.setText(notice.feed + "");
						}
						hint.setVisibility(View.VISIBLE);
					} else {
						hint.setText("");
						hint.setVisibility(View.INVISIBLE);
					}
					break;
				// The app row shows a fixed "NEW" marker with a different background rather than a
				// count.
				case 6:
					if (notice != null && notice.app > 0) {
						hint.setBackgroundResource(R.drawable.remind_sidebar2);
						hint.setText("NEW");
						hint.setVisibility(View.VISIBLE);
					} else {
						hint.setText("");
						hint.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
				return view;
			}
		};
		behind_listview.setAdapter(lvAdapter);
		behind_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows 3 and 5 need a login; a guest is sent to LoginActivity, and the highlight
				// stays where it was.
				if ((position == 5 || position == 3)
						&& !App.getInstance().isLogin()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					// mTag is updated before notifyDataSetChanged so the redraw moves the
					// highlight to the clicked row.
					mTag = position;
					lvAdapter.notifyDataSetChanged();
					switch (position) {
					case 0:
						addMenu(MainFragment.class);
						break;
					case 1:
						addMenu(MySubscribeFragment.class);
						break;
					case 2:
						addMenu(MyPraisedFragment.class);
						break;
					case 3:
						addMenu(MyCaoFragment.class);
						break;
					case 4:
						addMenu(SubscibeManageFragment.class);
						break;
					case 5:
						addMenu(MyDynamicFragment.class);
						break;
					case 6:
						addMenu(AppCommendFragment.class);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Called by EventBus on the main thread when a User is posted, and directly from onResume.
	 */
	public void onEventMainThread(User user) {
		tv_username.setText(StringUtil.nullToEmpty(user.getUsername()));
		App.downloadImage(img_avatar, user.getAvatar());
	}

	/**
	 * Resets the header to the fixed login label and the default avatar, then logs the user out in
	 * App.
	 */
	public void onEventMainThread(Exit exit) {
		tv_username.setText("登录");
		img_avatar.setImageBitmap(null);
		img_avatar.setImageResource(R.drawable.head_sidebar);
		App.getInstance().logout();
	}

	@Override
	public void onClick(View v) {
		// Compares against the injected view instances by identity; the avatar opens the account
		// screen when logged in and the login screen otherwise.
		if (v == btn_setting) {
			mActivity.openActivity(SettingActivity.class);
		} else if (v == img_avatar) {
			if (App.getInstance().isLogin()) {
				mActivity.openActivity(MyAccountActivity.class);
			} else {
				mActivity.openActivity(LoginActivity.class);
			}
		}
	}
}
