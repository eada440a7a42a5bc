/*
 * Overlay drawn above the image in the crop screen: a black cover at alpha 185 over everything
 * except a crop window, plus a white outline around that window. The window is a centered square
 * or circle whose width is the view width minus twice the horizontal padding that CropLayout
 * supplies. Circle mode draws into a cached bitmap and punches the window with XOR; square mode
 * draws four cover strips around the window.
 */
package com.garririx.sdk.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CropBorderView extends View {

	//paint
	private Paint mPaint;
	private Paint mPaintRect;
	private Paint mPaintCircle;

	//cricle
	private Bitmap mBgBitmap;
	private Canvas mCanvas;
	private RectF mRect;

	//both
	private boolean isCircle = false;
	private int mHorizontalPadding;
	private int mVerticalPadding;
	/**
	 * 2 dp, converted to pixels in the constructor.
	 */
	private int mBorderWidth = 2;
	private int mWidth;

	public CropBorderView(Context context, boolean isCircle) {
		this(context, null, isCircle);
	}

	public CropBorderView(Context context, AttributeSet attrs, boolean isCircle) {
		this(context, attrs, 0, isCircle);
	}

	public CropBorderView(Context context, AttributeSet attrs, int defStyle, boolean isCircle) {
		super(context, attrs, defStyle);
		this.isCircle = isCircle;

		mBorderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mBorderWidth, getResources()
						.getDisplayMetrics());

		//cover
		mPaintRect = new Paint();
		// Alpha 185 of 255, a mostly opaque black.
		mPaintRect.setARGB(185, 0, 0, 0);

		if (isCircle) {
			//highlight
			mPaintCircle = new Paint();
			mPaintCircle.setStrokeWidth(((getWidth() - mHorizontalPadding * 2) / 2));
			mPaintCircle.setARGB(255, 0, 0, 0);
			// With XOR, an opaque source over the cover leaves alpha 255 - 185 = 70, so the circle
			// shows much lighter than the surrounding cover.
			mPaintCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		}

		//fill the cover
		mPaintRect.setStyle(Paint.Style.FILL);

		//border line
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mBorderWidth);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isCircle) {
			circleDraw(canvas);
		} else {
			rectDraw(canvas);
		}
	}

	private void circleDraw(Canvas canvas) {

		// content area
		if (mBgBitmap ==null){
			// Created at the first draw, when the view size is known, and kept afterwards.
			mBgBitmap = Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBgBitmap);
			mRect = new RectF(0, 0, getWidth(), getHeight());
		}

		// the cover is drawn anew on a cleared bitmap, so it does not darken frame by frame
		mBgBitmap.eraseColor(Color.TRANSPARENT);
		mCanvas.drawRect(mRect, mPaintRect);
		// Radius is half the width minus the padding, e.g. width 1080 and padding 180 give radius
		// 360 at the center.
		mCanvas.drawCircle(getWidth()/2, getHeight()/2, getWidth() / 2 - mHorizontalPadding, mPaintCircle);

		// drawBitmap allocates a new Paint on every frame, which is why onDraw suppresses
		// DrawAllocation.
		canvas.drawBitmap(mBgBitmap, null, mRect, new Paint());
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - mHorizontalPadding, mPaint);
	}

	private void rectDraw(Canvas canvas){
		//content area
		mWidth = getWidth() - mHorizontalPadding * 2;
		mVerticalPadding = (getHeight() - mWidth) / 2;
		// The four strips fit together like a pinwheel without overlap, so no area is darkened
		// twice: the left strip ends where the bottom one starts, and the top strip ends where the
		// right one starts.
		canvas.drawRect(0, 0, mHorizontalPadding, getHeight() - mVerticalPadding, mPaintRect);
		canvas.drawRect(getWidth() - mHorizontalPadding, mVerticalPadding, getWidth(), getHeight(), mPaintRect);
		canvas.drawRect(mHorizontalPadding, 0, getWidth(), mVerticalPadding, mPaintRect);
		canvas.drawRect(0, getHeight() - mVerticalPadding, getWidth() - mHorizontalPadding, getHeight(), mPaintRect);

		//border line
		canvas.drawRect(mHorizontalPadding, mVerticalPadding, mHorizontalPadding + mWidth, mVerticalPadding + mWidth, mPaint);
	}

	/**
	 * Only stores the value; it takes effect at the next draw.
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		this.mHorizontalPadding = horizontalPadding;
	}
}
