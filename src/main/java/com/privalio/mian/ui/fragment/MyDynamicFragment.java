/*
 * Shows the signed-in user's feed as a pull-to-refresh list that pages in both directions.
 * onViewCreated binds the adapter to mPagination.list and starts the first load. Pull-down asks
 * getListFeed for page 1 and pull-up asks for the next page. getListFeed checks the network and
 * the login, then runs a BaseTask whose onSuccess merges rows into mPagination, compares the first
 * id with the one saved last time to report new rows, and keeps a running maximum id under "fid".
 * Every exit path calls onRefreshComplete so the pull indicator is released.
 */
package com.privalio.mian.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetListFeed;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.CaoImgActivity;
import com.privalio.mian.ui.CollectionActivity;
import com.privalio.mian.ui.LoginActivity;
import com.privalio.mian.ui.SlidingActivity;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseFragment;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;
import com.privalio.mian.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 我的动态页面
 */
public class MyDynamicFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2 {

	@V
	public PullToRefreshListView listView;
	/**
	 * Also serves as the preferences key for the last update time and as the suffix of the
	 * "lastestId_" key, so renaming it orphans both stored values.
	 */
	public static final String TAG = "MyDynamicFragment";
	/**
	 * Wraps mPagination.list itself, so changes to that list appear only after
	 * notifyDataSetChanged.
	 */
	private MyDynamicAdapter mAdapter;
	/**
	 * Holds both the rows shown and the next page to request; after page 1 loads, page is 2.
	 */
	private Pagination<GetListFeed> mPagination = new Pagination<GetListFeed>();
	private SlidingActivity slidingActivity;
	/** 加载新数据的数量 */
	@V
	private TextView tv_loadNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		txt_title.setText("我的动态");
		// The cast assumes the host activity is a SlidingActivity; any other host throws
		// ClassCastException on tap.
		setLeftButton(true, R.drawable.selector_nav_menu,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((SlidingActivity) mActivity).showMenu();
					}
				});
	}

	@Override
	protected View setContentView(Context ctx) {
		return View.inflate(getActivity(), R.layout.fragment_my_dynamic, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// BOTH enables pull-down, routed to onPullDownToRefresh, and pull-up, routed to
		// onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MyDynamicAdapter(getActivity(), mPagination.list,
				R.layout.list_item_my_dynamic);
		listView.setAdapter(mAdapter);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(this);

		// Ignores the tapped position; every row opens the same screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long l) {
				Intent i = new Intent(getActivity(), CollectionActivity.class);
				startActivity(i);
			}
		});
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Shows the label only when a positive time is stored under TAG; otherwise the
				// library's default label stays.
				long lastUpdateTime = PreferenceUtil.getLong(getActivity(),
						"mian", TAG);
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(R.string.pull_to_refresh_last_update_time,
									DateUtil.convertUpdateTime(lastUpdateTime)));
				}
			}
		});
		// With isFirstIn true, the first load fills page 1 without showing any new-row count.
		MyDynamicFragment.this.getListFeed(false, true);
	}

	/**
	 * 获取我的动态列表
	 * 
	 * @param isLoadMore
	 * @param isFirstIn
	 */
	private void getListFeed(final boolean isLoadMore, final boolean isFirstIn) {
		// When offline, the fail view's retry runs a plain refresh, with isLoadMore and isFirstIn
		// both false.
		if (!NetWorkHelper.isNetworkConnected(getActivity())) {
			showFail(new OnRefreshClickListener() {

				@Override
				public void refreshClick() {
					getListFeed(false, false);
				}
			});
			onRefreshComplete(TAG, listView);
			return;
		}
		// 判断用户是否登录，若未登录则进入登录页
		if (App.getInstance().getLoginUser() == null) {
			// Releases the pull state before opening the login screen; nothing is fetched, so the
			// rows already shown stay.
			onRefreshComplete(TAG, listView);
			Intent i = new Intent();
			i.setClass(getActivity(), LoginActivity.class);
			MyDynamicFragment.this.startActivity(i);
			return;
		}

		// Only a refresh or first load asks for page 1, and the page resets once its rows arrive.
		// Load-more continues from the page after the last one that returned rows.
		new BaseTask<ResultData<List<GetListFeed>>>(context, "加载中...") {
			@Override
			public ResultData<List<GetListFeed>> getData(Object... objs)
					throws Exception {
				// Load-more sends mPagination.page and every other call sends "1"; the uid comes
				// from the user checked above.
				RestService service = new RestService();
				return service.getListFeed(App.getInstance().getLoginUser()
						.getUid(), (isLoadMore ? mPagination.page : 1) + "");
			}

			@Override
			public void onSuccess(ResultData<List<GetListFeed>> mData) {
				try {
					// A null mData throws NullPointerException at getCode, and the catch below
					// then only ends the refresh.
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						// 成功
						hideFail();
						// 获取数据
						List<GetListFeed> mList = mData.getResult();
						if (mList != null) {
							if (!mList.isEmpty()) {
								// 显示加载了几条
								int lastestId = PreferenceUtil.getInt(
										getActivity(), "mian",
										"lastestId" + "_" + TAG);
								if (!isLoadMore) {
									// 当不是加载更多而是第一次进入或刷新进入时
									if (!isFirstIn) {
										// 不是第一次进入，是刷新进入
										// 当不是第一条与上一次请求的第一条，表示有新增条目
										if (lastestId != mList.get(0).id) {
											GetListFeed item;
											// Example: saved id 57 and reply ids [60, 59, 57] give
											// index 2, so "2" is shown. If 57 is not on this page,
											// index stays 0 and no count is shown.
											int index = 0;
											// 找到它位于list中的位置
											for (int i = 0; i < mList.size(); i++) {
												item = mList.get(i);
												if (item.id == lastestId) {
													index = i;
													break;
												}
											}
											if (index > 0) {
												// 当index>0表示有新增条目
												showLoadNum(index);
											}
										} else {
											// Reached when the first id equals the saved one, so
											// the "no more" label appears on a refresh that
											// brought nothing new.
											noMoreLoad();
										}
									}
									// Cleared only after a non-empty reply, so a refresh that
									// returns nothing keeps the rows already shown. The first id
									// is then stored for page 1 only, not for load-more.
									mPagination.list.clear();
									// 当重新获取时，页码复位为1
									mPagination.page = 1;
								}
								// 保存最新的id
								if (!isLoadMore)
									PreferenceUtil.putInt(getActivity(), "mian",
											"lastestId" + "_" + TAG, mList.get(0).id);
								// 添加
								mPagination.list.addAll(mList);

								// Advanced only after a non-empty page, so an empty load-more
								// leaves page unchanged and the next pull-up asks for the same
								// page.
								mPagination.page++;
								mAdapter.notifyDataSetChanged();
								// 取最大id并保存
								int tempId = PreferenceUtil.getInt(getActivity(), "mian", "fid");
								// Scans every row shown, starting from the stored "fid", so the
								// stored value never decreases. For example, stored 80 with a row
								// maximum of 75 keeps 80.
								for (GetListFeed bean : mPagination.list) {
									if (tempId < bean.id) {
										tempId = bean.id;
									}
								}
								PreferenceUtil.putInt(getActivity(), "mian", "fid", tempId);
							} else {
								// 没有更多的内容
								noMoreLoad();
							}
						} else {
							// 没有更多的内容
							noMoreLoad();
						}
					} else {
						// 请求失败
						if (mData != null)
							NewToast.makeText(MyDynamicFragment.this.context, mData.getMessage());
					}
					// 完成刷新
					onRefreshComplete(TAG, listView);
				} catch (Exception e) {
					// Any exception leaves the list as it was before this reply and only ends the
					// refresh.
					e.printStackTrace();
					// 完成刷新
					onRefreshComplete(TAG, listView);
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
				// 完成刷新
				onRefreshComplete(TAG, listView);
			}

		}.execute();
	}

	/** 下拉使用该方法，获取在线数据 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getListFeed(false, false);
	}

	/** 没有更多的内容 */
	private void noMoreLoad() {
		// The two posted runnables show the label about 100 ms after the call and hide it at about
		// 2 s.
		tv_loadNum.setText(getActivity().getString(R.string.no_more_load));
		tv_loadNum.postDelayed(new Runnable() {

			@Override
			public void run() {
				tv_loadNum.setVisibility(View.VISIBLE);
			}
		}, 100);
		tv_loadNum.postDelayed(new Runnable() {

			@Override
			public void run() {
				tv_loadNum.setVisibility(View.GONE);
			}
		}, 2000);
	}

	/**
	 * 加载了几条
	 * 
	 * @param num
	 */
	private void showLoadNum(int num) {
		// Uses the same timing as noMoreLoad; the text is load_num formatted with num.
		tv_loadNum.setText(getActivity().getString(R.string.load_num, num));
		tv_loadNum.postDelayed(new Runnable() {

			@Override
			public void run() {
				tv_loadNum.setVisibility(View.VISIBLE);
			}
		}, 100);
		tv_loadNum.postDelayed(new Runnable() {

			@Override
			public void run() {
				tv_loadNum.setVisibility(View.GONE);
			}
		}, 2000);
	}

	/** 上拉使用该方法，获取更多 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// isFirstIn is true here, but that flag is read only when isLoadMore is false.
		getListFeed(true, true);
	}

	private class MyDynamicAdapter extends SuperAdapter<GetListFeed> {

		public MyDynamicAdapter(Context context, List<GetListFeed> data,
				int layoutRes) {
			super(context, data, layoutRes);
		}

		@Override
		protected void setData(int pos, View convertView,
				final GetListFeed itemData) {
			ImageView img_commenter = getViewFromHolder(
					convertView, R.id.img_commenter);
			TextView tv_content = getViewFromHolder(convertView,
					R.id.tv_content);
			ImageView img_thumb = getViewFromHolder(convertView,
					R.id.img_thumb);

			App.downloadImage(img_commenter, itemData.avatar);
			App.downloadImage(img_thumb, itemData.thumb);

			// Content arrives URL-encoded. A null value becomes empty before decoding, and the
			// empty default remains if the encoding exception is thrown.
			String content = "";
			try {
				content = URLDecoder.decode(StringUtil.nullToEmpty(itemData.content),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String atUsername = "@" + StringUtil.nullToEmpty(itemData.username);
			// The touid string is filled with the @name, the content and the time, then parsed as
			// HTML. addtime is in seconds; multiplying by 1000L keeps the arithmetic in long,
			// since 1,500,000,000 × 1000 would overflow an int.
			tv_content
					.setText(Html.fromHtml(String.format(
							MyDynamicFragment.this.getResources().getString(R.string.touid), atUsername,
							content,
							DateUtil.convertTime(itemData.addtime * 1000L))));
			// Passes the id as a string together with from "feed" to the image preview screen.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 跳转至预览图片的页面
					Intent intent = new Intent(MyDynamicFragment.this.context, CaoImgActivity.class);
					intent.putExtra("id", itemData.id + "");
					intent.putExtra("from", "feed");
					MyDynamicFragment.this.context.startActivity(intent);
				}
			});
		}
	}
}
