package com.privalio.mian.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.privalio.mian.R;
import com.privalio.mian.entity.ResultData;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.ErrorCode;
import com.privalio.mian.kernel.KernelObject;
import com.privalio.mian.kernel.KernelReflect;
import com.privalio.mian.utils.ScreenSizeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;

/**
 * Application subclass holding process-wide state: the logged-in user, screen size helper, shared
 * Gson and a single Toast.
 */
public class App extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App INSTANCE;

    public ScreenSizeUtil getSizeUtil() {
        return sizeUtil;
    }

    public void setSizeUtil(ScreenSizeUtil sizeUtil) {
        this.sizeUtil = sizeUtil;
    }

    private ScreenSizeUtil sizeUtil;
    private User user;

    // Toast
    private static Toast toast = null;

    private static Gson mGson;

    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Logs in with an empty User, so isLogin becomes true even though no user fields are filled.
     */
    public void login() {
        this.user = new User();
    }

    public void login(User bean) {
        this.user = bean;
    }

    public void logout() {
        this.user = null;
    }

    /**
     * Login state means only that a User object is held; its contents are not checked.
     */
    public boolean isLogin() {
        if (user != null) {
            return true;
        }
        return false;
    }

    private static final String TAG = "com.privalio.mian";
    public static final boolean DEBUG = true;

    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;

        sizeUtil = new ScreenSizeUtil(this);

        // The image loader must be initialised before any downloadImage or showImage call; doing
        // it here covers every screen.
        App.initImageLoader(this);

    }

    /**
     * Swaps the process's Instrumentation, read through the base context's main thread, for an
     * InstrumentationBean, so activity lifecycle calls pass through that object.
     */
    public void init() {
        Object currentActivityThread = KernelObject.declaredGet(getBaseContext(), "mMainThread");
        Field declaredField = KernelReflect.declaredField(currentActivityThread.getClass(), "mInstrumentation");
        KernelReflect.set(currentActivityThread, declaredField, new InstrumentationBean());

    }

    public static void initImageLoader(Context context) {
        // ARGB_8888 costs 4 bytes per pixel; IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4 and so on of
        // full size to save memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().delayBeforeLoading(0)
                .showImageOnLoading(R.drawable.ico_waiting)
                // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.pic_thumb_bg) // resource or
                // drawable
                .showImageOnFail(R.drawable.ico_waiting) // resource or
                // drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        // LIFO loads the most recently requested images first, which suits fast scrolling;
        // NORM_PRIORITY - 2 gives 3, below UI threads; only one size per URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(4).build();

        ImageLoader.getInstance().init(config);
    }

    public static App getInstance() {
        return INSTANCE;
    }

    /**
     * 从网络下载图片
     */
    public static void downloadImage(ImageView image, String uri) {
        if (uri != null) {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "http://api.host.example/" + uri;
            }
            ImageLoader.getInstance().displayImage(uri + "", image);
        }
    }

    public static void downloadImage(ImageView image, String uri, ImageLoadingListener listener) {
        if (uri != null) {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "http://api.host.example/" + uri;
            }
            ImageLoader.getInstance().displayImage(uri + "", image, listener);
        }
    }

    public static void downloadImage(ImageView image, String uri, DisplayImageOptions options,
                                     ImageLoadingListener listener) {
        if (uri != null) {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "http://api.host.example/" + uri;
            }
            ImageLoader.getInstance().displayImage(uri + "", image, options, listener);
        }
    }

    /**
     * 压缩下载
     */
    public static void downloadImage(ImageView image, ImageSize imageSize, String uri, DisplayImageOptions options,
                                     ImageLoadingListener listener) {
        if (uri != null) {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "http://api.host.example/" + uri;
            }
            ImageLoader.getInstance().loadImage(uri, imageSize, options, listener);
        }
    }

    public static void downloadImage(ImageView image, String uri, int widthHeight, String fit,
                                     ImageLoadingListener listener) {
        if (uri != null) {

            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "http://api.host.example//f/thumb" + uri;
            } else {
                if (!uri.contains("/f/thumb")) {
                    uri = uri.replace("http://api.host.example//f", "http://api.host.example//f/thumb");
                }
            }
            // String.replace changes every ".jpg" in the uri, not only the suffix; other
            // extensions get no size or fit.
            if (uri.endsWith(".jpg")) {
                uri = uri.replace(".jpg", "_" + widthHeight + "x" + widthHeight + ".jpg?fit=" + fit);
            } else if (uri.endsWith(".png")) {
                uri = uri.replace(".png", "_" + widthHeight + "x" + widthHeight + ".png?fit=" + fit);
            }
            ImageLoader.getInstance().displayImage(uri + "", image, listener);
        }
    }

    public static void downloadImage(ImageView image, String uri, int widthHeight, String fit) {
        downloadImage(image, uri, widthHeight, fit, null);
    }

    public static void downloadImage(ImageView image, String uri, int widthHeight) {
        downloadImage(image, uri, widthHeight, BaseConstant.FIT.CENTER.value, null);
    }

    /**
     * Unlike downloadImage, a null uri throws here.
     */
    public static String getImageUrl(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = "http://api.host.example//f/thumb" + uri;
        }
        return uri;
    }

    public static String getFileUrl(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = "http://api.host.example//f" + uri;
        }
        return uri;
    }

    /**
     * Image Util
     */
    public static void showImagePath(ImageView image, String uri, ImageLoadingListener listener) {
        if (uri.startsWith("file://")) {
            ImageLoader.getInstance().displayImage(uri, image, listener);
        } else {
            ImageLoader.getInstance().displayImage("file://" + uri, image, listener);
        }
    }

    public static void showImagePath(ImageView image, String uri) {
        showImagePath(image, uri, null);
    }

    public static void showImageDrawable(ImageView image, int drawableId) {
        ImageLoader.getInstance().displayImage("drawable://" + drawableId, image);
    }

    /**
     * 从本地获取Html
     *
     * @param tipsWebView
     * @param type
     */
    public static void readHtmlFormAssets(WebView tipsWebView, int type) {

        WebSettings webSettings = tipsWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // A transparent background lets the layout behind show through the page.
        tipsWebView.setBackgroundColor(Color.TRANSPARENT);

        // Any type other than 1 or 2 applies the settings but loads nothing.
        if (type == 1) {
            // 攻略
            tipsWebView.loadUrl("file:///android_asset/html/gonglve.html");
        } else if (type == 2) {
            // 帮助
            tipsWebView.loadUrl("file:///android_asset/html/help.html");
        }

    }

    public void saveUserInfo(String json) {
        SharedPreferences sf;
        try {
            sf = getSharedPreferences("_user", Context.MODE_PRIVATE);
            // commit() writes synchronously, so a following readUserInfo sees the new value.
            sf.edit().putString("json", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User readUserInfo() {
        SharedPreferences sf;
        try {
            sf = getSharedPreferences("_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sf.edit();
            // The stored JSON must be the whole ResultData<User> envelope, not a bare User.
            String json = sf.getString("json", "");
            ResultData<User> mData = getGson().fromJson(json, new TypeToken<ResultData<User>>() {
            }.getType());
            // Only the success code yields a user; an empty store parses to null and the method returns
            // null.
            if (ErrorCode.SUCCESS.value.equals(mData.getCode())) {
                return mData.getResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showToast(Context mContext, String text, int duration) {
        // One shared Toast is reused so a new message replaces the visible one instead of queuing.
        if (toast == null) {
            toast = Toast.makeText(mContext, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        toast.show();
    }

    public static void showToast(Context mContext, String text) {
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }

        toast.show();
    }

    public boolean isCN() {
        String country = getResources().getConfiguration().locale.getCountry();
        // True for both "CN" and "TW", compared case-insensitively.
        if (country.toLowerCase().equals("cn") || country.toLowerCase().equals("tw")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public static Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }

        return mGson;
    }
}
