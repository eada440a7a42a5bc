/*
 * Full-screen crop screen built entirely in code: a title bar, a CropLayout filling the screen and
 * a bottom bar with a confirm button. It reads the bitmap, shape, target size, quality and output
 * path from the static CropImage.Parameter that CropImage fills before starting it. On confirm, a
 * worker thread clips the window, shrinks it to Parameter.w by Parameter.h and saves it to
 * Parameter.imgPath. It then reports "success" or "error" through Listener and finishes.
 */
package com.garririx.sdk.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garririx.sdk.crop.CropImage.Parameter;

@SuppressWarnings("deprecation")
public class CropActivity extends Activity {

	/**
	 * Assigned in createWindow; onCreate and the click handler both use it, so createWindow must
	 * run first.
	 */
	private CropLayout mClipImageLayout;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which createWindow calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		createWindow();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("请稍后...");
		// With no decoded bitmap the screen still opens, with an empty crop area and only a toast.
		if (Parameter.bitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		} else {
			int w = Parameter.bitmap.getWidth();
			int h = Parameter.bitmap.getHeight();
			// Images over 400 px on both sides are reduced by an integer factor from the shorter
			// side, since h / 400 is integer division; e.g. 1200x900 gives scale 2 and 600x450,
			// while 700x500 gives scale 1 and no change.
			if (w > 400 && h > 400) {
				float scale = 0;
				if (w > h) {
					scale = h / 400;
				} else {
					scale = w / 400;
				}
				mClipImageLayout.setBitmap(CropTools.shrinkImage(Parameter.bitmap, (int) (w / scale), (int) (h / scale)));
			} else {
				mClipImageLayout.setBitmap(Parameter.bitmap);
			}
		}
	}

	/**
	 * setBackground needs API 16, hence the NewApi suppression.
	 */
	@SuppressLint("NewApi")
	private void createWindow() {
		RelativeLayout root = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setBackgroundColor(Color.parseColor("#000000"));
		root.setLayoutParams(rootParams);

		RelativeLayout titleBar = new RelativeLayout(this);
		RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getDip(50));
		titleBar.setLayoutParams(titleBarParams);
		titleBar.setBackgroundColor(Color.parseColor("#18B4ED"));
		TextView title = new TextView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setSingleLine();
		title.setText("截取头像");
		title.setTextSize(18);
		title.setTextColor(Color.parseColor("#FFFFFF"));
		title.setLayoutParams(titleParams);
		titleBar.addView(title);

		// The crop shape comes from Parameter.isCircle as set by CropImage.selectImage.
		CropLayout cropLayout = new CropLayout(this, null, Parameter.isCircle);
		RelativeLayout.LayoutParams cropLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cropLayout.setLayoutParams(cropLayoutParams);
		mClipImageLayout = cropLayout;
		root.addView(cropLayout);
		

		RelativeLayout bottomBar = new RelativeLayout(this);
		RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getDip(50));
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomBar.setLayoutParams(bottomBarParams);
		bottomBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		Button button = new Button(this);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		button.setLayoutParams(buttonParams);
		button.setText("确定");
		button.setTextColor(Color.parseColor("#18B4ED"));
		button.setBackground(null);
		button.setTextSize(18);
		button.setOnClickListener(clickListener);
		bottomBar.addView(button);

		// The bars are added after the crop layout, so they draw on top of it.
		root.addView(titleBar);
		root.addView(bottomBar);
		setContentView(root);
	}

	/**
	 * Converts dp to pixels for the current density, e.g. 50 dp at density 2.0 is 100 px.
	 */
	private int getDip(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * The clip and save run on a worker thread, with the progress dialog shown first.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = CropTools.shrinkImage(
							mClipImageLayout.clip(Parameter.isCircle),
							Parameter.w, Parameter.h);
					// The result intent below holds the path and RESULT_OK whether or not this
					// save succeeded.
					if (CropTools.savePhotoToSDCard(bitmap,
							Parameter.imgPath, Parameter.quality, false)) {
						// Goes to the CropListener registered by CropImage.selectImage, and is
						// called on this worker thread.
						Listener.sendResult("success");
					} else {
						Listener.sendResult("error");
					}
					loadingDialog.dismiss();
					Intent data = new Intent();
					data.putExtra("path", Parameter.imgPath);
					setResult(Activity.RESULT_OK, data);
					CropActivity.this.finish();
				}
			}).start();
		}
	};
}
