/*
 * Shows the daily update feed: a pull-to-refresh list of news rows, with an auto-scrolling ad
 * banner added as a list header when ads come back. getData loads page 1 on pull-down and the next
 * page on pull-up. It stores the newest id in preferences so the next refresh can count new rows,
 * and it raises a stored highest id. getBanner runs once from onViewCreated and builds the header,
 * its pager and its dots. onResume and onPause start and stop the pager once it exists. tv_loadNum
 * briefly reports the new-row count or that nothing is new, and the scroll callbacks save the last
 * visible position when scrolling stops.
 */
package com.privalio.mian.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.adapter.HomeAdapter;
import com.privalio.mian.adapter.ImagePagerAdapter;
import com.privalio.mian.entity.Ad;
import com.privalio.mian.entity.AdResult;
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
import com.privalio.mian.widget.AutoScrollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class MainFragment extends BaseFragment implements OnRefreshListener2,
		OnScrollListener {

	public static final String TAG = "MainFragment";

	@V
	public PullToRefreshListView listView;// 首页下拉listview
	@V
	private TextView tv_loadNum;// 显示新加载条数的提示

	/**
	 * Rows and next page to request. HomeAdapter reads this same list object, so changes here
	 * appear after notifyDataSetChanged.
	 */
	private Pagination<GetListNew> mPagination = new Pagination<GetListNew>();// 分页数据
	private HomeAdapter adapter;// 主页新闻的适配器
	private FrameLayout layout_banner;
	private AutoScrollViewPager banner;// 滚动的图片的ViewPager
	private LinearLayout dots_layout;// viewpager的下标的容器控件
	private SlidingActivity slidingActivity;// 最外层的Activity
	/**
	 * Package-visible. Updated on every scroll callback and saved to preferences when scrolling
	 * stops.
	 */
	int lastVisibleItem;// listview最底部的item number

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
       
	//设置标题栏
	@Override
	protected void setTitle() {
		txt_title.setText("每日更新");
		setLeftButton(true, R.drawable.selector_nav_menu, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击事件为显示左边的侧滑栏
				((SlidingActivity) mActivity).showMenu();
			}
		});
		// The right button opens AddSubscibeActivity.
		setRightButton(true, R.drawable.selector_nav_collection,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						//启动新的Activity,并且不需要结果
						mActivity.openActivity(AddSubscibeActivity.class);
					}
				});
	}

	//设置内容View 
	@Override
	protected View setContentView(Context ctx) {
		// 传入main_fragment这个布局文件
		return View.inflate(getActivity(), R.layout.main_fragment, null);
	}
   //设置布局
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 获取最外层的Activity
		slidingActivity = (SlidingActivity) mActivity;
		// 设置PullToRefreshListView的上拉和下拉都可以进行
		listView.setMode(Mode.BOTH);// 设置模式为上下都能刷新
		// 不显示刷新指示器
		listView.setShowIndicator(false);
		// 设置正在刷新的Listener
		listView.setOnRefreshListener(this);// 监听事件处理
		//设置滚动监听，快速滑动时ImageLoader暂停加载
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false,true));
		//设置刷新的监听事件，刷新图标
		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// 获取上次更新时间
				long lastUpdateTime = PreferenceUtil.getLong(getActivity(),
						"mian", TAG);
				// A stored time of 0 or less leaves the default label in place.
				if (lastUpdateTime > 0) {
					refreshView
							.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									getString(
											R.string.pull_to_refresh_last_update_time,
											DateUtil.convertUpdateTime(lastUpdateTime)));
				}
			}
		});
		onRefreshComplete(TAG, listView);

		// getBanner runs after the adapter is set, and the header is added only once its response
		// holds at least one ad.
		adapter = new HomeAdapter(getActivity(), mPagination.list,
				R.layout.item_fragment_main);

		listView.setAdapter(adapter);
		// 滚动监听
		listView.setOnScrollListener(this);

		getBanner();

		// The first load uses isFirstIn true, so rows are appended in server order and no count is
		// shown.
		getData(false, true);
	}

	//刷新原点图片的布局文件
	private void refreshDotsLayout(int index, int count) {
		//当Activity不为null，获取当前Activity
		if (getActivity() != null && !getActivity().isFinishing()) {
			//移除所有点
			dots_layout.removeAllViews();
			//循环所有的点，选中的点和未选中的点使用不同的背景
			for (int i = 0; i < count; i++) {
				// Each dot gets an equal share of the row's width: width 0 with weight 1.
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						0, LayoutParams.MATCH_PARENT);
				linearParams.weight = 1;
				RelativeLayout relativeLayout = new RelativeLayout(
						getActivity());

				ImageView image = new ImageView(getActivity());
				// A negative index wraps to the end, so -1 selects the last dot. One dot is drawn
				// per ad.
				int j = index;
				if (j < 0) {
					j += count;
				}
				if (i == j) {
					image.setBackgroundResource(R.drawable.banner_dot_selected);
				} else {
					image.setBackgroundResource(R.drawable.banner_dot_unselected);
				}
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				relativeLayout.addView(image, relativeParams);
				dots_layout.addView(relativeLayout, linearParams);
			}
		}
	}

	@Override
	public void onResume() {
		// banner stays null until getBanner receives at least one ad, so before then these checks
		// skip the pager.
		if (banner != null)
			banner.startAutoScroll();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (banner != null)
			banner.stopAutoScroll();
		super.onPause();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getData(true, false);
	}

	private void getData(final boolean isLoadMore, final boolean isFirstIn) {
		// With no network no request is made. The fail view's retry runs a plain refresh, and the
		// pull state is closed.
		if (!NetWorkHelper.isNetworkConnected(getActivity())) {
			showFail(new OnRefreshClickListener() {

				@Override
				public void refreshClick() {
					// 点击页面刷新
					getData(false, false);
				}
			});
			onRefreshComplete(TAG, listView);
		} else {
			// A refresh asks for page 1. Like the list clear, the page reset waits for a successful
			// response, so old rows stay visible and load-more goes on after them until then.
			new BaseTask<ResultData<List<GetListNew>>>(getActivity(), "加载中...") {
				@Override
				public ResultData<List<GetListNew>> getData(Object... objs)
						throws Exception {
					RestService service = new RestService();
					// Load-more sends the stored page as a string, and a refresh always sends "1".
					return service.getListNew((isLoadMore ? mPagination.page : 1)+"");
				}

				@Override
				public void onSuccess(ResultData<List<GetListNew>> mData) {
					try {
						// A null response throws here, and the catch below still closes the
						// refresh.
						if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
							hideFail();// 隐藏网络刷新页面
							List<GetListNew> mList = mData.getResult();// 获取列表数据
							if (mList != null) {
								if (!mList.isEmpty()) {
									int lastestId = PreferenceUtil.getInt(
											getActivity(), "mian", "lastestId");

									if (!isLoadMore) {// 非加载更多
										if (!isFirstIn) {// 是否刚进入这个页面
											// Ids arrive as strings, so a non-numeric first id
											// throws NumberFormatException, which the catch
											// handles. A stored id found at index i means i rows
											// are new: stored 40 with ids "45", "43", "40" gives
											// 2.
											if (lastestId != Integer
													.parseInt(mList.get(0).id)) {
												int index = 0;
												for (int i = 0; i < mList
														.size(); i++) {
													GetListNew item = mList
															.get(i);
													if (item.id
															.equals(lastestId
																	+ "")) {
														index = i;
														break;
													}
												}
												if (index > 0) {
													showLoadNum(index);
												}
											} else {
												// The newest id is unchanged, so the no-more label
												// is shown.
												noMoreLoad();
											}
										}
										mPagination.list.clear();
										mPagination.page = 1;
									}
									// Only page 1 holds the newest id; a load-more keeps it.
									if (!isLoadMore)
										PreferenceUtil.putInt(getActivity(),
												"mian",
												"lastestId",
												Integer.parseInt(mList.get(0).id));
									// Load-more and the first load append rows in server order. A
									// pull-down refresh marks only the last fetched row as a
									// separator, clears that mark from rows already held, and
									// inserts the fetched rows at the front.
									if (isLoadMore || isFirstIn) {
										mPagination.list.addAll(mList);
									} else {
										for (int i = 0; i < mList.size(); i++) {
											GetListNew bean = mList.get(i);
											if (i == mList.size() - 1) {
												bean.isSeparateItem = true;
											} else {
												bean.isSeparateItem = false;
											}
										}
										for (GetListNew bean : mPagination.list) {
											bean.isSeparateItem = false;
										}
										mPagination.list.addAll(0, mList);
									}
									
									// Raises the stored "did" to the highest id among the held
									// rows and never lowers it: a stored 50 with ids "45" and "62"
									// becomes 62.
									int tempId = PreferenceUtil.getInt(getActivity(), "mian", "did");
									for(GetListNew bean: mPagination.list){
										if(tempId < Integer.valueOf(bean.id)){
											tempId = Integer.valueOf(bean.id);
										}
									}
									PreferenceUtil.putInt(getActivity(), "mian", "did", tempId);
									
									// The increment comes after the page-1 reset, so a refresh
									// leaves page 2 for the next load-more, and a failed or empty
									// load asks for the same page again.
									mPagination.page++;
									// 通知Adapter更新
									adapter.notifyDataSetChanged();
								} else {
									noMoreLoad();
								}
							} else {
								noMoreLoad();
							}
						} else {
							// A non-success code toasts the server message and leaves the rows
							// unchanged.
							if (mData != null) {
								NewToast.makeText(context, mData.getMessage());
							}
						}
						MainFragment.this.onRefreshComplete(TAG, listView);
					} catch (Exception e) {
						e.printStackTrace();
						MainFragment.this.onRefreshComplete(TAG, listView);
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
					MainFragment.this.onRefreshComplete(TAG, listView);
				}
			}.execute();
		}
	}

	private void getBanner() {
		new BaseTask<ResultData<AdResult>>(context, "") {
			@Override
			public ResultData<AdResult> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.getFocusApp();
			}

			@Override
			public void onSuccess(ResultData<AdResult> mData) {
				try {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						AdResult mResult = mData.getResult();
						if (mResult != null) {
							if (mResult.list != null) {
								List<Ad> mList = mResult.list;
								// An empty or missing ad list adds no header and leaves banner,
								// dots_layout and layout_banner null.
								if (!mList.isEmpty()) {
									LayoutInflater inflater = LayoutInflater
											.from(getActivity());
									View headView = inflater.inflate(
											R.layout.layout_banner, listView
													.getRefreshableView(),
											false);
									layout_banner = headView
											.findViewById(R.id.layout_banner);
									banner = headView.findViewById(R.id.banner);
									dots_layout = headView
											.findViewById(R.id.dots_layout);

									// Keeps a 106:640 height-to-width ratio using integer
									// division: a screen width of 1080 gives 178.
									banner.getLayoutParams().height = (App
											.getInstance().getSizeUtil()
											.getScreenWidth() * 106) / 640;
									
									banner.setAdapter(new ImagePagerAdapter(context,mList).setInfiniteLoop(true));
									banner.setOnPageChangeListener(new MyOnPageChangeListener(mList.size()));
									// The pager advances every 5000 ms while auto-scroll is
									// running.
									banner.setInterval(5000);
									banner.startAutoScroll();
									// Starts on a multiple of the ad count, so position % size
									// maps it to the first ad. With 4 ads, 1073741823 % 4 is 3,
									// and the start position is 1073741820.
									banner.setCurrentItem(1073741823 - 1073741823% mList.size());
									
									// Adds the header to the inner ListView. Since getBanner runs
									// once per view creation, only one banner header is added.
									listView.getRefreshableView().addHeaderView(headView);
								}
							}
						}
					} else {
						if (mData != null) {
							NewToast.makeText(context, mData.getMessage());
						}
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

	/**
	 * The text is set at once. The label appears after 100 ms and hides 2000 ms after the call, so
	 * it stays visible for about 1.9 s.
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

	private void showLoadNum(int num) {
		// Same timing as noMoreLoad, with the count formatted into the load_num string.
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
	
	/**
	 * Maps the pager's position to an ad index for the dots. size is the ad count, which is above
	 * 0 because the listener is only built for a non-empty list.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		private int size;
		public MyOnPageChangeListener(int size) {
			this.size = size;
		}

		@Override
		public void onPageSelected(int position) {
			// The remainder is never negative for a position of 0 or more, so the selected dot is
			// in the range 0 to size - 1.
			refreshDotsLayout(position%size, size);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only when scrolling stops is the exact last visible position saved under
		// "lastVisibleItem".
		if (scrollState == SCROLL_STATE_IDLE) {// 上下滚动完毕
			lastVisibleItem = listView.getRefreshableView()
					.getLastVisiblePosition();
			PreferenceUtil.putInt(getActivity(), "mian", "lastVisibleItem",
					lastVisibleItem);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// While scrolling this is one past the last visible position: a first item of 3 with 5
		// visible gives 8, while getLastVisiblePosition at idle gives 7.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
}
