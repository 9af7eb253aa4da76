/*
 * Shows one collection, identified by the cid extra, as a pull-to-refresh list with a header that
 * offers to subscribe or unsubscribe. Pulling down reloads page 1 and pulling up fetches the page
 * counter's value; both run through post, whose first successful result also builds the header and
 * stores it in headInfo. The header's buttons are wired only after headInfo is set. Each toggle
 * calls the server for a logged-in user or edits the comma-separated "cids" preference otherwise,
 * then swaps the header panel and posts a SubscribeEvent on the default EventBus.
 */
package com.privalio.mian.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.adapter.CollectionListAdapter;
import com.privalio.mian.entity.CollectionResult;
import com.privalio.mian.entity.DeleteCollect;
import com.privalio.mian.entity.GetList;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.SaveCollect;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.entity.event.SubscribeEvent;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.Log;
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

import de.greenrobot.event.EventBus;

@InjectLayer(layoutResID = R.layout.activity_collection, right = 0)
public class CollectionActivity extends BaseActivity implements
		OnRefreshListener2 {
	public static final String TAG = "CollectionActivity";
	@V
	private PullToRefreshListView listView;
	@V
	LinearLayout layout_subscribed;
	@V
	LinearLayout layout_unSubscribe;
	@V
	Button btn_subscribe;
	@V
	BezelImageView img_cover;
	@V
	BezelImageView img_coverTwo;
	@V
	TextView tv_count;
	@V
	TextView tv_countTwo;
	@V
	TextView tv_unSubscribe;
	@V
	TextView tv_orderNum;
	@V
	TextView tv_orderNumTwo;

	private CollectionListAdapter mAdapter;

	/**
	 * page holds the next page to request; post resets and advances it as answers arrive.
	 */
	private Pagination<GetList> mPagination = new Pagination<GetList>();
	String cid;
	CollectionResult headInfo;
	/**
	 * Read from the intent only when no user is logged in, so it stays 0 otherwise; initHead uses
	 * it when the server reports no subscription.
	 */
	int isOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		cid = getIntent().getStringExtra("cid");
		if (!App.getInstance().isLogin()) {
			isOrder = getIntent().getIntExtra("isOrder", 0);
		}
		post(false, cid);
	}

	private void initView() {
		String title = getIntent().getStringExtra("title");
		txt_title.setText(StringUtil.nullToEmpty(title));

		mAdapter = new CollectionListAdapter(this, mPagination.list,
				R.layout.order_item_fragment);

		listView.setShowIndicator(false);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// Reads a time saved under the TAG key; when it is not positive the label keeps
				// its current text.
				long lastUpdateTime = PreferenceUtil.getLong(
						CollectionActivity.this, "mian", TAG);
				if (lastUpdateTime > 0)
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getString(
											R.string.pull_to_refresh_last_update_time,
											DateUtil.convertUpdateTime(lastUpdateTime)));
			}
		});
	}

	/**
	 * Stays true until the first successful answer that carries a result, so the header is built
	 * once and later refreshes leave it as it was.
	 */
	boolean isFirstIn = true;

	private void post(final boolean isLoadMore, final String postCid) {
		if (!NetWorkHelper.isNetworkConnected(this)) {
			showFail(new OnRefreshClickListener() {
				@Override
				public void refreshClick() {
					// Retries always reload page 1 with the cid field, even when the call that
					// could not run was a load-more.
					post(false, cid);
				}
			});
			// The list is passed to onRefreshComplete before returning, as the success and failure
			// callbacks also do.
			onRefreshComplete(listView);
			return;
		}

		new BaseTask<ResultData<CollectionResult>>(this, "加载中...") {

			@Override
			public ResultData<CollectionResult> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				String uid = null;

				if (App.getInstance().isLogin()) {
					uid = App.getInstance().getLoginUser().getUid();
				}
				// A refresh asks for page 1; the list and page are reset when its answer arrives.
				return service.getList(uid, postCid, (isLoadMore ? mPagination.page : 1) + "");
			}

			@Override
			public void onSuccess(ResultData<CollectionResult> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					hideFail();
					final CollectionResult mResult = mData.getResult();
					if (mResult != null) {
						if (isFirstIn) {
							// initHead is posted through a Handler on the current thread's looper,
							// so it runs after this callback returns; headInfo stays null until
							// then.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									initHead(mResult);
								}
							});
							isFirstIn = false;
						}
						// Paging trace: a refresh clears the list and sets page to 1, and the
						// increment makes it 2; a pull-up then asks for 2, appends, and leaves 3.
						// A null result changes nothing, page included.
						if (!isLoadMore) {
							mPagination.list.clear();
							mPagination.page = 1;
						}
						mPagination.page++;
						mPagination.list.addAll(mResult.list);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (mData != null)
						NewToast.makeText(CollectionActivity.this.context, mData.getMessage());
				}
				// Runs for success and error codes alike, after any list update.
				onRefreshComplete(TAG, listView);
			}

			@Override
			public void onFailure() {
				super.onFailure();
				onRefreshComplete(TAG, listView);
			}
		}.execute();
	}

	private void initHead(CollectionResult result) {
		headInfo = result;
		// The server's isorder of 1 decides first; otherwise the isOrder intent extra chooses
		// between the two panels.
		if (result.isorder == 1) {
			showSubscribedView(result);
		} else {
			if (isOrder == 1)
				showSubscribedView(result);
			else
				showUnSubscribedView(result);
		}
	}

	private void showSubscribedView(CollectionResult result) {
		layout_subscribed.setVisibility(View.VISIBLE);
		layout_unSubscribe.setVisibility(View.GONE);

		// Needs headInfo set. The cover is the first item's, so an empty collection shows none.
		if (!headInfo.list.isEmpty())
			App.downloadImage(img_coverTwo, headInfo.list.get(0).cover);
		tv_countTwo.setText(StringUtil.nullToEmpty(result.count));
		tv_orderNumTwo.setText(StringUtil.nullToEmpty(result.order));
		tv_unSubscribe.setOnClickListener(this);
	}

	private void showUnSubscribedView(CollectionResult result) {
		layout_unSubscribe.setVisibility(View.VISIBLE);
		layout_subscribed.setVisibility(View.GONE);
		if (!headInfo.list.isEmpty())
			App.downloadImage(img_cover, headInfo.list.get(0).cover);
		tv_count.setText(StringUtil.nullToEmpty(result.count));
		tv_orderNum.setText(StringUtil.nullToEmpty(result.order));
		btn_subscribe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both checks run, but a view matches at most one of them; either path needs headInfo,
		// which initHead sets before either listener is attached.
		if (v == tv_unSubscribe) {
			deleteCollect(cid);
		}
		if (v == btn_subscribe) {
			saveCollect(cid);
		}
	}

	private void saveCollect(final String cid) {
		// A logged-in user subscribes on the server; otherwise the id goes into the local cids
		// list.
		if (App.getInstance().isLogin()) {
			new BaseTask<ResultData<SaveCollect>>(this, "加载中...") {

				@Override
				public ResultData<SaveCollect> getData(Object... objs)
						throws Exception {
					RestService service = new RestService();
					return service.saveCollect(App.getInstance().getLoginUser()
							.getUid(), cid);
				}

				@Override
				public void onSuccess(ResultData<SaveCollect> mData) {
					// The panel and event change only on a success code; other codes show the
					// server message and leave the header as it is.
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						showSubscribedView(headInfo);
						EventBus.getDefault().post(
								new SubscribeEvent(cid, 1));
					} else {
						if (mData != null)
							NewToast.makeText(CollectionActivity.this.context, mData.getMessage());
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			}.execute();
		} else {
			String cids = PreferenceUtil.getString(context, "mian",
					"cids");
			// Example: stored "4,8" and cid 9 give "4,8,9"; an empty store gives "9". The id is
			// appended even if it is already present.
			StringBuilder sb = new StringBuilder(cids);
			if (cids.length() != 0)
				sb.append("," + cid);
			else
				sb.append(cid);
			PreferenceUtil.putString(context, "mian", "cids",
					sb.toString());
			Log.d("CIDS", "当前本地订阅ids...." + sb.toString());
			// Offline, the panel switch and the event with state 1 follow straight away, with no
			// server round trip.
			showSubscribedView(headInfo);
			EventBus.getDefault().post(
					new SubscribeEvent(cid, 1));
		}
	}

	private void deleteCollect(final String cid) {
		if (App.getInstance().isLogin()) {
			new BaseTask<ResultData<DeleteCollect>>(this, "加载中...") {

				@Override
				public ResultData<DeleteCollect> getData(Object... objs)
						throws Exception {
					RestService service = new RestService();
					return service.deleteCollect(App.getInstance().getLoginUser()
							.getUid(), cid);
				}

				@Override
				public void onSuccess(ResultData<DeleteCollect> mData) {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						DeleteCollect result = mData.getResult();
						showUnSubscribedView(headInfo);
						// State 0 tells subscribers the collection was unsubscribed, mirroring the
						// 1 sent by saveCollect.
						EventBus.getDefault().post(
								new SubscribeEvent(cid, 0));
					} else {
						if (mData != null)
							NewToast.makeText(CollectionActivity.this.context, mData.getMessage());
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			}.execute();
		} else {
			String cids = PreferenceUtil.getString(context, "mian",
					"cids");
			// With nothing stored, an unsubscribe does nothing at all: no preference write, no
			// panel swap and no event.
			if (!TextUtils.isEmpty(cids)) {
				// drop only whole entries equal to cid from the comma list
				StringBuilder rest = new StringBuilder();
				for (String id : cids.split(",")) {
					// Example: stored "4,,9,4" with cid 4 leaves "9"; empty pieces from doubled
					// commas are dropped too.
					if (id.length() == 0 || id.equals(cid))
						continue;
					if (rest.length() != 0)
						rest.append(",");
					rest.append(id);
				}
				String remainingCids = rest.toString();
				PreferenceUtil.putString(context, "mian", "cids",
						remainingCids.toString());
				Log.d("CIDS", "当前本地订阅ids...." + remainingCids.toString());
				showUnSubscribedView(headInfo);
				EventBus.getDefault().post(
						new SubscribeEvent(cid, 0));
			}
		}
	}

	/**
	 * Pull-down resets to page 1; pull-up continues from the stored page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		post(false, cid);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		post(true, cid);
	}
}
