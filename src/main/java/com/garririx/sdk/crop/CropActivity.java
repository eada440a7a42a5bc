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

	private CropLayout mClipImageLayout;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which createWidow calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		createWidow();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("请稍后...");
		// Without a bitmap only a toast is shown, and the frame stays empty.
		if (Parameter.bitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		} else {
			int w = Parameter.bitmap.getWidth();
			int h = Parameter.bitmap.getHeight();
			// Shrinks only when both sides exceed 400. The integer factor from the shorter side is
			// then at least 1, e.g. 1000x800 gives 2 and a 500x400 copy.
			if (w > 400 && h > 400) {
				float realseW = 0;
				if (w > h) {
					realseW = h / 400;
				} else {
					realseW = w / 400;
				}
				mClipImageLayout.setBitmap(CropTools.shrinkImage(Parameter.bitmap, (int) (w / realseW), (int) (h / realseW)));
			} else {
				mClipImageLayout.setBitmap(Parameter.bitmap);
			}
		}
	}

	@SuppressLint("NewApi")
	private void createWidow() {
		RelativeLayout rl_parent = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl_parent.setBackgroundColor(Color.parseColor("#000000"));
		rl_parent.setLayoutParams(rlp);

		RelativeLayout r1 = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getDip(50));
		r1.setLayoutParams(rlp1);
		r1.setBackgroundColor(Color.parseColor("#18B4ED"));
		TextView tv1 = new TextView(this);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tv1.setSingleLine();
		tv1.setText("截取头像");
		tv1.setTextSize(18);
		tv1.setTextColor(Color.parseColor("#FFFFFF"));
		tv1.setLayoutParams(tlp);
		r1.addView(tv1);

		CropLayout cl = new CropLayout(this, null, Parameter.isCricle);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cl.setLayoutParams(clp);
		mClipImageLayout = cl;
		// The crop view is added before both bars, so the bars are drawn on top of it.
		rl_parent.addView(cl);
		

		RelativeLayout r2 = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getDip(50));
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		r2.setLayoutParams(rlp2);
		r2.setBackgroundColor(Color.parseColor("#FFFFFF"));
		Button btn = new Button(this);
		RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		blp.addRule(RelativeLayout.CENTER_IN_PARENT);
		btn.setLayoutParams(blp);
		btn.setText("确定");
		btn.setTextColor(Color.parseColor("#18B4ED"));
		btn.setBackground(null);
		btn.setTextSize(18);
		btn.setOnClickListener(clickListener);
		r2.addView(btn);

		rl_parent.addView(r1);
		rl_parent.addView(r2);
		setContentView(rl_parent);
	}

	/**
	 * Converts dp to pixels, e.g. 50 dp at density 2 gives 100 px.
	 */
	private int getDip(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingDialog.show();
			// Clipping, scaling and saving run off the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = CropTools.shrinkImage(
							mClipImageLayout.clip(Parameter.isCricle),
							Parameter.w, Parameter.h);
					if (CropTools.savePhotoToSDCard(bitmap,
							Parameter.imgPath, Parameter.quality, false)) {
						// The listener is called from this background thread.
						Listener.CropListenerResult("success");
					} else {
						Listener.CropListenerResult("error");
					}
					loadingDialog.dismiss();
					Intent data = new Intent();
					data.putExtra("path", Parameter.imgPath);
					// RESULT_OK is set even when saving failed. Only the listener string tells
					// success from error.
					setResult(Activity.RESULT_OK, data);
					CropActivity.this.finish();
				}
			}).start();
		}
	};
}
