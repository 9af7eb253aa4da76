package com.privalio.mian.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.widget.Button;

import com.privalio.mian.R;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 个人信息-更改头像: the camera, album and crop steps are UserGenderUpdateActivity's; the cropped
 * picture is saved to a file whose path is returned as "pictureURL" with result code 1.
 * The injector also fills the superclass's fields and runs its init, whose setView needs btn_male
 * and btn_female in the layout (hidden there).
 */
@InjectLayer(center = 0, left = 0, right = 0, layoutResID = R.layout.user_head_update_activity)
public class UserHeadUpdateActivity extends UserGenderUpdateActivity {
	@V(click = "onClick")
	private Button btn_camera, btn_photoalbum;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PHOTORESOULT) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Bitmap photo = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
		if (photo == null) {
			return;
		}
		File file = new File(CommonUtil.getDiskCacheDir(context, "cachePhoto") + File.separator
				+ System.currentTimeMillis() + "head.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("pictureURL", file.getAbsolutePath());
		setResult(RESULT_FIRST_USER, intent);
		defaultFinish();
	}
}
