package com.zalvavex.scale.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Full-screen ImageView that grows out of the thumbnail it was opened from (transformIn) and
 * shrinks back into it (transformOut). The thumbnail's on-screen bounds come from
 * setOriginalInfo; without them the view just fades. The listener hears STATE_TRANSFORM_IN (1)
 * or STATE_TRANSFORM_OUT (2) when an animation ends.
 */
public class SmoothImageView extends ImageView {

	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;

	private static final long DURATION = 300;

	public interface TransformListener {
		void onTransformComplete(int mode);
	}

	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mOriginalLocationX;
	private int mOriginalLocationY;
	private TransformListener mTransformListener;

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmoothImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Size and screen position of the thumbnail the picture was opened from.
	 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	public void transformIn() {
		if (getWidth() == 0 || getHeight() == 0) {
			// Not laid out yet: start once the size is known.
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					getViewTreeObserver().removeOnPreDrawListener(this);
					transformIn();
					return true;
				}
			});
			return;
		}
		applyThumbnailState();
		animate().setDuration(DURATION).scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
				.alpha(1f).setListener(completeListener(STATE_TRANSFORM_IN));
	}

	public void transformOut() {
		if (getWidth() == 0 || getHeight() == 0 || !hasOriginalInfo()) {
			animate().setDuration(DURATION).alpha(0f).setListener(completeListener(STATE_TRANSFORM_OUT));
			return;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		setPivotX(0);
		setPivotY(0);
		animate().setDuration(DURATION).scaleX((float) mOriginalWidth / getWidth())
				.scaleY((float) mOriginalHeight / getHeight())
				.translationX(mOriginalLocationX - location[0])
				.translationY(mOriginalLocationY - location[1])
				.setListener(completeListener(STATE_TRANSFORM_OUT));
	}

	private boolean hasOriginalInfo() {
		return mOriginalWidth > 0 && mOriginalHeight > 0;
	}

	/** Puts the view over the thumbnail (or makes it transparent) before growing it. */
	private void applyThumbnailState() {
		if (!hasOriginalInfo()) {
			setAlpha(0f);
			return;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		setPivotX(0);
		setPivotY(0);
		setScaleX((float) mOriginalWidth / getWidth());
		setScaleY((float) mOriginalHeight / getHeight());
		setTranslationX(mOriginalLocationX - location[0]);
		setTranslationY(mOriginalLocationY - location[1]);
	}

	private Animator.AnimatorListener completeListener(final int mode) {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animate().setListener(null);
				if (mTransformListener != null) {
					mTransformListener.onTransformComplete(mode);
				}
			}
		};
	}
}
