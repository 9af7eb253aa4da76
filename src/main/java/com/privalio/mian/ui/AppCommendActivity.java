/*
 * Shows recommended apps in a pull-to-refresh list. Tapping a row opens AdActivity with that app's
 * title and url. post fetches a page through RestService.getListApp: a refresh asks for page 1 and
 * replaces the rows, and a load-more asks for the stored next page and appends. Two preference
 * ints track ids: "lastestId_AppCommendActivity" holds the top item of the last refresh and is
 * used to count new items, and "aid" holds the highest id seen. Setup runs in the @InjectInit
 * method rather than in onCreate.
 */
package com.privalio.mian.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;
import com.privalio.mian.utils.StringUtil;
import com.privalio.mian.widget.BezelImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 
 *应用推荐
 * 
 * 
 * 
 */
@InjectLayer(layoutResID = R.layout.app_commend_activity, right = 0)
public class AppCommendActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {

	public static final String TAG = "AppCommendActivity";

	private Pagination<GetListApp> mPagination = new Pagination<GetListApp>();

	@com.privalio.mian.injector.V(id = R.id.listView)
	private PullToRefreshListView listView;

	private AppListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@InjectInit
	private void init() {
		txt_title.setText("应用推荐");
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(this);
		adapter = new AppListAdapter(this, mPagination.list,
				R.layout.list_item_collection_subscribe);
		listView.setAdapter(adapter);
		// The first load passes isFirstIn true, so no new-item count or "no more" tip is shown on
		// entry.
		post(false, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, AdActivity.class);
				intent.putExtra("title",
						mPagination.list.get(position - 1).title);
				intent.putExtra("url", mPagination.list.get(position - 1).url);
				context.startActivity(intent);
			}
		});
		
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				long lastUpdateTime = PreferenceUtil.getLong(
						AppCommendActivity.this,
						"mian", TAG);
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(
									R.string.pull_to_refresh_last_update_time,
									DateUtil.convertUpdateTime(lastUpdateTime)));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void post(final boolean isLoadmore, final boolean isFirstIn) {
		// When offline, the failure view offers a retry as a refresh, and the pull indicator is
		// stopped at once.
		if (!NetWorkHelper.isNetworkConnected(this)) {
			showFail(new BaseActivity.OnRefreshClickListener() {

				@Override
				public void refreshClick() {
					post(false, false);
				}
			});
			onRefreshComplete(listView);
		} else {
			new BaseTask<ResultData<List<GetListApp>>>(context, "加载中...") {

				@Override
				public ResultData<List<GetListApp>> getData(Object... params)
						throws Exception {
					RestService service = new RestService();
					// A refresh always sends "1". A load-more sends mPagination.page, which was
					// advanced after the last page was added.
					return service.getListApp((isLoadmore ? mPagination.page : 1) + "");
				}

				@Override
				public void onSuccess(ResultData<List<GetListApp>> mData) {

					// The catch keeps the pull indicator from staying open when handling throws,
					// for example a null mData failing at getCode.
					try {
						if (ErrorCode.SUCCESS.value
								.equals(mData.getCode())) {
							hideFail();
							List<GetListApp> mList = mData.getResult();
							if (mList != null) {
								if (!mList.isEmpty()) {

									int lastestId = PreferenceUtil.getInt(
											mActivity,
											"mian",
											"lastestId_AppCommendActivity");

									if (!isLoadmore) {
										if (!isFirstIn) {
											// On a user refresh, a changed top id means newer
											// items arrived. The stored id's index in the new page
											// is the count of items above it. For example, stored
											// 40 and ids 43,42,41,40 give index 3, so the tip
											// shows 3. If the stored id is not on the page, the
											// index stays 0 and no tip is shown.
											if (lastestId != mList.get(0).id) {

												int index = 0;

												for (int i = 0; i < mList
														.size(); i++) {
													GetListApp item = mList
															.get(i);
													if (item.id == lastestId) {
														index = i;
														break;
													}
												}
												if (index > 0)
													showLoadNum(index);
											} else {
												// The top id is the same as last time, so there is
												// nothing new.
												noMoreLoad();
											}
										}

										// The rows are cleared only after the count above was
										// taken from the fresh page.
										mPagination.list.clear();
										mPagination.page = 1;
									}

									// Written on a refresh only, so it holds the first id of the
									// top page.
									if (!isLoadmore)
										PreferenceUtil.putInt(
												mActivity,
												"mian",
												"lastestId_AppCommendActivity",
												mList.get(0).id);

									mPagination.list.addAll(mList);

									mPagination.page++;

									adapter.notifyDataSetChanged();

									// "aid" keeps the largest id across the stored value and every
									// loaded row. For example, stored 50 and row ids up to 48
									// leave 50.
									int tempId = PreferenceUtil
											.getInt(AppCommendActivity.this,
													"mian",
													"aid");

									for (GetListApp bean : mPagination.list) {
										if (tempId < bean.id) {
											tempId = bean.id;
										}
									}
									PreferenceUtil.putInt(AppCommendActivity.this, 
											"mian",
											"aid", tempId);
								} else {
									// An empty page adds nothing and leaves the page number
									// unchanged.
									noMoreLoad();
								}
							} else {
								noMoreLoad();
							}

						} else {
							if (mData != null)
								NewToast.makeText(context, mData.getMessage());
						}
						onRefreshComplete(TAG, listView);
					} catch (Exception e) {
						e.printStackTrace();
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
		post(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		post(true, false);
	}
	
	private void noMoreLoad() {
		NewToast.makeTips(this, getString(R.string.no_more_load));
	}
	private void showLoadNum(int num) {
		// The load_num string is formatted with the count of new items.
		NewToast.makeTips(this, getString(R.string.load_num,num));
	}

	public class AppListAdapter extends SuperAdapter<GetListApp> {

		public AppListAdapter(Context context, List<GetListApp> data,
				int layoutRes) {
			super(context, data, layoutRes);
		}

		@Override
		protected void setData(int pos, View convertView, GetListApp itemData) {

			BezelImageView img_icon = getViewFromHolder(convertView,
					R.id.img_icon);
			TextView tv_title = getViewFromHolder(convertView,
					R.id.tv_title);
			TextView tv_desc = getViewFromHolder(convertView,
					R.id.tv_desc);
			ImageView img_cancel = getViewFromHolder(convertView,
					R.id.img_cancel);

			// The shared row layout includes a subscribe button, which is hidden here because app
			// rows have no such action.
			img_cancel.setVisibility(View.GONE);

			App.downloadImage(img_icon, itemData.img);

			tv_title.setText(StringUtil.nullToEmpty(itemData.title));
			tv_desc.setText(StringUtil.nullToEmpty(itemData.desc));
		}

	}

}
