/*
 * Shows a grid of items fetched once from the server and lets the user pick some before moving on.
 * Setup records a guide flag in preferences, binds the adapter to the pagination list and starts
 * the load, and when offline a retry screen calls the load again. Submitting joins the adapter's
 * selected ids into one comma-separated string, stores it under "cids" and opens SlidingActivity.
 */
package com.privalio.mian.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.privalio.mian.R;
import com.privalio.mian.adapter.BookingGuideAdapter;
import com.privalio.mian.entity.BookingGuideModel;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.base.Pagination;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

@InjectLayer(center = 0, layoutResID = R.layout.booking_guide_activity, left = 0, right = 0)
public class BookingGuideActivity extends BaseActivity {

	@V(id = R.id.gridview)
	private GridView gridview;
	@V(id = R.id.btn_submit, click = "onClick")
	private Button btn_submit;

	private BookingGuideAdapter mAdapter;
	/**
	 * Its list is the one handed to the adapter, so filling it and notifying the adapter is how
	 * rows reach the grid.
	 */
	private Pagination<BookingGuideModel> mPagination = new Pagination<BookingGuideModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@InjectInit
	private void init() {
		hideTitleBar();

		// Written before loading, so the flag is set even if the request later fails.
		PreferenceUtil.putBoolean(this, "mian", "guide", true);
		mAdapter = new BookingGuideAdapter(context, mPagination.list,
				R.layout.booking_guide_item);
		gridview.setAdapter(mAdapter);
		post();
	}

	private void post() {
		if (!NetWorkHelper.isNetworkConnected(this)) {
			showFail(new OnRefreshClickListener() {
				@Override
				public void refreshClick() {
					post();
				}
			});
			return;
		}
		new BaseTask<ResultData<List<BookingGuideModel>>>(this, "加载中...") {
			@Override
			public ResultData<List<BookingGuideModel>> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				// Passes a null uid and page 1; no later page is ever asked for.
				return service.getListCollect(null, 1);
			}

			@Override
			public void onSuccess(ResultData<List<BookingGuideModel>> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					hideFail();
					List<BookingGuideModel> mList = mData.getResult();
					if (mList != null) {
						// Appends to what is already shown; nothing clears the list first.
						mPagination.list.addAll(mList);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (mData != null)
						NewToast.makeText(BookingGuideActivity.this.context, mData.getMessage());
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_submit) {
			ArrayList<String> ids = mAdapter.getSelectIds();
			// Example: ids [3, 7, 9] give "3,7,9"; a single id gets no comma and no selection
			// gives an empty string.
			String cids = "";
			for (int i = 0; i < ids.size(); i++) {
				cids += ids.get(i);
				if (i != ids.size() - 1) {
					cids += ",";
				}
			}
			// Replaces any earlier stored value, including with an empty string when nothing was
			// picked.
			PreferenceUtil.putString(this, "mian", "cids", cids);
			openActivity(SlidingActivity.class);
		}
	}
}
