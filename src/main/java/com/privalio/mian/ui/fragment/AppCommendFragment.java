/*
 * Shows a pull-to-refresh list of recommended apps, fetched page by page from the REST service,
 * and opens AdActivity with a row's title and url when the row is tapped. Pulling down reloads
 * page 1 and replaces the rows once they arrive. Pulling up appends the next page. post drives
 * both cases and keeps two ids in preferences: the newest id from page 1, and the highest id among
 * all loaded rows. The title bar's left button opens the sliding menu, so the host activity must
 * be a SlidingActivity.
 */
package com.privalio.mian.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.GetListApp;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.AdActivity;
import com.privalio.mian.ui.SlidingActivity;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseFragment;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;
import com.privalio.mian.utils.StringUtil;
import com.privalio.mian.widget.BezelImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Implements both refresh callbacks of the pull-to-refresh list: pull-down maps to a page-1 reload
 * and pull-up to the next page.
 */
public class AppCommendFragment extends BaseFragment implements
		OnRefreshListener2 {

	/**
	 * Also the preference key under which the pull-event listener looks up the last update time.
	 */
	public static final String TAG = "AppCommendFragment";

	@V
	public PullToRefreshListView listView;
	private AppCommendAdapter mAdapter;
	/**
	 * Holds the loaded rows and the next page to request. The adapter is built on this same list
	 * object, so rows changed here appear after notifyDataSetChanged.
	 */
	private Pagination<GetListApp> mPagination = new Pagination<GetListApp>();
	private TextView tv_loadNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		txt_title.setText("应用推荐");
		// The cast assumes the host activity is a SlidingActivity; any other host throws
		// ClassCastException when the button is tapped.
		setLeftButton(true, R.drawable.selector_nav_menu, new OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingActivity) mActivity).showMenu();
			}
		});
	}
	
	@Override
	protected View setContentView(Context ctx) {
		return View.inflate(getActivity(), R.layout.fragment_app_commend, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With Mode.BOTH, pulling down and pulling up each reach one of the two refresh callbacks
		// below.
		listView.setMode(Mode.BOTH);// 设置模式为上下都能刷新
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(this);// 监听事件处理
		mAdapter = new AppCommendAdapter(getActivity(), mPagination.list,
				R.layout.list_item_app_commend);// 选择数据适配器
		listView.setAdapter(mAdapter);// 数据适配
		// The first load asks for page 1 with isFirstIn true, so no new-item count is worked out.
		post(false, true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// 列表有头部，position需减1
				i.setClass(context, AdActivity.class);
				// Reads the tapped row's title and url and passes them to AdActivity as the extras
				// "title" and "url".
				i.putExtra("title", mPagination.list.get(position - 1).title);
				i.putExtra("url", mPagination.list.get(position - 1).url);
				context.startActivity(i);
			}
		});

		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// 获取上次更新时间
				long lastUpdateTime = PreferenceUtil.getLong(getActivity(), "mian", TAG);
				// A stored time of 0 or less leaves the default label in place.
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(R.string.pull_to_refresh_last_update_time,
									DateUtil.convertUpdateTime(lastUpdateTime)));
				}
			}
		});
	}


	/**
	 * A refresh (isLoadMore false) asks for page 1; the rows and the page number are reset only
	 * when its rows arrive. The page number rises only after a non-empty success, so a failed or
	 * empty load-more asks for the same page again.
	 */
	private void post(final boolean isLoadMore, final boolean isFirstIn) {
		// With no network no request is made. The fail view's retry runs a plain refresh, and the
		// pull state is closed so the list is not left refreshing.
		if (!NetWorkHelper.isNetworkConnected(getActivity())) {
			showFail(new OnRefreshClickListener() {
				@Override
				public void refreshClick() {
					post(false, false);
				}
			});
			onRefreshComplete(TAG, listView);
		} else {
			new BaseTask<ResultData<List<GetListApp>>>(context,"加载中...") {
				@Override
				public ResultData<List<GetListApp>> getData(Object... objs)
						throws Exception {
					RestService service = new RestService();
					// The page goes as a string. A refresh resets the page to 1 and then
					// increments it, so the next load-more asks for page 2.
					return service.getListApp((isLoadMore ? mPagination.page : 1)+"");
				}

				@Override
				public void onSuccess(ResultData<List<GetListApp>> mData) {
					try {
						// A null response throws here, and the catch below still closes the
						// refresh.
						if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
							hideFail();
							List<GetListApp> mList = mData.getResult();
							if (mList != null) {
								if (!mList.isEmpty()) {
									int lastestId = PreferenceUtil.getInt(
											mActivity,
											"mian",
											"lastestId_AppCommendActivity");

									if (!isLoadMore) {// 非加载更多
										if (!isFirstIn) {// 是否刚进入这个页面
											// The stored id is the previous newest item. Its
											// position in the fresh page is the number of new
											// items above it. For example, with stored 40 and
											// fresh ids 45, 43, 40, index is 2 and showLoadNum(2) runs.
											// If 40 is absent, index stays 0 and nothing is shown.
											if (lastestId != mList.get(0).id) {
												int index = 0;
												for (int i = 0; i < mList.size(); i++) {
													GetListApp item = mList
															.get(i);
													if (item.id == lastestId) {
														index = i;
														break;
													}
												}
												if (index > 0) {
													showLoadNum(index);
												}
											} else {
												// The newest id matches the stored one, so nothing
												// is new.
												noMoreLoad();
											}
										}
										// Clearing only after the response arrives keeps the old
										// rows visible while the request runs.
										mPagination.list.clear();
										mPagination.page = 1;
									}
									// Stored for page 1 only, so the stored id is the newest item
									// and a load-more does not replace it.
									if (!isLoadMore)
										PreferenceUtil.putInt(mActivity, "mian",
												"lastestId_AppCommendActivity",
												mList.get(0).id);
									mPagination.list.addAll(mList);
									mPagination.page++;
									// 通知Adapter更新
									mAdapter.notifyDataSetChanged();
									
									// Raises the stored "aid" to the highest loaded row id and
									// never lowers it: a stored 50 with rows 45 and 62 becomes 62.
									int tempId = PreferenceUtil.getInt(getActivity(), "mian", "aid");
									for(GetListApp bean: mPagination.list){
										if(tempId < bean.id){
											tempId = bean.id;
										}
									}
									PreferenceUtil.putInt(getActivity(), "mian", "aid", tempId);
								} else {
									noMoreLoad();
								}
							} else {
								noMoreLoad();
							}
						} else {
							if (mData != null) {
								// A non-success code toasts the server message and leaves the rows
								// unchanged.
								NewToast.makeText(context, mData.getMessage());
							}
						}
						AppCommendFragment.this.onRefreshComplete(TAG, listView);
					} catch (Exception e) {
						e.printStackTrace();
						AppCommendFragment.this.onRefreshComplete(TAG, listView);
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
					// Closes the refresh on failure so the list can be pulled again.
					AppCommendFragment.this.onRefreshComplete(TAG, listView);
				}
			}.execute();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		post(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		post(true, false);
	}

	/**
	 * Binds each row: the icon is loaded through App.downloadImage, a null title or description
	 * shows as empty text, and the cancel icon is always hidden.
	 */
	public class AppCommendAdapter extends SuperAdapter<GetListApp> {
		public AppCommendAdapter(Context context, List<GetListApp> data,
				int layoutRes) {
			super(context, data, layoutRes);
		}

		@Override
		protected void setData(int pos, View convertView, GetListApp itemData) {
			BezelImageView img_icon = getViewFromHolder(
					convertView, R.id.img_icon);
			TextView tv_title = getViewFromHolder(convertView,
					R.id.tv_title);
			TextView tv_desc = getViewFromHolder(convertView,
					R.id.tv_desc);
			ImageView img_cancel = getViewFromHolder(convertView, R.id.img_cancel);
			img_cancel.setVisibility(View.GONE);
			// 下载图片
			App.downloadImage(img_icon, itemData.img);
			
			tv_title.setText(StringUtil.nullToEmpty(itemData.title));
			tv_desc.setText(StringUtil.nullToEmpty(itemData.desc));

		}
	}

	private void noMoreLoad() {
	}

	private void showLoadNum(int num) {
	}
}
