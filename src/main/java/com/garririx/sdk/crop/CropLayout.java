/*
 * RelativeLayout that stacks a CropZoomImageView under a CropBorderView, both filling the layout.
 * Both receive the same horizontal padding so the image's crop region and the drawn window line
 * up. clip and setBitmap forward to the image view.
 */
package com.garririx.sdk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class CropLayout extends RelativeLayout {

	private CropZoomImageView mZoomImageView;
	private CropBorderView mBorderView;

	private int mHorizontalPadding = 60;

	public CropLayout(Context context, AttributeSet attrs, boolean isCircle) {
		super(context, attrs);

		mZoomImageView = new CropZoomImageView(context);
		mBorderView = new CropBorderView(context, isCircle);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added first, so the border view draws on top.
		addView(mZoomImageView, lp);
		addView(mBorderView, lp);

		// 60 dp becomes pixels, e.g. 180 px at density 3.
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources()
						.getDisplayMetrics());

		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mBorderView.setHorizontalPadding(mHorizontalPadding);
	}

	/**
	 * Takes pixels, not dp, and passes them to both children so they stay aligned.
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		this.mHorizontalPadding = horizontalPadding;
		mZoomImageView.setHorizontalPadding(horizontalPadding);
		mBorderView.setHorizontalPadding(horizontalPadding);
	}


	public Bitmap clip(boolean isCircle) {
		return mZoomImageView.clip(isCircle);
	}

	public void setBitmap(Bitmap backgroundBitmap) {
		mZoomImageView.setImageBitmap(backgroundBitmap);
	}

}
