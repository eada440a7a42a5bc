/*
 * Keeps an image drawn through a matrix under a square crop frame. onLayout scales and centres the
 * image so it covers the frame. Each one-finger drag and pinch step is posted onto the same
 * matrix, and coverFrame then scales up and shifts the image so the frame stays covered. clip
 * renders the framed region through that matrix, so it returns what the screen shows. frame()
 * reads mHorizontalPadding on every call, but the first fit happens only in a layout pass where
 * the size changed.
 */
package com.garririx.sdk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image under CropBorderView: pinch to zoom, drag to move. The image always covers the framed
 * square, whose side is the width less the horizontal padding on both sides, centred vertically.
 */
public class CropZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private int mHorizontalPadding;
	private float mLastX;
	private float mLastY;

	public CropZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
	}

	/**
	 * For a 1080x1920 view with padding 40, side = 1000 and top = 460, which gives the frame (40,
	 * 460, 1040, 1460).
	 */
	private RectF frame() {
		float side = getWidth() - mHorizontalPadding * 2;
		float top = (getHeight() - side) / 2;
		return new RectF(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if (changed && d != null && d.getIntrinsicWidth() > 0) {
			RectF frame = frame();
			// The larger ratio makes the image's shorter side fill the frame. A 2000x1000 image in
			// a 1000 frame gets max(0.5, 1) = 1 and stays 2000x1000, which covers the frame.
			float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
			mMatrix.setScale(scale, scale);
			// The frame is centred in the view, so centring the scaled image in the view also
			// centres it on the frame.
			mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
					(getHeight() - d.getIntrinsicHeight() * scale) / 2);
			setImageMatrix(mMatrix);
		}
	}

	/** Moves the image back so that it covers the frame, after a zoom or drag. */
	private void coverFrame() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(image);
		RectF frame = frame();
		// When a pinch has shrunk the image below the frame, it is scaled back up around the frame
		// centre. The rect is then re-mapped because the matrix has changed.
		if (image.width() < frame.width() || image.height() < frame.height()) {
			float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
			mMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(image);
		}
		// The image is now at least as wide as the frame, so only one edge can leave a gap. With
		// the image's left edge at 60 and the frame's at 40, dx = -20. When the right edge falls
		// short, dx is positive.
		float dx = image.left > frame.left ? frame.left - image.left : Math.max(0, frame.right - image.right);
		float dy = image.top > frame.top ? frame.top - image.top : Math.max(0, frame.bottom - image.bottom);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress is current. Dragging then applies
		// only to one pointer outside a pinch.
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !mScaleDetector.isInProgress()) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			coverFrame();
		}
		// The last position is updated on every event, including ACTION_DOWN, so the first move
		// measures its delta from the touch-down point.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		coverFrame();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector go on delivering onScale for this gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/**
	 * Returns the part of the image inside the frame, as a square or, for isCircle, as a circle on a
	 * transparent square.
	 */
	public Bitmap clip(boolean isCircle) {
		RectF frame = frame();
		// The side is truncated to whole pixels.
		int side = (int) frame.width();
		Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(square);
		// Shifting by the frame's top-left before applying the matrix puts the frame's corner at
		// the bitmap origin, so the crop matches the screen.
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(mMatrix);
		if (getDrawable() != null) {
			getDrawable().draw(canvas);
		}
		if (!isCircle) {
			return square;
		}
		Bitmap circle = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With CLAMP and the circle drawn at radius side/2, pixels outside the circle stay
		// transparent, as a new ARGB_8888 bitmap starts out transparent.
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(circle).drawCircle(side / 2f, side / 2f, side / 2f, paint);
		return circle;
	}
}
