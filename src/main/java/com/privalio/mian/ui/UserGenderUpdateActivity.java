/*
 * Lets the user pick a gender in a dialog-style window and returns it as a result: male gives
 * gender 1, female gives 0, and cancel sets no result. It also carries a photo chain: a camera
 * capture saved to a cache file, or a gallery pick, goes to a 300 by 300 crop. The cropped bitmap
 * is Base64-encoded as PNG and passed to ChangeLogoRequest. The constants PHOTOHRAPH, PHOTOZOOM
 * and PHOTORESOULT tie each startActivityForResult call to its branch in onActivityResult.
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.User;
import com.privalio.mian.injector.InjectInit;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.BaseActivity;
import com.privalio.mian.utils.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * @Description：个人信息-更改性别Activity
 */
@InjectLayer(center = 0, left = 0, right = 0, layoutResID = R.layout.user_gender_update_activity)
public class UserGenderUpdateActivity extends BaseActivity {
	@V
	private TextView txt_fragment_title;
	@V
	private Button btn_fragment_left;
	@V
	private ImageView logo_default_image;
	@V(click = "onClick")
	private Button btn_female, btn_male, btn_cancel;

	private View rootView;

	private User user = null;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private String uid = "";

	private Bitmap photo;

	private String cacheFold = "cachePhoto";
	private String logostring = "";

	@InjectInit
	private void init() {
		hideTitleBar();
		// Makes the window full width while its height wraps the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setView();
		// With no logged-in user, the login screen is started on top; this screen is not finished.
		user = App.getInstance().getLoginUser();
		if (user == null) {

			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void setView() {
		btn_male.setOnClickListener(this);
		btn_female.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that CommonUtil reports as a fast double click are ignored, so one choice yields
		// one result.
		if (!CommonUtil.isFastDoubleClick()) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.btn_cancel:
				defaultFinish();
				break;
			case R.id.btn_male:
				// 1 stands for male and 0 for female; the caller reads the gender extra from the
				// RESULT_OK intent.
				intent.putExtra("gender", 1);
				setResult(RESULT_OK, intent);
				defaultFinish();
				break;
			case R.id.btn_female:
				intent.putExtra("gender", 0);
				setResult(RESULT_OK, intent);
				defaultFinish();
				break;
			case R.id.btn_camera:
				ImageLoader.getInstance().clearMemoryCache();
				Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 调用系统的拍照功能
				tempPhotoName = System.currentTimeMillis() + "temp.jpg";
				intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(CommonUtil.getDiskCacheDir(context, cacheFold), tempPhotoName)));
				startActivityForResult(intent_camera, PHOTOHRAPH);
				break;
			case R.id.btn_photoalbum:
				Intent intent_photo = new Intent(Intent.ACTION_PICK, null);
				intent_photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent_photo, PHOTOZOOM);
				break;
			default:
				break;
			}
		}
	}

	private String tempPhotoName;// 全局变量。

	/**
	 * 结果码
	 */
	public static final int NONE = 0;
	/**
	 * 调用照相机返回图片文件
	 */
	public static final int PHOTOHRAPH = 1;
	/**
	 * 结果处理
	 */
	public static final int PHOTORESOULT = 3;
	/**
	 * 用来标识请求gallery的activity
	 */
	public static final int PHOTOZOOM = 2;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTOHRAPH:
			if (resultCode == RESULT_OK) {
				File picture = new File(CommonUtil.getDiskCacheDir(context, cacheFold) + File.separator + tempPhotoName);
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;
		case PHOTOZOOM:
			if (resultCode == RESULT_OK) {
				// A gallery result without an intent returns early, which also skips the super
				// call.
				if (data == null)
					return;
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTORESOULT:
			if (resultCode == RESULT_OK) {
				// The crop result carries the bitmap in the data extra because startPhotoZoom asks
				// for return-data.
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					logostring = bitmaptoString(photo);
					ChangeLogoRequest(uid, logostring);

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square 1:1 crop scaled to 300 by 300 pixels, returned inline and routed back
	 * under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	public String bitmaptoString(Bitmap bitmap) {
		// 将Bitmap转换成字符串

		ByteArrayOutputStream bStream = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT output includes
		// line breaks.
		bitmap.compress(CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	private void ChangeLogoRequest(String uid, final String head_icon) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cropped bitmap is recycled when the screen is destroyed, unless it is null or
		// already recycled.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
		}
	}
}
