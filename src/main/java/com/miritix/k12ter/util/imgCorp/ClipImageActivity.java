package com.miritix.k12ter.util.imgCorp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：裁剪框内显示 extra "path" 的图片居中的最大正方形（centerCrop），完成时把这个正方形
 * 存为文件，以 RESULT_OK 和 "crop_image" 返回；取消时以 RESULT_CANCELED 返回空 Intent。
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image_layout);
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		ImageView imageView = (ImageView) findViewById(R.id.clipImageLayout);
		imageView.setImageBitmap(mBitmap);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_done && mBitmap != null) {
			String path = saveClip();
			if (path != null) {
				setResult(RESULT_OK, new Intent().putExtra("crop_image", path));
				finish();
				return;
			}
		}
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/** 保存图片居中的最大正方形，即裁剪框里显示的部分 */
	private String saveClip() {
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap clip = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
				(mBitmap.getHeight() - side) / 2, side, side);
		File dir = new File(Globals.HEAD_SAVE_DIR, "headTemp");
		dir.mkdirs();
		File file = new File(dir, "clip_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
