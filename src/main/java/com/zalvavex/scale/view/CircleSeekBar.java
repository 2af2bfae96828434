package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalvavex.scale.R;

/**
 * Circular progress ring (styleable CircleSeekBar). The ring starts at the bottom and runs
 * clockwise; with the default progress_max of 360 one unit of progress is one degree, the way
 * MenuMainFragment turns its BMI pointer alongside it. The thumb, if given, sits at the end of
 * the arc; the progress can be written in the middle (show_progress_text).
 */
public class CircleSeekBar extends View {

	private static final float START_ANGLE = 90f;

	private Drawable thumb;
	private float progressWidth;
	private int progressBackground;
	private int progressFront;
	private int progressMax;
	private boolean showProgressText;
	private float progressTextStrokeWidth;
	private int progressTextColor;
	private float progressTextSize;

	private int progress = 0;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleSeekBar(Context context) {
		this(context, null);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar, defStyle, 0);
		thumb = a.getDrawable(R.styleable.CircleSeekBar_android_thumb);
		progressWidth = a.getDimension(R.styleable.CircleSeekBar_progress_width, 5 * density);
		progressBackground = a.getColor(R.styleable.CircleSeekBar_progress_background, Color.LTGRAY);
		progressFront = a.getColor(R.styleable.CircleSeekBar_progress_front, Color.BLUE);
		progressMax = a.getInt(R.styleable.CircleSeekBar_progress_max, 360);
		showProgressText = a.getBoolean(R.styleable.CircleSeekBar_show_progress_text, false);
		progressTextStrokeWidth = a.getDimension(R.styleable.CircleSeekBar_progress_text_stroke_width, 1);
		progressTextColor = a.getColor(R.styleable.CircleSeekBar_progress_text_color, Color.BLACK);
		progressTextSize = a.getDimension(R.styleable.CircleSeekBar_progress_text_size, 16 * density);
		a.recycle();
		if (progressMax <= 0) {
			progressMax = 360;
		}
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Sets the progress, kept within 0..progress_max, and redraws.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, progressMax));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float thumbRadius = thumb == null ? 0
				: Math.max(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()) / 2f;
		float radius = Math.min(cx, cy) - Math.max(progressWidth / 2f, thumbRadius);
		if (radius <= 0) {
			return;
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		ringPaint.setStrokeWidth(progressWidth);
		ringPaint.setColor(progressBackground);
		canvas.drawArc(oval, 0, 360, false, ringPaint);

		float sweep = 360f * progress / progressMax;
		ringPaint.setColor(progressFront);
		canvas.drawArc(oval, START_ANGLE, sweep, false, ringPaint);

		if (thumb != null) {
			double angle = Math.toRadians(START_ANGLE + sweep);
			int tx = (int) (cx + radius * Math.cos(angle));
			int ty = (int) (cy + radius * Math.sin(angle));
			int hw = thumb.getIntrinsicWidth() / 2;
			int hh = thumb.getIntrinsicHeight() / 2;
			thumb.setBounds(tx - hw, ty - hh, tx + hw, ty + hh);
			thumb.draw(canvas);
		}

		if (showProgressText) {
			textPaint.setColor(progressTextColor);
			textPaint.setTextSize(progressTextSize);
			textPaint.setStrokeWidth(progressTextStrokeWidth);
			String text = (progress * 100 / progressMax) + "%";
			canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
