/*
 * Shows one post as a vertical stack of server-sized images inside a pull-to-refresh scroll view.
 * An auto-scrolling ad banner sits above the images, an optional ad image sits below, and
 * caoCollctionView lays comments over them. getView fetches a post by id, rebuilds the image slots
 * and stores the neighbouring ids that the two pull gestures load. The scroll listener keeps
 * bitmaps loaded only near the visible image and recomputes the drag region handed to caoView. To
 * post a comment, the send button opens a randomly placed caoView; its done button turns caoView's
 * position into fractions of screen width and image height, and saveComment uploads them. The
 * title buttons switch listeners between the normal state and the drag state, so showDragView and
 * hideDragView must be paired.
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.adapter.ImagePagerAdapter;
import com.privalio.mian.entity.Ad;
import com.privalio.mian.entity.AdResult;
import com.privalio.mian.entity.CaoComment;
import com.privalio.mian.entity.GetView;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.SaveComment;
import com.privalio.mian.https.BaseTask;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.https.RestService;
import com.privalio.mian.https.old.NetWorkHelper;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.CommonUtil;
import com.privalio.mian.utils.NewToast;
import com.privalio.mian.utils.StringUtil;
import com.privalio.mian.widget.AutoScrollViewPager;
import com.privalio.mian.widget.CaoCollectionView;
import com.privalio.mian.widget.CaoCollectionView.OnSelectListener;
import com.privalio.mian.widget.CaoCollectionView.OnUnSelectListener;
import com.privalio.mian.widget.CaoView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.MyPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.MyPullToRefreshScrollView.OnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@InjectLayer(layoutResID = R.layout.cao_img_activity)
public class CaoImgActivity extends BaseActivity implements OnRefreshListener2, OnEmojiconClickedListener,OnEmojiconBackspaceClickedListener{

	@V(id = R.id.edt_sendmessage)
	private EmojiconEditText edt_sendmessage;
	@V(id = R.id.text_comment)
	private TextView text_comment;
	@V(id = R.id.scrollView)
	private MyPullToRefreshScrollView scrollView;
	@V(click = "onClick")
	private ImageView img_emoji,img_send,bottom_img,img_shadow;
	@V(click = "onClick")
	private LinearLayout layout_comment;
	@V
	private LinearLayout layout_imgs,layout_content,dots_layout,layout_cao;
	@V
	private FrameLayout layout_emojicons,layout_banner;
	@V
	private AutoScrollViewPager banner;
	@V
	private CaoView caoView;
	@V(id=R.id.caoCollectionView)
	private CaoCollectionView caoCollctionView;
	/**
	 * Sum of the slot heights of all images of the current post, in pixels; each successful
	 * getView resets it to 0 and rebuilds it.
	 */
	private int allheight;
	/**
	 * Last vertical scroll offset stored by the scroll listener and reset to 0 after each load;
	 * used for the drag region and the saved comment position.
	 */
	private int scrollY;
	/**
	 * Whether the floating comments are shown; btn_right toggles it in the normal state and
	 * hideDragView reads it to restore the matching icon.
	 */
	private boolean caoShow = true;
	/**
	 * True between showDragView and hideDragView; makes the back key close the drag view instead
	 * of the screen.
	 */
	private boolean dragViewShow;
	private String next_id;
	private String from;
	/**
	 * Sent to getView only when from is "collect".
	 */
	private String cid;
	private String pre_id;
	/**
	 * Uid of the comment picked in caoCollctionView, or null; the done button sends an empty
	 * string for null.
	 */
	private String touid;
	/**
	 * Horizontal end offset for the close animation, as a fraction of layout_content's own width;
	 * set once in init.
	 */
	private float fromXValue;
	/**
	 * Screen height minus 44dp, the height the scroll math treats as visible content.
	 */
	private int showHeight;
	/**
	 * Heights in pixels of the top banner and the bottom ad; adTopHeight stays 0 until a non-empty
	 * banner response arrives.
	 */
	private int adTopHeight,adBottomHeight,bannerHeight;
	/**
	 * How much of the top banner is still on screen, and how far scrolling has gone past the end
	 * of the images; both feed setDragRegion.
	 */
	private int adTop,adBottom;
	private DisplayImageOptions options;
	/**
	 * Handles no messages itself; used only to post the delayed emoji panel toggle in onClick.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//清除缓存
		ImageLoader.getInstance().clearMemoryCache();
	};

	private String id;

	/**
	 * One entry per inflated image slot, in display order; the scroll listener walks it to pick
	 * which bitmaps to keep.
	 */
	private ArrayList<ImageBean> imgBeans = new ArrayList<ImageBean>();
	
	
	/**
	 * Runs after view injection; options and the intent extras are set before getView starts,
	 * because the request and downloadImg read them.
	 */
	@InjectInit
	private void init() {
		caoCollctionView.isStop = false;
		txt_title.setText("");
		((ImageButton) btn_right).setImageResource(R.drawable.selector_nav_open);
		btn_right.setOnClickListener(this);
		
		bannerHeight = App.getInstance().getSizeUtil().dip2px(53);
		
		// Puts the emoji picker into layout_emojicons; its clicks come back through
		// onEmojiconClicked and onEmojiconBackspaceClicked.
		setEmojiconFragment(false);
		id = getIntent().getStringExtra("id");
		cid = getIntent().getStringExtra("cid");
		from = getIntent().getStringExtra("from");
		// Decode options for the post images: no placeholder images, memory and disk caching, and
		// downsampling by powers of two.
		options = new DisplayImageOptions.Builder()
		.delayBeforeLoading(0)
		.showImageForEmptyUri(null)
		.showImageOnLoading(null)
		.showImageOnFail(null)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
		
		// Tapping the input field closes the emoji panel and restores its button icon.
		edt_sendmessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_emojicons.setVisibility(View.GONE);
				img_emoji.setImageResource(R.drawable.selector_expression);
			}
		});
		
		// With 48dp equal to 144 px on a 720 px wide screen, this is 1 - 144/720 = 0.8.
		fromXValue = 1-getResources().getDimensionPixelSize(R.dimen.dp48)*1.0f/App.getInstance().getSizeUtil().getScreenWidth();
		
		showHeight = App.getInstance().getSizeUtil().getScreenHeight()-App.getInstance().getSizeUtil().dip2px(44);
		// Both pull directions are active; onPullDownToRefresh and onPullUpToRefresh load
		// neighbouring posts.
		scrollView.setMode(Mode.BOTH);
		scrollView.setOnRefreshListener(this);
		ILoadingLayout startLabels = scrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉看上一篇...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("松手吧...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = scrollView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉看下一篇...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("松手吧...");// 上拉达到一定距离时，显示的提示
		
		scrollView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void scroll(int y) {
				// Finds the first image whose bottom edge, counted below the top banner, lies past
				// scrollY; scrollY still holds the previous offset here because it is updated only
				// after the loops. If no image reaches that far, visibleIndex stays 0.
				int preH = adTopHeight;
				int visibleIndex = 0;
				for(int i = 0;i<imgBeans.size();i++){
					preH += imgBeans.get(i).ah;
					if(preH>scrollY){
						visibleIndex = i;
						break;
					}
				}
				// 只保留可见位置附近的图片，其余释放
				for(int i = 0;i<imgBeans.size();i++){
					// With visibleIndex 5 the window is images 3 to 7; each of these is requested
					// again on every scroll event, and the rest get a null bitmap.
					if(i<=visibleIndex+2&&i>=visibleIndex-2){
						ImageBean bean = imgBeans.get(i);
						downloadImg(bean.img, bean.img_icon, bean.img_refresh, bean.bar, bean.ow, bean.ah, bean.v);
					}else{
						ImageBean bean = imgBeans.get(i);
						bean.img_icon.setImageBitmap(null);
					}
				}
				scrollY = y;
				// For example, adTopHeight 119 and scrollY 50 leave adTop 69; once the banner has
				// scrolled past, adTop is 0.
				if(scrollY<adTopHeight){
					adTop = adTopHeight - scrollY;
				}else{
					adTop = 0;
				}
				
				// adBottom counts pixels scrolled beyond the point where the last image's bottom
				// meets showHeight: with adTopHeight 119, allheight 2000 and showHeight 1136 the
				// threshold is 983, so scrollY 1000 gives 17.
				if(scrollY>adTopHeight+allheight-showHeight){
					adBottom = scrollY - (adTopHeight+allheight-showHeight);
				}else{
					adBottom = 0;
				}
				
				setDragRegion(allheight,adTop,adBottom);
			}
		});
		
		getBanner();
		// The first load uses the id from the intent; later loads come from the pull handlers.
		getView(id+"");
		
		// Selecting a floating comment stores its author as the reply target and slides the input
		// in; unselecting clears the target and slides it out.
		caoCollctionView.setSelectListener(new OnSelectListener() {
			
			@Override
			public void select(CaoComment comment) {
				touid = comment.uid;
				openComment();
			}
		});
		caoCollctionView.setUnSelectListener(new OnUnSelectListener() {
			
			@Override
			public void unselect() {
				touid = null;
				closeComment();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		caoCollctionView.clear();
	}
	/**
	 * Rebuilds the dot row from scratch on each call: size equal-weight cells, each with one
	 * centered dot, and only the dot at position marked selected.
	 */
	private void refreshDotsLayout(int position, int size) {
		dots_layout.removeAllViews();
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			linearParams.weight = 1;
			RelativeLayout relativeLayout = new RelativeLayout(context);
			ImageView image = new ImageView(context);
			int j = position;
			// Wraps a negative position into range. One dot is drawn per ad of the banner.
			if(j<0){
				j += size;
			}
			if(i == j){
				image.setBackgroundResource(R.drawable.banner_dot_selected);
			}else{
				image.setBackgroundResource(R.drawable.banner_dot_unselected);
			}
			RelativeLayout.LayoutParams relativeParams = new
					RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			relativeLayout.addView(image,relativeParams);
			dots_layout.addView(relativeLayout, linearParams);
		}

	}
	/**
	 * Loads the banner ads. A non-empty list sizes the banner to 106/640 of the screen width and
	 * cycles it every 5 seconds; an empty list, a null result or a failure leave layout_banner's
	 * visibility unchanged.
	 */
	private void getBanner() {
		new BaseTask<ResultData<AdResult>>(context,"") {
			public ResultData<AdResult> getData(Object... objs) throws Exception {
				RestService service = new RestService();
				return service.getFocusDetail();
			};

			@Override
			public void onSuccess(ResultData<AdResult> mData) {
				try {
					if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
						AdResult mResult = mData.getResult();
						if (mResult != null&&mResult.list!=null) {
							List<Ad> mList = mResult.list;
							if (!mList.isEmpty()) {
								// On a 720 px wide screen this gives 720*106/640 = 119 px after
								// integer division.
								adTopHeight = App.getInstance().getSizeUtil().getScreenWidth()*106/640;
								banner.getLayoutParams().height = App.getInstance().getSizeUtil().getScreenWidth()*106/640;
								banner.setAdapter(new ImagePagerAdapter(context, mList).setInfiniteLoop(true));
								banner.setOnPageChangeListener(new MyOnPageChangeListener(mList.size()));
								banner.setInterval(5000);
								banner.startAutoScroll();
								// Starts far from page 0, at a multiple of the list size so that
								// position % size is 0: for 4 ads, 1073741823 % 4 = 3, which gives
								// page 1073741820.
								banner.setCurrentItem(1073741823-1073741823%mList.size());
								layout_banner.setVisibility(View.VISIBLE);
							}
						}
					}else{
						// Any non-success code shows the server's message.
						if(mData!=null)
							NewToast.makeText(context, mData.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure() {
				super.onFailure();
			};
		}.execute();
	}
	/**
	 * Turns the banner's large page index back into an ad index for the dots.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int size;
		public MyOnPageChangeListener(int size){
			this.size = size;
		}
		@Override
		public void onPageSelected(int position) {
			// For 4 ads, page 1073741821 becomes dot 1.
			refreshDotsLayout(position%size, size);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Loads the post whose id the last response gave as next_id; without one it reloads the
	 * current post, so the pull still ends through getView.
	 */
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if(next_id!=null){
			getView(next_id+"");
		}else{
			getView(id+"");
		}
	}

	/**
	 * Same as the pull-down case, but with pre_id.
	 */
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if(pre_id!=null){
			getView(pre_id+"");
		}else{
			getView(id+"");
		}
	}

	/**
	 * Fetches a post and rebuilds the screen from it; id is copied into this.id only on a
	 * successful, non-null result, so a failed load keeps the current post.
	 */
	private void getView(final String id) {
		// Offline: shows the failure view with a retry for the same id and ends any pull in
		// progress.
		if (!NetWorkHelper.isNetworkConnected(this)) {
			showFail(new OnRefreshClickListener() {
				
				@Override
				public void refreshClick() {
					getView(id+"");
				}
			});
			onRefreshComplete(scrollView);
			return;
		}
		new BaseTask<ResultData<GetView>>(this,"加载中...") {
			@Override
			public ResultData<GetView> getData(Object... objs) throws Exception {
				// Drops cached bitmaps of the previous post before the fetch.
				ImageLoader.getInstance().clearMemoryCache();
				RestService service = new RestService();
				// An empty uid is sent when no user is logged in.
				String uid = "";
				if(App.getInstance().getLoginUser()!=null)
					uid = App.getInstance().getLoginUser().getUid();
				// cid is passed only when from equals "collect".
				if("collect".equals(from)){
					return service.getView(id,uid,from,cid);
				}else{
					return service.getView(id,uid,from);
				}
			}

			@Override
			public void onSuccess(ResultData<GetView> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					hideFail();
					GetView mBean = mData.getResult();
					if (mBean != null) {
						CaoImgActivity.this.id = id;
						text_comment.setText(StringUtil.nullToEmpty(mBean.comment));
						txt_title.setText(StringUtil.nullToEmpty(mBean.title));
						pre_id = mBean.pre_id;
						next_id = mBean.next_id;
						// Clears all per-post state before rebuilding, so no slot, imgBeans entry
						// or overlay comment from the previous post stays.
						allheight = 0;
						layout_imgs.removeAllViews();
						imgBeans.clear();
						caoCollctionView.clear();
						if(mBean.imgs!=null&&!mBean.imgs.isEmpty()){
							for(int i =0;i<mBean.imgs.size();i++){
								final GetView.Img img = mBean.imgs.get(i);
								if(img!=null){
									View v = LayoutInflater.from(context).inflate(R.layout.cao_img_item, null);
									final ImageView img_icon = v.findViewById(R.id.img_icon);
									// Tapping an image drops any reply target and slides the
									// comment input out.
									img_icon.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											touid = null;
											closeComment();
										}
									});
									// With no width from the server, the defaults are a 480 px
									// source width and a 250dp slot. Otherwise the slot keeps the
									// image's aspect ratio at full screen width, so 640x960 on a
									// 720 px screen gives 1080 px. If height is missing or not a
									// number, or width is 0, mw already holds the parsed width while
									// mh keeps the 250dp default.
									int mh = App.getInstance().getSizeUtil().dip2px(250);
									int mw = 480;
									if(img.width!=null&&img.width.length()>0){
										try {
											mw = Integer.parseInt(img.width);
											mh = App.getInstance().getSizeUtil().getScreenWidth()*Integer.parseInt(img.height)/Integer.parseInt(img.width);
										} catch (NumberFormatException | ArithmeticException e) {
											e.printStackTrace();
										}
									}
									final int ow = mw;
									final int ah = mh;
									// Each slot height is added to allheight before its bitmap
									// arrives, so the scroll and drag math work while images load.
									allheight+=ah;
									img_icon.getLayoutParams().width = App.getInstance().getSizeUtil().getScreenWidth();
									final ImageView img_refresh = v.findViewById(R.id.img_refresh);
									final ProgressBar bar = v.findViewById(R.id.progressBar);
									layout_imgs.addView(v);
									// The slot is fixed to ah now; downloadImg switches it to
									// wrap_content once the bitmap is in.
									v.getLayoutParams().height = ah;
									ImageBean bean = new ImageBean();
									bean.img = img;
									bean.img_icon = img_icon;
									bean.img_refresh = img_refresh;
									bean.bar = bar;
									bean.ow = ow;
									bean.ah = ah;
									bean.v = v;
									bean.img_icon = img_icon;
									imgBeans.add(bean);
									downloadImg(img, img_icon, img_refresh, bar,ow,ah,v);
									// Retry after a failed load: resets the flags, swaps the retry
									// icon for the progress bar and downloads again with the same
									// sizes.
									img_refresh.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											img.failure = false;
											img_refresh.setVisibility(View.GONE);
											bar.setVisibility(View.VISIBLE);
											img.bar_hide = false;
											downloadImg(img, img_icon, img_refresh, bar,ow,ah,v);
										}
									});
								}
							}
						}
						// Comments are handed over as a queue together with allheight and
						// adTopHeight as they stand at this point.
						if(mBean.comments!=null&&!mBean.comments.isEmpty()){
							LinkedList<CaoComment> queue = new LinkedList<CaoComment>();
							queue.addAll(mBean.comments);
							caoCollctionView.init(mContext, queue, allheight,adTopHeight);
						}
						// With an ad, the bottom image gets the same 106/640 height as the banner
						// and opens AdActivity with the ad's title and url.
						if(mBean.ad!=null){
							adBottomHeight = App.getInstance().getSizeUtil().getScreenWidth()*106/640;
							bottom_img.getLayoutParams().height = App.getInstance().getSizeUtil().getScreenWidth()*106/640;
							App.getInstance().downloadImage(bottom_img, mBean.ad.img);
							bottom_img.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(context, AdActivity.class);
									intent.putExtra("title", mBean.ad.title);
									intent.putExtra("url", mBean.ad.url);
									startActivity(intent);
								}
							});
						}
						
						// Same adTop and adBottom rules as in the scroll listener, evaluated at
						// offset 0 because the view is scrolled to the top below: adTop becomes
						// adTopHeight, and adBottom is nonzero only when banner plus images are
						// shorter than showHeight.
						scrollY = 0;
						if(scrollY<adTopHeight){
							adTop = adTopHeight - scrollY;
						}else{
							adTop = 0;
						}
						
						if(scrollY>adTopHeight+allheight-showHeight){
							adBottom = scrollY - (adTopHeight+allheight-showHeight);
						}else{
							adBottom = 0;
						}
						
						setDragRegion(allheight,adTop,adBottom);
					}
					// Runs for any success code, even when the result is null.
					scrollView.getRefreshableView().scrollTo(0, 0);
				} else {
					if(mData!=null)
						NewToast.makeText(context, mData.getMessage());
				}
				// Ends the pull indicator for both success and error codes.
				onRefreshComplete(scrollView);
			}
			
			@Override
			public void onFailure() {
				super.onFailure();
				onRefreshComplete(scrollView);
			}

		}.execute();
	}

	/**
	 * 下载图片
	 */
	private void downloadImg(final GetView.Img img,final ImageView img_icon,final ImageView img_refresh,final ProgressBar bar,final int ow,final int ah,final View v) {
		int w = 480;
		if(ow>w){
			w = 480;
		}
		// The decode target is 480 px wide in every case, with the height scaled by the slot's
		// aspect: a 1080 px slot on a 720 px screen asks for 480x720.
		ImageSize size = new ImageSize(w,ah*w/App.getInstance().getSizeUtil().getScreenWidth());
		// The listener only toggles the retry icon, the progress bar and the img flags;
		// onLoadingComplete sets the bitmap itself.
		App.getInstance().downloadImage(img_icon,size, img.path, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				img_refresh.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// A failed load shows the retry icon in place of the progress bar and marks img as
				// failed.
				img.failure = true;
				img_refresh.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				img.bar_hide = true;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				img_icon.setImageBitmap(bitmap);
				img.failure = false;
				img_refresh.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				img.bar_hide = true;
				// Moves the fixed height from the container to the icon.
				img_icon.getLayoutParams().height = ah;
				v.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				img.failure = false;
				img_refresh.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				img.bar_hide = true;
			}
		});
	}
	
	/**
	 * 设置拖拽区域
	 */
	private void setDragRegion(int allheight,int adTop,int adBottom){
		
		// Computes the vertical band where caoView may be dragged. It runs from the part of the
		// top banner still on screen down to the visible bottom above the 44dp bar and any bottom
		// ad in view, or to the end of the images when that is higher. With adTop 119, screen
		// 1280, dp44 132 and adBottom 0 the band is 119 to 1148; with allheight 600 the bottom
		// becomes 719.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		
		int screenTop = adTop + 0;
		int screenBottom = App.getInstance().getSizeUtil().getScreenHeight()-getResources().getDimensionPixelSize(R.dimen.dp44) - adBottom;  
		
		if(allheight + adTop<screenBottom){
			screenBottom = allheight + adTop;
		}
		
		caoView.screenWidth = screenWidth;
		caoView.screenTop = screenTop;
		caoView.screenBottom = screenBottom;
		
	}
	
	/**
	 * Per-slot record that the scroll listener uses to redo or drop a load: the image data, its
	 * views, the source width ow and the slot height ah.
	 */
	private class ImageBean{
		int ah;
		ImageView img_icon;
		ImageView img_refresh;
		ProgressBar bar;
		GetView.Img img;
		int ow;
		View v;
	}
	
	
	/**
	 * 保存拖拽
	 */
	private void saveComment(final String uid,final String touid,final String id,final String content,final String posi){
		// Uploads a comment for the post with the reply target and the position string from the
		// done button. Success collapses the input to the bar and clears the text; an error code
		// shows the server message and leaves the drag view open.
		new BaseTask<ResultData<SaveComment>>(this,"加载中...") {
			@Override
			public ResultData<SaveComment> getData(Object... objs)
					throws Exception {
				RestService service = new RestService();
				return service.saveComment(uid,touid,id,content,posi);
			}

			@Override
			public void onSuccess(ResultData<SaveComment> mData) {
				if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
					showCommentView();
					edt_sendmessage.setText("");
					NewToast.makeText(context, "吐槽成功");
				} else {
					if(mData!=null)
						NewToast.makeText(context, mData.getMessage());
				}
			}
			
			@Override
			public void onFailure() {
				super.onFailure();
			}
			
		}.execute();
	}
	
	
	/**
	 * Replaces the panel's content with a new emoji fragment; useSystemDefault goes to
	 * EmojiconsFragment.newInstance.
	 */
	private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
    }

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(edt_sendmessage, emojicon);	
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(edt_sendmessage);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==layout_comment){
			openComment();
		}else if(v==img_emoji){
			// The emoji panel toggles 200 ms after the keyboard hide call, through mHandler.
			CommonUtil.hide(context, edt_sendmessage.getWindowToken());
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (layout_emojicons.getVisibility() == View.VISIBLE) {
						layout_emojicons.setVisibility(View.GONE);
						img_emoji.setImageResource(R.drawable.selector_expression);
					} else {
						layout_emojicons.setVisibility(View.VISIBLE);
						img_emoji.setImageResource(R.drawable.chatting_keyboard_selector);
					}
				}
			}, 200);
		}else if(v==img_send){
			// Blank or whitespace-only input is refused before the login check; a logged-out user
			// goes to LoginActivity and the drag view stays closed.
			if(edt_sendmessage.getText().toString().trim().length()==0){
				NewToast.makeText(context, "请输入吐槽内容");
				return;
			}
			if(!App.getInstance().isLogin()){
				openActivity(LoginActivity.class);
				return;
			}
			CommonUtil.hide(context, edt_sendmessage.getWindowToken());
			showDragView();
		}else if(v==btn_right){
			// Toggles the floating comments; INVISIBLE keeps caoCollctionView's layout space.
			if(caoShow){
				caoShow = false;
				((ImageButton) btn_right).setImageResource(R.drawable.selector_nav_close);
				caoCollctionView.setVisibility(View.INVISIBLE);
			}else{
				caoShow = true;
				((ImageButton) btn_right).setImageResource(R.drawable.selector_nav_open);
				caoCollctionView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Slides layout_content in from one full width to the right over 500 ms, then shows it and
	 * hides the collapsed bar layout_comment.
	 */
	private void openComment(){
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(500);
		ta.setInterpolator(new DecelerateInterpolator());
		layout_content.startAnimation(ta);
		ta.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				layout_content.setVisibility(View.VISIBLE);
				layout_comment.setVisibility(View.GONE);
			}
		});
	}
	
	private void closeComment(){
		CommonUtil.hide(context, edt_sendmessage.getWindowToken());
		img_emoji.setImageResource(R.drawable.selector_expression);
		layout_emojicons.setVisibility(View.GONE);
		// Animates only while the collapsed bar is hidden. The bar shows at once while the content
		// slides right by fromXValue of its width and fades out; the content is removed when the
		// 500 ms end.
		if(layout_comment.getVisibility()!=View.VISIBLE){
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, fromXValue,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			ta.setDuration(500);
			ta.setInterpolator(new AccelerateInterpolator());
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			aa.setDuration(500);
			aa.setInterpolator(new LinearInterpolator());
			set.addAnimation(ta);
			set.addAnimation(aa);
			layout_content.startAnimation(set);
			layout_comment.setVisibility(View.VISIBLE);
			set.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layout_content.setVisibility(View.GONE);
				}
			});
		}
	}
	
	
	/**
	 * Enters the drag state: pauses the banner, swaps the title icons and listeners, shows caoView
	 * with the trimmed text and the user's avatar, and places it at a random spot.
	 */
	private void showDragView(){
		if(banner!=null)
			banner.stopAutoScroll();
		dragViewShow = true;
		((ImageButton) btn_left).setImageResource(R.drawable.selector_nav_clean);
		((ImageButton) btn_right).setImageResource(R.drawable.selector_nav_done);
		img_shadow.setVisibility(View.VISIBLE);
		caoView.setVisibility(View.VISIBLE);
		layout_cao.setVisibility(View.GONE);
		// Requires a non-null getLoginUser(). The only caller checks isLogin() first.
		caoView.show(edt_sendmessage.getText().toString().trim(),App.getInstance().getLoginUser().getAvatar());
		btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDragView();
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DecimalFormat df = new DecimalFormat("#0.0000");
				// With mLeft 360 on a 720 px screen, mTop 300, scrollY 500, adTopHeight 119 and
				// allheight 2000, posi is "0.5000|0.3405", since (300+500-119)/2000 = 0.3405.
				String posi = df.format((caoView.mLeft*1.0f)/App.getInstance().getSizeUtil().getScreenWidth())+"|"+df.format((caoView.mTop+scrollY-adTopHeight)*1.0f/allheight);
				saveComment(App.getInstance().getLoginUser().getUid(),touid==null?"":touid, id+"", edt_sendmessage.getText().toString().trim(),posi);
			}
		});
		// An unspecified measure asks for the natural unconstrained size, since the view was only
		// just made visible.
		caoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int caoWidth = caoView.getMeasuredWidth();
		int caoHeight = caoView.getMeasuredHeight();
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) caoView.getLayoutParams();
		double rh = Math.random();
		// top mixes adTop and the lowest top that keeps caoView above the 44dp bar, weighted by
		// rh: with adTop 119, screen 1280, dp44 132, caoHeight 200 and rh 0.5 it is 948*0.5 +
		// 0.5*119 = 533.
		int top = (int)((App.getInstance().getSizeUtil().getScreenHeight()-getResources().getDimensionPixelSize(R.dimen.dp44)-caoHeight)*rh+(1-rh)*adTop);
		// left is drawn from 0 up to screenWidth - caoWidth, so the view starts fully inside the
		// width.
		int left = (int)(Math.random()*(App.getInstance().getSizeUtil().getScreenWidth()-caoWidth));
		// mLeft and mTop mirror the margins; the done button reads them to build the saved
		// position.
		caoView.mLeft = left;
		caoView.mTop = top;
		rl.setMargins(left, top, 0, 0);
	}
	
	/**
	 * Leaves the drag state: restarts the banner, restores the icons to match caoShow, and hands
	 * both title buttons back to onClick.
	 */
	private void hideDragView(){
		if(banner!=null)
			banner.startAutoScroll();
		dragViewShow = false;
		((ImageButton) btn_left).setImageResource(R.drawable.selector_nav_back);
		((ImageButton) btn_right).setImageResource(caoShow ? R.drawable.selector_nav_open : R.drawable.selector_nav_close);
		img_shadow.setVisibility(View.GONE);
		caoView.setVisibility(View.GONE);
		layout_cao.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(CaoImgActivity.this);
		btn_right.setOnClickListener(CaoImgActivity.this);
	}
	
	
	/**
	 * After a saved comment: closes the drag view and collapses the input to the bar without
	 * animation.
	 */
	private void showCommentView(){
		this.hideDragView();
		layout_content.setVisibility(View.GONE);
		layout_comment.setVisibility(View.VISIBLE);
		layout_emojicons.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		// Banner cycling runs only between onResume and onPause; showDragView and hideDragView
		// also pause and resume it.
		if(banner!=null)
			banner.startAutoScroll();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(banner!=null)
			banner.stopAutoScroll();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press with no repeat during dragging only closes the drag view and is
			// consumed; any other key, or back outside the drag state, goes to the default
			// handling.
			if(event.getRepeatCount() == 0&&dragViewShow) {
				hideDragView();
				isKeyDown = true;
			}
		}
		return isKeyDown ? isKeyDown : super.onKeyDown(keyCode, event);
	}
}
