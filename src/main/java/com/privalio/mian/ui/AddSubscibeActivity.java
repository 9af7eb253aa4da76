/*
 * Lists collections page by page in a pull-to-refresh list and lets the user subscribe to or
 * unsubscribe from each one. getListCollect fills mPagination.list, which backs the adapter:
 * pull-down reloads from page 1 and pull-up appends the next page. For logged-in users,
 * subscription changes go through RestService. Guests keep a comma-separated id list in
 * preferences under "cids", and it is merged into every fetched page. SubscribeEvents from
 * EventBus update a matching row; the registration made in onCreate is removed in onDestroy.
 */
package com.privalio.mian.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.BookingGuideModel;
import com.privalio.mian.entity.DeleteCollect;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.SaveCollect;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.entity.event.SubscribeEvent;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.Log;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;
import com.privalio.mian.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 
 * 合集列表
 * 
 * 
 */
@InjectLayer(layoutResID = R.layout.activity_add_subscibe)
public class AddSubscibeActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {

	public static final String TAG = "AddSubscibeActivity";

	@com.privalio.mian.injector.V
	private PullToRefreshListView listView;

	/**
	 * Holds the loaded items and the page number to request next. The adapter is built on this
	 * list, and each change to it is followed by notifyDataSetChanged.
	 */
	private Pagination<BookingGuideModel> mPagination = new Pagination<BookingGuideModel>();

	private AddSubscibeAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onEventMainThread to receive SubscribeEvents; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		btn_right.setVisibility(View.GONE);
		txt_title.setText("合集列表");

		mAdapter = new AddSubscibeAdapter(this, mPagination.list,
				R.layout.list_item_collection_subscribe);
		listView.setAdapter(mAdapter);
		listView.setShowIndicator(false);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Reads the time stored under this class's TAG in the "mian" preferences. A value
				// of zero or less means none is stored, so the label is left as it is.
				long lastUpdateTime = PreferenceUtil.getLong(
						AddSubscibeActivity.this,
						"mian", TAG);
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(
									R.string.pull_to_refresh_last_update_time,
									DateUtil.convertUpdateTime(lastUpdateTime)));
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AddSubscibeActivity.this,
						CollectionActivity.class);
				// Row positions are shifted by one here, so position 1 maps to list index 0.
				intent.putExtra("cid",
						mPagination.list.get(position - 1).id + "");
				intent.putExtra("title", mPagination.list.get(position - 1).name);
				// Only guests get the isOrder extra; for logged-in users it is not put on the
				// intent.
				if (!App.getInstance().isLogin()) {
					intent.putExtra("isOrder",
							mPagination.list.get(position - 1).isorder);
				}
				startActivity(intent);
			}
		});
		getListCollect(false);
	}

	/**
	 * 获取指定用户合集
	 * 
	 * @param isLoadmore
	 */
	private void getListCollect(final boolean isLoadmore) {
		// When offline, no request is made and the failure view is shown; its retry reloads from
		// the first page.
		if (!NetWorkHelper.isNetworkConnected(this)) {
			showFail(new BaseActivity.OnRefreshClickListener() {

				@Override
				public void refreshClick() {
					getListCollect(false);
				}
			});
		} else {
			// A refresh empties the list and restarts at page 1 before the request. A load-more
			// keeps the page number left by the last successful load.
			if (!isLoadmore) {
				mPagination.list.clear();
				mPagination.page = 1;
			}

			new BaseTask<ResultData<List<BookingGuideModel>>>(this, "加载中...") {

				@Override
				public ResultData<List<BookingGuideModel>> getData(
						Object... params) throws Exception {
					RestService service = new RestService();
					// The request carries the user's uid when logged in and null for guests.
					if (App.getInstance().isLogin())
						return service.getListCollect(App.getInstance()
								.getLoginUser().getUid(), mPagination.page);
					else
						return service.getListCollect(null, mPagination.page);

				}

				@Override
				public void onSuccess(ResultData<List<BookingGuideModel>> mData) {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						hideFail();
						List<BookingGuideModel> mList = mData.getResult();
						if (mList != null) {
							// For guests, each stored cid marks the first fetched item with that
							// id as subscribed and raises its order count by one. For example,
							// cids "3,7" and item "7" with order "12" give isorder 1 and order
							// "13". A non-numeric order makes parseInt throw
							// NumberFormatException.
							if (!App.getInstance().isLogin()) {
								String cids = PreferenceUtil.getString(context,
										"mian", "cids");

								if (!TextUtils.isEmpty(cids)) {
									String cArray[] = cids.split(",");
									if (cArray != null && cArray.length > 0) {
										for (int i = 0; i < cArray.length; i++) {
											String cid = cArray[i];
											for (BookingGuideModel bean : mList) {
												if (bean.id.equals(cid)) {
													bean.isorder = 1;
													bean.order = (Integer
															.parseInt(bean.order) + 1)
															+ "";
													break;
												}
											}
										}
									}
								}
							}

							mPagination.list.addAll(mList);

							// The page advances only when a result list came back, so after a null
							// result the next pull-up asks for the same page again.
							mPagination.page++;

							mAdapter.notifyDataSetChanged();
						}

					} else {
						if (mData != null)
							NewToast.makeText(context, mData.getMessage());
					}

					// This runs after both success and error codes, so the pull indicator stops in
					// either case.
					onRefreshComplete(TAG, listView);
				}

				@Override
				public void onFailure() {
					super.onFailure();
					onRefreshComplete(TAG, listView);
				}
			}.execute();
		}
	}

	/**
	 * 保存订阅
	 * 
	 * @param cid
	 */
	private void saveCollect(final String cid) {
		// Logged-in users save on the server. Guests add the id to the local "cids" list. In both
		// paths the row's flag and count were already changed by the adapter click, so success
		// only needs a redraw.
		if (App.getInstance().isLogin()) {
			new BaseTask<ResultData<SaveCollect>>(this, "加载中...") {

				@Override
				public ResultData<SaveCollect> getData(Object... params)
						throws Exception {
					RestService service = new RestService();
					return service.saveCollect(App.getInstance().getLoginUser()
							.getUid(), cid);

				}

				@Override
				public void onSuccess(ResultData<SaveCollect> mData) {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						SaveCollect result = mData.getResult();
						mAdapter.notifyDataSetChanged();
					} else {
						if (mData != null)
							NewToast.makeText(context, mData.getMessage());
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			}.execute();
		} else {

			String cids = PreferenceUtil.getString(context,
					"mian", "cids");
			// The id is joined with a comma unless the stored list is empty, e.g. "" becomes "5"
			// and "3" becomes "3,5".
			StringBuilder sb = new StringBuilder(cids);
			if (cids.length() != 0) {
				sb.append("," + cid);
			} else {
				sb.append(cid);
			}

			PreferenceUtil.putString(context,
					"mian", "cids", sb.toString());
			Log.d("CIDS", "当前本地订阅ids...." + sb.toString());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消订阅
	 * 
	 * @param cid
	 */
	private void deleteCollect(final String cid) {
		// Mirrors saveCollect: the server is used when logged in, otherwise the id is removed from
		// the local "cids" list.
		if (App.getInstance().isLogin()) {
			new BaseTask<ResultData<DeleteCollect>>(this, "加载中...") {

				@Override
				public ResultData<DeleteCollect> getData(Object... params)
						throws Exception {
					RestService service = new RestService();
					return service.deleteCollect(App.getInstance().getLoginUser()
							.getUid(), cid);

				}

				@Override
				public void onSuccess(ResultData<DeleteCollect> mData) {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						DeleteCollect result = mData.getResult();
						mAdapter.notifyDataSetChanged();
					} else {
						if (mData != null)
							NewToast.makeText(context, mData.getMessage());
					}

				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			}.execute();
		} else {

			String cids = PreferenceUtil.getString(context,
					"mian", "cids");
			// An empty stored list leaves nothing to remove, so nothing is written and the list is
			// not redrawn.
			if (!TextUtils.isEmpty(cids)) {
				// rebuild the comma separated list without the removed id
				StringBuilder rest = new StringBuilder();
				// Every entry equal to cid and every empty fragment is dropped, e.g. "3,5,,7"
				// without "5" becomes "3,7".
				for (String id : cids.split(",")) {
					if (id.length() != 0 && !id.equals(cid)) {
						if (rest.length() != 0) {
							rest.append(",");
						}
						rest.append(id);
					}
				}
				String remainingCids = rest.toString();
				PreferenceUtil.putString(context,
						"mian", "cids", remainingCids.toString());
				Log.d("CIDS", "当前本地订阅ids...." + remainingCids.toString());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull-down reloads from page 1 and replaces the current rows.
		getListCollect(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// A pull-up appends the next page to the current rows.
		getListCollect(true);
	}

	/**
	 * Binds each collection row: cover image, subscriber count, name, and a button that toggles
	 * the subscription.
	 */
	private class AddSubscibeAdapter extends SuperAdapter<BookingGuideModel> {

		public AddSubscibeAdapter(Context context, List<BookingGuideModel> data,
				int layoutRes) {
			super(context, data, layoutRes);
		}

		@Override
		protected void setData(int pos, View convertView,
				final BookingGuideModel itemData) {
			ImageView img_icon = getViewFromHolder(convertView, R.id.img_icon);
			TextView tv_desc = getViewFromHolder(convertView, R.id.tv_desc);
			TextView tv_title = getViewFromHolder(convertView, R.id.tv_title);
			ImageView img_cancel = getViewFromHolder(convertView,
					R.id.img_cancel);

			App.downloadImage(img_icon, itemData.cover);

			tv_desc.setText(getString(R.string.collection_subscribe_num,
					itemData.order));
			tv_title.setText(StringUtil.nullToEmpty(itemData.name));
			// A subscribed item (isorder 1) shows the cancel image; any other value shows the add
			// image.
			if (itemData.isorder == 1) {
				img_cancel.setImageResource(R.drawable.selector_btn_cancel);
			} else {
				img_cancel.setImageResource(R.drawable.selector_btn_add);
			}

			img_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag and count change before the request is sent, e.g. order "4" becomes
					// "3" on unsubscribe. The redraw after deleteCollect or saveCollect then shows
					// the new state.
					if (itemData.isorder == 1) {
						itemData.isorder = 0;
						itemData.order = (Integer.parseInt(itemData.order) - 1)
								+ "";
						deleteCollect(itemData.id);
					} else {
						itemData.isorder = 1;
						itemData.order = (Integer.parseInt(itemData.order) + 1)
								+ "";
						saveCollect(itemData.id);
					}
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The left navigation button closes the screen.
		if (v == btn_left) {
			finish();
		}

	}

	/**
	 * Runs on the main thread through EventBus. Type 1 marks the first item with the event's cid
	 * as subscribed; any other type marks it unsubscribed. The order count is not changed, and the
	 * list is redrawn even when no id matches.
	 */
	public void onEventMainThread(SubscribeEvent event) {
		if (event != null) {

			for (BookingGuideModel bean : mPagination.list) {

				if (bean.id.equals(event.cid)) {

					if (event.type == 1) {
						bean.isorder = 1;
					} else {
						bean.isorder = 0;
					}

					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown so that no further events reach this finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
