/*
 * Shows the logged-in user's comments as a paged list. onViewCreated sets up the list and its
 * listeners, then loads the first page. getListComment checks the network, requests the current
 * page, appends the result to mPagination.list (the same list the adapter reads) and advances the
 * page. Every completed or failed request ends with onRefreshComplete so the pull indicator stops.
 * Tapping a row opens the image screen for that comment's id.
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
import com.privalio.mian.entity.GetListComment;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.CaoImgActivity;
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

public class MyCaoFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2 {
	public static final String TAG = "MyCaoFragment";
	@V
	public PullToRefreshListView listView;

	private SlidingActivity slidingActivity;
	private MyCaoAdapter mAdapter;
	/**
	 * page holds the next page to request. list is the list passed to the adapter, so clearing it
	 * or adding to it changes what is shown after notifyDataSetChanged.
	 */
	private Pagination<GetListComment> mPagination = new Pagination<GetListComment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		txt_title.setText("我的吐槽");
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
		return View.inflate(getActivity(), R.layout.fragment_my_cao, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only pulling from the end is enabled, so user-triggered loads arrive through
		// onPullUpToRefresh and fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(this);
		mAdapter = new MyCaoAdapter(getActivity(), mPagination.list,
				R.layout.list_item_my_cao);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long l) {
				Intent i = new Intent(getActivity(), CaoImgActivity.class);
				// the list view's header occupies position 0
				i.putExtra("id", mPagination.list.get(pos - 1).id + "");
				i.putExtra("from", "comment");
				startActivity(i);
			}
		});
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				long lastUpdateTime = PreferenceUtil.getLong(
						getActivity(), "mian", TAG);
				// The last-updated label is set only when a positive timestamp is stored under
				// TAG; zero means no earlier refresh was recorded.
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getString(
											R.string.pull_to_refresh_last_update_time,
											DateUtil
													.convertUpdateTime(lastUpdateTime)));
				}
			}
		});
		getListComment();
	}

	private void getListComment() {
		// When offline, no request is made; the fail view's retry calls this method again.
		if (!NetWorkHelper.isNetworkConnected(getActivity())) {
			showFail(new BaseFragment.OnRefreshClickListener() {
				@Override
				public void refreshClick() {
					getListComment();
				}
			});
			return;
		}
		new BaseTask<ResultData<List<GetListComment>>>(context, "加载中...") {

			@Override
			public ResultData<List<GetListComment>> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				// This needs a logged-in user, because getLoginUser() is dereferenced directly.
				// MenuFragment only opens this screen after a login check.
				return service
						.getListComment(App.getInstance().getLoginUser()
								.getUid(), mPagination.page + "");
			}

			@Override
			public void onSuccess(ResultData<List<GetListComment>> mData) {
				try {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						hideFail();
						List<GetListComment> mList = mData.getResult();
						// The page advances only after a non-null list arrives, so a failed
						// request repeats the same page. For example, page 1 loads, page becomes
						// 2, and the next pull-up requests page 2.
						if (mList != null) {
							mPagination.list.addAll(mList);
							mAdapter.notifyDataSetChanged();
							mPagination.page++;
						}
					} else {
						if (mData != null) {
							NewToast.makeText(MyCaoFragment.this.context, mData.getMessage());
						}
					}
				} catch (Exception e) {
					// Exceptions while applying the result are only printed; the code still
					// reaches onRefreshComplete, so the pull indicator is never left spinning.
					e.printStackTrace();
				}
				onRefreshComplete(TAG, listView);
			}

			@Override
			public void onFailure() {
				super.onFailure();
				onRefreshComplete(TAG, listView);
			}
		}.execute();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The page and the list are reset before the fetch, so the first page replaces the old
		// rows instead of being appended to them.
		mPagination.page = 1;
		mPagination.list.clear();
		getListComment();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getListComment();
	}

	private class MyCaoAdapter extends SuperAdapter<GetListComment> {

		public MyCaoAdapter(Context context, List<GetListComment> data,
				int layoutRes) {
			super(context, data, layoutRes);
		}

		@Override
		protected void setData(int pos, View convertView,
				GetListComment itemData) {
			ImageView img_thumb = getViewFromHolder(convertView,
					R.id.img_thumb);
			TextView tv_content = getViewFromHolder(convertView,
					R.id.tv_content);
			App.downloadImage(img_thumb, itemData.thumb);
			String content = "";
			// If decoding fails, content stays the empty string set above and the row shows no
			// text.
			try {
				content = URLDecoder.decode(StringUtil
						.nullToEmpty(itemData.content), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// addtime is treated as seconds and multiplied by 1000 to get milliseconds, e.g. 1500
			// becomes 1500000 ms. The R.string.test pattern takes the content and then the time,
			// and the result is rendered as HTML.
			tv_content.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.test), content,
					DateUtil.convertTime(itemData.addtime * 1000L))));
		}

	}

}
