package com.privalio.mian.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.injector.Injector;
import com.privalio.mian.utils.DateUtil;
import com.privalio.mian.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Static, so it holds the class name of the most recently constructed fragment, not of this
     * one.
     */
    public static String TAG = null;

    public BaseActivity mActivity;

    private RelativeLayout titleLayout;
    private LinearLayout rootView;

    private LinearLayout view_loading;

    private LinearLayout view_load_fail;

    private View titleView;

    /**
     * Set by this fragment's latest showFail call; its refresh button triggers it.
     */
    private OnRefreshClickListener onRefreshClickListener;

    private Button bn_refresh;

    public Context context;

    public BaseFragment() {
        TAG = getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity, or this cast throws.
        mActivity = (BaseActivity) getActivity();
        context = mActivity;
        // The fragment draws its own title bar, so the activity's bar is hidden.
        mActivity.hideTitleBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection runs once the view exists, so injected views can be found.
        Injector.getInstance().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is built only once; later calls reuse the same rootView, which keeps its
        // state across back-stack returns.
        if (rootView == null) {

            titleView = View.inflate(mActivity, R.layout.base_head, null);
            titleLayout = titleView.findViewById(R.id.topTitle);

            txt_title = titleView.findViewById(R.id.txt_title);
            btn_left = titleView.findViewById(R.id.btn_left);
            btn_right = titleView.findViewById(R.id.btn_right);

            // 设置TitleBar
            setTitle();

            // Title views are looked up and setTitle runs before this call, so subclasses can use
            // txt_title and the buttons while building content.
            View contentView = setContentView(mActivity);

            rootView = new LinearLayout(mActivity);
            rootView.setOrientation(LinearLayout.VERTICAL);
            view_loading = (LinearLayout) View.inflate(mActivity, R.layout.loading_layout, null);
            view_load_fail = (LinearLayout) View.inflate(mActivity, R.layout.load_failed_layout, null);

            bn_refresh = view_load_fail.findViewById(R.id.bn_refresh);

            bn_refresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onRefreshClickListener != null) {
                        onRefreshClickListener.refreshClick();
                    }
                }
            });

            rootView.addView(titleView);

            // A RelativeLayout stacks content, loading and failure views, with later children
            // drawn on top.
            RelativeLayout body = new RelativeLayout(mActivity);
            rootView.addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (contentView != null) {
                body.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                body.addView(view_loading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                body.addView(view_load_fail, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // Subclasses must override setContentView and return a non-null view.
                throw new RuntimeException("please implement setContentView method!");
            }

            ImageView line = new ImageView(mActivity);
            line.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            line.setBackgroundResource(R.drawable.shadow_navigation);
            // Added last so the shadow is drawn over the top edge of the body.
            body.addView(line);

        }

        // A view can have only one parent, so the reused rootView is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Hook for subclasses to fill the title bar; the default leaves it unchanged.
     */
    protected void setTitle() {

    }

    /**
     * Subclasses return their content view; the default null makes onCreateView throw.
     */
    protected View setContentView(Context ctx) {
        return null;
    }

    /**
     * 左面按钮设置
     *
     * @param visiable 是否可见,resID 图片资源 Lintener 监听
     */
    public void setLeftButton(boolean visiable, int resID, final View.OnClickListener l) {
        // Does nothing until onCreateView has found the buttons. A null listener keeps the
        // previous one.
        if (btn_left != null) {

            if (visiable) {
                btn_left.setVisibility(View.VISIBLE);
            } else {
                btn_left.setVisibility(View.GONE);
            }
            if (l != null) {
                btn_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onClick(v);
                    }
                });
            }

            // A resID of 0 or less keeps the current image.
            if (resID > 0) {
                btn_left.setImageResource(resID);
            }
        }
    }

    /**
     * 右面按钮设置
     *
     * @param visiable 是否可见,resID 图片资源 Lintener 监听
     */
    public void setRightButton(boolean visiable, int resID, final View.OnClickListener l) {
        if (btn_right != null) {
            if (visiable) {
                btn_right.setVisibility(View.VISIBLE);
            } else {
                btn_right.setVisibility(View.GONE);
            }
            if (l != null) {
                btn_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onClick(v);
                    }
                });
            }

            if (resID > 0) {
                btn_right.setImageResource(resID);
            }
        }
    }

    public void showLoading() {
        if (view_loading != null) {
            view_loading.setVisibility(View.VISIBLE);
        }
        if (view_load_fail != null) {
            view_load_fail.setVisibility(View.GONE);
        }
    }

    public void showFail(OnRefreshClickListener onRefreshClickListener) {
        if (view_loading != null) {
            view_loading.setVisibility(View.GONE);
        }
        if (view_load_fail != null) {
            view_load_fail.setVisibility(View.VISIBLE);
        }
        this.onRefreshClickListener = onRefreshClickListener;
    }

    public void hideFail() {
        if (view_loading != null) {
            view_loading.setVisibility(View.GONE);
        }
        if (view_load_fail != null) {
            view_load_fail.setVisibility(View.GONE);
        }
    }

    protected void back() {
        getFragmentManager().popBackStack();
    }

    /**
     * Also stores the refresh time in preferences under key, so it can be read later; the other
     * overload does not store it.
     */
    protected void onRefreshComplete(String key, PullToRefreshAdapterViewBase listView) {
        try {
            listView.onRefreshComplete();
            SimpleDateFormat format;
            if (App.getInstance().isCN()) {
                format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            } else {
                format = new SimpleDateFormat("dd/MMMM/yyyy HH:mm", Locale.ENGLISH);
            }
            long now = new Date().getTime();
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    getString(R.string.pull_to_refresh_last_update_time, DateUtil.convertUpdateTime(now)));

            // Any failure here is printed and ignored, so a refresh never crashes the screen.
            PreferenceUtil.putLong(getActivity(), BaseConstant.prefName, key, now);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRefreshComplete(PullToRefreshAdapterViewBase listView) {
        try {
            listView.onRefreshComplete();
            SimpleDateFormat format;
            if (App.getInstance().isCN()) {
                format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            } else {
                format = new SimpleDateFormat("dd/MMMM/yyyy HH:mm", Locale.ENGLISH);
            }
            long now = new Date().getTime();
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    getString(R.string.pull_to_refresh_last_update_time, DateUtil.convertTime(now)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private ImageButton btn_left;
    private ImageButton btn_right;
    public TextView txt_title;

    public interface OnRefreshClickListener {
        public void refreshClick();
    }

    /**
     * ADD Fragment
     */
    public void addFragment(FragmentManager fm, Class<? extends Fragment> fClass, String tag, Bundle args) {
        mActivity.addFragment(fm, fClass, tag, args);
    }

    public void addFragment(FragmentManager fm, Fragment fragment, String tag, Bundle args) {
        mActivity.addFragment(fm, fragment, tag, args);
    }

    /**
     * ADD Fragment ANIM
     */
    public void addFragment(FragmentManager fm, Class<? extends Fragment> fClass, String tag, Bundle args, int[] anims) {
        mActivity.addFragment(fm, fClass, tag, args, anims);
    }

    public void addFragment(FragmentManager fm, Fragment fragment, String tag, Bundle args, int[] anims) {
        mActivity.addFragment(fm, fragment, tag, args, anims);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause use the same class name, so each visible
        // period is recorded as one analytics page.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

}
