/*
 * Shows a pull-to-refresh, paged list from RestService.getListDig. A signed-in user is queried by
 * uid, and a guest by an id string stored in preferences under "test". getData checks the network,
 * fetches one page in a BaseTask, and onSuccess merges the rows into the shared mPagination. It
 * also reports how many rows are newer than the first id saved last time. Ids arrive as strings
 * and are parsed to int only to compare and store that first id. Unlike the feed screen, there is
 * no login redirect and no maximum-id tracking.
 */
package com.privalio.mian.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.adapter.MyPrisedAdapter;
import com.privalio.mian.entity.GetListNew;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.AddSubscibeActivity;
import com.privalio.mian.ui.SlidingActivity;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseFragment;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 我赞过的页面
 */
public class MyPraisedFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2 {

	@V
	public PullToRefreshListView listView;
	/**
	 * Also serves as the preferences key for the last update time and as the suffix of the
	 * "lastestId_" key.
	 */
	public static final String TAG = "MyPraisedFragment";
	int lastVisibleItem;
	private MyPrisedAdapter adapter;
	/**
	 * Holds both the rows shown and the next page to request; the adapter reads its list directly.
	 */
	private Pagination<GetListNew> mPagination = new Pagination<GetListNew>();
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
		txt_title.setText("我赞过的");

		setLeftButton(true, R.drawable.selector_nav_menu,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((SlidingActivity) mActivity).showMenu();
					}
				});
		// The right button opens the subscription screen through the host activity's openActivity.
		setRightButton(true, R.drawable.selector_nav_collection,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.openActivity(AddSubscibeActivity.class);
					}

				});
	}

	@Override
	protected View setContentView(Context ctx) {
		return View.inflate(getActivity(), R.layout.main_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		slidingActivity = (SlidingActivity) mActivity;
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(this);
		// Sets a 10dp gap between rows, read from the dp10 dimension.
		listView.getRefreshableView().setDividerHeight(
				getResources().getDimensionPixelOffset(R.dimen.dp10));
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Shows the label only when a positive time is stored under TAG.
				long lastUpdateTime = PreferenceUtil.getLong(getActivity(),
						"mian", TAG);
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(R.string.pull_to_refresh_last_update_time,
									DateUtil.convertUpdateTime(lastUpdateTime)));
				}
			}
		});
		onRefreshComplete(TAG, listView);
		// Built over mPagination.list, so onSuccess has to call notifyDataSetChanged after
		// changing it.
		adapter = new MyPrisedAdapter(getActivity(), mPagination.list,
				R.layout.item_fragment_main);
		listView.setAdapter(adapter);
		// With isFirstIn true, the first load fills page 1 without showing any new-row count.
		MyPraisedFragment.this.getData(false, true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Load-more requests mPagination.page, the page after the last non-empty one.
		getData(true, false);
	}

	/**
	 * 获取赞过的列表
	 * 
	 * @param isLoadMore
	 * @param isFirstIn
	 */
	private void getData(final boolean isLoadMore, final boolean isFirstIn) {
		if (!NetWorkHelper.isNetworkConnected(getActivity())) {
			// When offline, the fail view's retry runs a plain refresh.
			showFail(new OnRefreshClickListener() {

				@Override
				public void refreshClick() {
					getData(false, false);
				}
			});
			onRefreshComplete(TAG, listView);
			return;
		}

		// A refresh asks for page 1; the page resets only once its rows arrive.

		new BaseTask<ResultData<List<GetListNew>>>(getActivity(), "加载中...") {
			@Override
			public ResultData<List<GetListNew>> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				// Exactly one identifier is sent: a guest sends the stored id string with a null
				// uid, and a user sends the uid with null ids.
				if (App.getInstance().getLoginUser() == null) {
					String ids = PreferenceUtil.getString(getActivity(),
							"mian", "test");
					return service.getListDig(null, ids,
							(isLoadMore ? mPagination.page : 1) + "");
				} else {
					return service.getListDig(App.getInstance().getLoginUser()
							.getUid(), null, (isLoadMore ? mPagination.page : 1) + "");
				}
			}

			@Override
			public void onSuccess(ResultData<List<GetListNew>> mData) {
				try {
					// Ids arrive as strings. On a first load or refresh, a non-numeric first id makes
					// parseInt throw, and the catch then only ends the refresh, so no rows of this
					// page are added.
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						// 成功
						hideFail();
						// 获取数据
						List<GetListNew> mList = mData.getResult();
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
										if (lastestId != Integer.parseInt(mList
												.get(0).id)) {
											GetListNew item;
											// Matching is by string, so saved 57 finds id "57" but
											// not "057"; without a match, index stays 0 and no
											// count is shown.
											int index = 0;
											// 找到它位于list中的位置
											for (int i = 0; i < mList.size(); i++) {
												item = mList.get(i);
												if (item.id
														.equals(lastestId + "")) {
													index = i;
													break;
												}
											}
											if (index > 0) {
												// 当index>0表示有新增条目
												showLoadNum(index);
											}
										} else {
											// Reached when the first id equals the saved one, so a
											// refresh that brought nothing new shows the "no more"
											// label.
											noMoreLoad();
										}
									}
									// Cleared only after a non-empty reply. The first id is then
									// stored for page 1 only, not for load-more.
									mPagination.list.clear();
									// 当重新获取时，页码复位为1
									mPagination.page = 1;
								}
								// 保存最新的id
								if (!isLoadMore)
									PreferenceUtil.putInt(getActivity(), "mian",
											"lastestId" + "_" + TAG,
											Integer.parseInt(mList.get(0).id));
								// 添加
								mPagination.list.addAll(mList);

								// Not advanced after an empty page, so the next pull-up repeats
								// the same page number.
								mPagination.page++;
								adapter.notifyDataSetChanged();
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
							NewToast.makeText(MyPraisedFragment.this.context, mData.getMessage());
					}
					// 完成刷新
					onRefreshComplete(TAG, listView);
				} catch (Exception e) {
					// Any exception, including a null mData, leaves the list unchanged and only
					// ends the refresh.
					e.printStackTrace();
					// 完成刷新
					onRefreshComplete(TAG, listView);
				}
			}

			@Override
			public void onFailure() {
				// A failed request also releases the pull indicator, so the list can be pulled
				// again.
				super.onFailure();
				// 完成刷新
				onRefreshComplete(TAG, listView);
			}

		}.execute();
	}

	/** 没有更多的内容 */
	private void noMoreLoad() {
		// Shows the label about 100 ms after the call and hides it at about 2 s.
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
		// Same timing as noMoreLoad, with load_num formatted using the count of new rows.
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
}
