/*
 * Draws a ring gauge: a background ring bitmap, with a progress bitmap on top that shows only
 * inside a pie slice whose sweep follows the progress value. The center, radius and bounding
 * rectangle are computed on the first draw after each layout, when the measured size is known.
 * onLayout clears the init flag and invalidates to force this. setProgress turns a value into the
 * slice's sweep and redraws. recycle frees both bitmaps, so the view must not draw after it.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zalvavex.scale.R;

@SuppressLint("NewApi")
public class CircleView extends View {
	/**
	 * Gap at the bottom of the ring; with the 308-degree range below it makes a full 360.
	 */
	private float mBlankAngle = 52f;
	private boolean mCanTapInCircle = false;
	private RectF mCircleRect = null;
	private float mCurrentAngle = 0;
	/**
	 * Sweep used once progress reaches 180, a hair below the full 308-degree range.
	 */
	private float mHundredPercent = 307.9999f;
	private boolean mInit = false;
	private Drawable mLightCircleBackground = null;
	private Drawable mLightCircleProgress = null;
	private Paint mIMGPaint = null;
	private Paint mPaintText_P = null;
	private Path mPath = null;
	private float mProgress = 0;
	private String mBMI = "BMI:0";
	private int mProgressTextSize = 55;
	private int mProgressTypeSize = 30;
	private int mRadius = 0;
	/**
	 * Full sweep, in degrees, that a progress of 180 maps onto.
	 */
	private float mRangAngle = 308; // 弧形角度
	private int mTouchOuter = 80;
	private int mXCenterPosition = 0;
	private int mYCenterPosition = 0;
	private Typeface mTypeface;
	
	public CircleView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hardware-accelerated canvases before API 18 cannot clipPath, which onDraw relies on.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/th.ttf");
		mLightCircleBackground = getResources().getDrawable(
				R.drawable.lights_circle_bg);
		mLightCircleProgress = getResources().getDrawable(
				R.drawable.lights_circle);
		mProgressTextSize = getResources().getDimensionPixelSize(
				R.dimen.circie_progress_size);
		mProgressTypeSize = getResources().getDimensionPixelSize(
				R.dimen.circie_type_size);
		this.mIMGPaint = new Paint();
		this.mIMGPaint.setAntiAlias(true);
		this.mIMGPaint.setColor(Color.BLACK);
		this.mIMGPaint.setAntiAlias(true);
		this.mIMGPaint.setStyle(Paint.Style.FILL);
		this.mIMGPaint.setStrokeCap(Paint.Cap.ROUND);
		this.mCircleRect = new RectF();
		this.mPath = new Path();
		this.mPaintText_P = new Paint();
		this.mPaintText_P.setAntiAlias(true);
		this.mPaintText_P.setStrokeWidth(0.0f);
		this.mPaintText_P.setTypeface(mTypeface);
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		if (getResources().getDisplayMetrics().densityDpi *this.mTouchOuter >= this.mTouchOuter) {
			this.mTouchOuter = getResources().getDisplayMetrics().densityDpi* this.mTouchOuter;
		}
		if (!this.mInit) {
			this.mInit = true;
			this.mXCenterPosition = (getMeasuredWidth() / 2);
			this.mYCenterPosition = (getMeasuredHeight() / 2);
			int bgWidth = this.mLightCircleBackground.getIntrinsicWidth();
			int minWidth = Math.min(this.mXCenterPosition,this.mYCenterPosition);
			// The radius is half the smaller view side, capped at half the background's intrinsic
			// width. E.g. a 600x500 view with a 400-pixel background gives min(300, 250) = 250,
			// capped to 200.
			if (minWidth > bgWidth / 2) {
				minWidth = bgWidth / 2;
			}
			this.mRadius = minWidth;
			this.mCircleRect.left = (this.mXCenterPosition - this.mRadius);
			this.mCircleRect.top = (this.mYCenterPosition - this.mRadius);
			this.mCircleRect.right = (this.mXCenterPosition + this.mRadius);
			this.mCircleRect.bottom = (this.mYCenterPosition + this.mRadius);
		}
		// Smooths the scaled bitmaps.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Both ring drawables must be BitmapDrawables, or these casts throw on every draw.
		Bitmap circleBg = ((BitmapDrawable) this.mLightCircleBackground).getBitmap();
		Bitmap circleProgress = ((BitmapDrawable) this.mLightCircleProgress).getBitmap();
		String progress = mProgress+"";
		Rect progressRect = new Rect();
		mPaintText_P.setTypeface(mTypeface);
		this.mPaintText_P.setTextSize(mProgressTextSize);
		this.mPaintText_P.setColor(getResources().getColor(R.color.gray_more_3));
		canvas.drawBitmap(circleBg, null, this.mCircleRect, this.mIMGPaint);
		this.mPaintText_P.setTextSize(mProgressTextSize/3);
		this.mPaintText_P.setColor(getResources().getColor(R.color.weight_blue));
		FontMetrics perFontMetrics = mPaintText_P.getFontMetrics();
		float lineHeight = Math.abs(perFontMetrics.top - perFontMetrics.bottom);
		
		// Clip to the sector swept by the current progress angle
		this.mPath.reset();
		this.mPath.moveTo(this.mXCenterPosition, this.mYCenterPosition);
		// Finds the point on the circle at the start angle, 90 + 26 = 116 degrees clockwise from 3
		// o'clock, just left of the bottom. The slice runs from the center to that point and then
		// along the arc by mCurrentAngle. E.g. a sweep of 154 ends at 270 degrees, straight up.
		double disX = this.mRadius* Math.cos((Math.PI * (90.0F + this.mBlankAngle / 2.0F)) / 180.0D);
		double disY = this.mRadius * Math.sin((Math.PI * (90.0F + this.mBlankAngle / 2.0F)) / 180.0D);
		this.mPath.lineTo((float) (this.mXCenterPosition + disX),(float) (this.mYCenterPosition + disY));
		this.mPath.arcTo(this.mCircleRect, 90.0F + this.mBlankAngle / 2.0F,this.mCurrentAngle);
		this.mPath.close();
		// The save/restore pair limits the clip to the progress bitmap, so later drawing on this
		// canvas isn't clipped.
		canvas.save();
		canvas.clipPath(this.mPath);
		canvas.drawBitmap(circleProgress, null, this.mCircleRect,this.mIMGPaint);
		canvas.restore();
		super.onDraw(canvas);
	}

	/**
	 * Clears the drawable's callback and recycles its bitmap; the drawable must be a
	 * BitmapDrawable. Drawing a recycled bitmap fails, so this belongs to teardown only.
	 */
	private void recycleBitmap(Drawable drawable) {
		if (drawable != null) {
			drawable.setCallback(null);
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	public double getProgress() {
		return this.mProgress;
	}

	public boolean isCanTap() {
		return this.mCanTapInCircle;
	}

	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Geometry depends on the new size, so the flag is cleared and invalidate makes the next
		// onDraw recompute it.
		this.mInit = false;
		this.mTouchOuter = 80;
		invalidate();
	}

	public void recycle() {
		recycleBitmap(this.mLightCircleBackground);
		recycleBitmap(this.mLightCircleProgress);
	}

	public void setProgress(float progress) {
		mProgress = progress;
		// Linear map from 0..180 onto 0..308 degrees. E.g. 90 becomes 90 / 180 * 308 = 154, and
		// anything from 180 up is pinned to 307.9999.
		mCurrentAngle = progress / 180 * mRangAngle;
		if (progress >= 180) {
			mCurrentAngle = mHundredPercent;
		}
		invalidate();
	}
	
	public void setBMI(String BMI) {
		mBMI = BMI;
		invalidate();
	}

	public void setTappable(boolean tappable) {
		this.mCanTapInCircle = tappable;
	}
}
