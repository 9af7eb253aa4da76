/*
 * Shows the subscribed-order feed in a list that pulls down to reload page 1 and pulls up to
 * append the next page. Each resume, pull or offline retry goes through getData. getData asks
 * RestService for a page using the login uid, or for a visitor the saved "cids" string. On page 1
 * it compares the new top item with the id saved last time to count new rows, then refills the
 * shared mPagination list that the adapter displays. Preferences also keep the highest id seen
 * under "oid", and noMoreLoad and showLoadNum briefly flash tv_loadNum.
 */
package com.privalio.mian.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.adapter.MySubscribeAdapter;
import com.privalio.mian.entity.GetListOrder;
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
 * 我的订阅
 */
public class MySubscribeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

	private SlidingActivity slidingActivity;
	public static final String TAG = "MySubscribeFragment";
	@V
	public PullToRefreshListView listView;
	private MySubscribeAdapter adapter;
	/**
	 * Holds both the rows the adapter shows and the next page number to request; getData is the
	 * only code here that changes it.
	 */
	private Pagination<GetListOrder> mPagination = new Pagination<GetListOrder>();
	/**
	 * One banner used for both the new-row count and the no-more-data notice.
	 */
	@V TextView tv_loadNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Runs with isFirstIn set, so coming back to this screen clears and reloads the list
		// without the new-row banner.
		getData(false,true);
	}

	@Override
	protected void setTitle() {
		txt_title.setText("我的订阅");
		setLeftButton(true, R.drawable.selector_nav_menu,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) mActivity).showMenu();
					}
				});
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
		// BOTH turns on pull-down, routed to onPullDownToRefresh, and pull-up, routed to
		// onPullUpToRefresh, through the listener set just below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(this);
		listView.getRefreshableView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp10));
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Reads the time stored under TAG, the same key passed to onRefreshComplete; only
				// a positive value changes the label.
				long lastTime = PreferenceUtil.getLong(getActivity(), "mian",
						TAG);
				if (lastTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(R.string.pull_to_refresh_last_update_time,
									DateUtil.convertUpdateTime(lastTime)));
				}
			}
		});
		onRefreshComplete(TAG, listView);
		// The adapter gets mPagination.list itself, so getData updates the screen by changing that
		// list and calling notifyDataSetChanged instead of setting a new adapter.
		adapter = new MySubscribeAdapter(getActivity(), mPagination.list,
				R.layout.item_fragment_main);
		listView.setAdapter(adapter);
	}

	private void getData(final boolean isLoadMore,final boolean isFirstIn) {
		// Offline, the fail view's retry runs a normal pull-down load, and the refresh is ended so
		// the pull indicator does not hang.
		if (!NetWorkHelper.isNetworkConnected(getActivity())) {
			showFail(new OnRefreshClickListener() {

				@Override
				public void refreshClick() {
					getData(false,false);
				}
			});
			onRefreshComplete(TAG, listView);
		} else {
			// Every call except load-more asks for page 1; the page resets once its rows arrive.
			new BaseTask<ResultData<List<GetListOrder>>>(getActivity(), "加载中...") {
				@Override
				public ResultData<List<GetListOrder>> getData(Object... objs)
						throws Exception {
					RestService service = new RestService();
					// A visitor has no uid, so its subscriptions are sent as the "cids" string
					// kept in preferences; a logged-in user sends the uid and null instead.
					if (!App.getInstance().isLogin()) {//游客订阅
						String cidS = PreferenceUtil.getString(getActivity(), "mian", "cids");
						return service.getListOrder(
								null,
								cidS,
								(isLoadMore ? mPagination.page : 1) + "");
					} else {
						return service.getListOrder(
								App.getInstance().getLoginUser().getUid(), null,
								(isLoadMore ? mPagination.page : 1) + "");
					}
				}

				@Override
				public void onSuccess(ResultData<List<GetListOrder>> mData) {
					try {
						if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
							hideFail();
							List<GetListOrder> mList = mData.getResult();
							if (mList != null) {
								if (!mList.isEmpty()) {
									if (!isLoadMore) {
										mPagination.page = 1;
										int lastestId = PreferenceUtil.getInt(getActivity(), "mian", "lastestId_MySubscribeFragment");
										// First load after resume drops the old rows without
										// comparing ids, so no banner shows.
										if (isFirstIn)
											mPagination.list.clear();
										else if (lastestId != mList.get(0).id) {
											int index = 0;
											for (int i = 0; i < mList.size(); i++) {
												GetListOrder item = mList.get(i);
												if(item.id == lastestId) {
													index = i;
													break;
												}
											}
											if(index > 0) {
												showLoadNum(index);
											}
											mPagination.list.clear();
										} else {
											noMoreLoad();
											mPagination.list.clear();
										}
									}
									// Saved only for a non-empty page 1, so an empty response or a
									// load-more keeps the previous top id for the next comparison.
									if (!isLoadMore)
										PreferenceUtil.putInt(getActivity(), "mian", "lastestId_MySubscribeFragment", mList.get(0).id);
									mPagination.list.addAll(mList);
									// After a page-1 load, page goes from 1 to 2, so the next
									// pull-up asks for page 2.
									mPagination.page++;
									adapter.notifyDataSetChanged();
									// "oid" keeps the largest of the stored value and every id now
									// listed, so it never goes down: stored 50 and rows up to 53
									// give 53.
									int tempId = PreferenceUtil.getInt(getActivity(), "mian", "oid");
									for (GetListOrder bean : mPagination.list) {
										if(tempId < bean.id)
											tempId = bean.id;
									}
									PreferenceUtil.putInt(getActivity(), "mian", "oid", tempId);
								} else {
									// An empty page on load-more leaves page unchanged, so the
									// next pull-up asks for the same page again.
									noMoreLoad();
								}
							} else {
								noMoreLoad();
							}
						} else if (mData != null) {
							NewToast.makeText(context, mData.getMessage());
						}
						onRefreshComplete(TAG, listView);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while handling the response still ends the pull animation.
						onRefreshComplete(TAG, listView);
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
					onRefreshComplete(TAG, listView);
				}
			}.execute();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getData(true,false);
	}
	
	/**
	 * Shows the no-more text 100 ms after the call and hides it at 2000 ms, so it stays visible
	 * for about 1.9 seconds.
	 */
	private void noMoreLoad() {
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
	 * Same timing as noMoreLoad, with the text built from load_num and the count of newer rows
	 * found in getData.
	 */
	private void showLoadNum(int num) {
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
