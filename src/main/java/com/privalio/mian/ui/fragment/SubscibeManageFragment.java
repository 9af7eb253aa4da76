/*
 * Lists the user's subscriptions, reloading them from RestService on every resume and letting each
 * row be cancelled or opened. getData replaces mPagination.list wholesale and switches between the
 * list and an empty state made of viewStub plus btn_subscribe. deleteCollect removes one cid on
 * the server when logged in, and from the comma-separated "cids" preference that identifies a
 * visitor's subscriptions, then drops the matching row. SubscibeAdapter binds each row, sending
 * the cancel icon to deleteCollect and a row tap to CollectionActivity.
 */
package com.privalio.mian.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.DeleteCollect;
import com.privalio.mian.entity.GetMyCollect;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.AddSubscibeActivity;
import com.privalio.mian.ui.CollectionActivity;
import com.privalio.mian.ui.SlidingActivity;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseFragment;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.Log;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;
import com.privalio.mian.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 订阅管理
 */
public class SubscibeManageFragment extends BaseFragment {

	private SlidingActivity slidingActivity;

	@V
	public PullToRefreshListView listView;
	private SubscibeAdapter adapter;
	/**
	 * page is advanced on each load but is never sent with the request, since the whole list comes
	 * back at once.
	 */
	private Pagination<GetMyCollect> mPagination = new Pagination<GetMyCollect>();

	/**
	 * Shown together with viewStub only as the empty state; it opens AddSubscibeActivity.
	 */
	@V
	Button btn_subscribe;
	@V
	ViewStub viewStub;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		txt_title.setText("订阅管理");
		setLeftButton(true, R.drawable.selector_nav_menu,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) mActivity).showMenu();
					}
				});
		setRightButton(true, R.drawable.selector_nav_add,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.openActivity(AddSubscibeActivity.class);
					}
				});
	}

	@Override
	protected View setContentView(Context ctx) {
		return View.inflate(getActivity(), R.layout.fragment_subscibe_manage, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		slidingActivity = (SlidingActivity) mActivity;
		// Pulling is off here, so reloads happen only on resume or through the fail view's retry.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new SubscibeAdapter(getActivity(), mPagination.list,
				R.layout.list_item_collection_subscribe);
		listView.setAdapter(adapter);
		// All three views start hidden, so neither the list nor the empty state flashes before
		// getData decides which one applies.
		viewStub.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		btn_subscribe.setVisibility(View.GONE);
		btn_subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), AddSubscibeActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes subscriptions added in AddSubscibeActivity appear on
		// return.
		getData();
	}

	private void getData() {
		if (!NetWorkHelper.isNetworkConnected(getActivity())) {
			showFail(new OnRefreshClickListener() {
				@Override
				public void refreshClick() {
						getData();
				}
			});
		} else {
			new BaseTask<ResultData<List<GetMyCollect>>>(getActivity(), "加载中...") {
				@Override
				public ResultData<List<GetMyCollect>> getData(Object... objs)throws Exception {
					RestService service = new RestService();
					// With no login user, the saved "cids" string is sent in place of a uid.
					if(App.getInstance().getLoginUser() == null) {
						String cidS = PreferenceUtil.getString(getActivity(), "mian", "cids");
						return service.getMyCollect(null, cidS);
					} else {
						return service.getMyCollect(App.getInstance().getLoginUser().getUid(), null);
					}
				}

				@Override
				public void onSuccess(ResultData<List<GetMyCollect>> mData) {
					try {
						if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
							hideFail();
							List<GetMyCollect> mList = mData.getResult();
							if (mList != null) {
								if(!mList.isEmpty()) {
									// Each successful load replaces the whole list rather than
									// appending to it.
									mPagination.list.clear();
									mPagination.list.addAll(mList);
									mPagination.page++;
									adapter.notifyDataSetChanged();
									viewStub.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									btn_subscribe.setVisibility(View.GONE);
								} else {
									// An empty result, a null result and a NODATA code all lead to
									// the same empty state.
									viewStub.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									btn_subscribe.setVisibility(View.VISIBLE);
								}
							} else {
								viewStub.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								btn_subscribe.setVisibility(View.VISIBLE);
							}
						} else if (ErrorCode.NODATA.value.equals(mData.getCode())) {
							viewStub.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							btn_subscribe.setVisibility(View.VISIBLE);
						} else if (mData != null) {
							NewToast.makeText(context, mData.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			}.execute();
		}
	}
	
	/**
	 * cid is matched as a string against bean.cid + "", the same form the adapter passes in.
	 */
	private void deleteCollect(final String cid) {
		// Logged in, the server delete runs first, and the row and "cids" change only if the
		// server reports SUCCESS.
		if(App.getInstance().isLogin()) {
			new BaseTask<ResultData<DeleteCollect>>(getActivity(), "加载中...") {
				@Override
				public ResultData<DeleteCollect> getData(Object... objs)throws Exception {
					RestService service = new RestService();
					return service.deleteCollect(App.getInstance().getLoginUser().getUid(), cid);
				}

				@Override
				public void onSuccess(ResultData<DeleteCollect> mData) {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						for (GetMyCollect bean : mPagination.list) {
							// The preference string is edited only once a row with this cid is
							// found in the list.
							if(cid.equals(bean.cid+"")) {
								String cidStr = PreferenceUtil.getString(SubscibeManageFragment.this.context, "mian", "cids");
								if(!TextUtils.isEmpty(cidStr)) {
									// Only whole entries equal to cid go, with empty ones and the
									// commas at the ends: removing "5" from "5,15,,7" gives "15,7".
									String remainingCids = cidStr.replaceAll("(?<![^,])" + cid + "(?![^,])", "").replaceAll(",+", ",").replaceAll("^,|,$", "");
									if(remainingCids.equals(","))
										remainingCids = "";
									PreferenceUtil.putString(SubscibeManageFragment.this.context, "mian", "cids", remainingCids.toString());
								}
								mPagination.list.remove(bean);
								// Breaking right after remove means the for-each does not go on
								// over the list it just changed.
								break;
							}
						}
						adapter.notifyDataSetChanged();
						// Removing the last row switches to the same empty state as an empty load.
						if (mPagination.list.isEmpty()) {
							viewStub.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							btn_subscribe.setVisibility(View.VISIBLE);
						}
					} else if (mData != null) {
						NewToast.makeText(SubscibeManageFragment.this.context, mData.getMessage());
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
				}
			}.execute();
		} else {
			// Visitor: there is no server call, because the subscription exists only in the "cids"
			// preference. If that string is empty, the list is left untouched too.
			String cidStr = PreferenceUtil.getString(context, "mian", "cids");
			if(!TextUtils.isEmpty(cidStr)) {
				// Same whole-entry removal as the logged-in branch: "3,33" without "3" becomes
				// "33", because the 3s inside "33" have a digit beside them.
				String remainingCids = cidStr.replaceAll("(?<![^,])" + cid + "(?![^,])", "").replaceAll(",+", ",").replaceAll("^,|,$", "");
				if(remainingCids.equals(","))
					remainingCids = "";
				PreferenceUtil.putString(context, "mian", "cids", remainingCids.toString());
				Log.d("CIDS", "当前本地订阅ids...."+remainingCids.toString());
				for (GetMyCollect bean : mPagination.list) {
					if(cid.equals(bean.cid+"")) {
						mPagination.list.remove(bean);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				if (mPagination.list.isEmpty()) {
					viewStub.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					btn_subscribe.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Listeners are set again on every bind, so a recycled row acts on the item it now shows.
	 */
	private class SubscibeAdapter extends SuperAdapter<GetMyCollect> {

		public SubscibeAdapter(Context context, List<GetMyCollect> data,
				int layoutRes) {
			super(context, data, layoutRes);
		}

		@Override
		protected void setData(final int pos, View convertView, final GetMyCollect itemData) {

			ImageView img_icon = getViewFromHolder(convertView,
					R.id.img_icon);
			TextView tv_desc = getViewFromHolder(convertView,
					R.id.tv_desc);
			TextView tv_title = getViewFromHolder(convertView,
					R.id.tv_title);
			ImageView img_cancel = getViewFromHolder(convertView,
					R.id.img_cancel);

			App.downloadImage(img_icon, itemData.cover);
			// newnum fills the update-count string resource.
			tv_desc.setText(getString(R.string.subcribe_manage_update_num, itemData.newnum));
			tv_title.setText(StringUtil.nullToEmpty(itemData.name));

			img_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteCollect(itemData.cid+"");
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(SubscibeManageFragment.this.context,
							CollectionActivity.class);
					// The item is looked up by pos in mPagination.list when the row is tapped, not
					// taken from itemData.
					i.putExtra("cid", mPagination.list.get(pos).cid + "");
					i.putExtra("title", mPagination.list.get(pos).name);
					// Only visitor rows pass isOrder 1 to CollectionActivity.
					if(!App.getInstance().isLogin()) {
						i.putExtra("isOrder", 1);
					}
					startActivity(i);
				}
			});

		}

	}

}
