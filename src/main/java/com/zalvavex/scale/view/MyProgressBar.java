/*
 * Draws a rounded horizontal bar: a background, a fill in proportion to progress over max, a
 * right-aligned label and a left-aligned value followed by a tip in parentheses. init reads
 * colours, max, progress and label from styled attributes, and onMeasure caches the size that
 * onDraw uses. Text and fill share one colour, and the fill is drawn in XOR mode on an offscreen
 * layer over the text. Where the fill covers the letters they are cleared and show the background;
 * outside it they stay in the fill colour.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zalvavex.scale.R;

/**
 * 
 * 自定义进度条
 * 
 * 
 */
public class MyProgressBar extends View {

	private final String TAG = MyProgressBar.class.getSimpleName();

	// 当前进度，默认是 0
	private float progress = 0;

	private float density;//像素密度
	
	// 进度条的颜色
	private int progressColor;
	
	private int defProgressColor;
	
	private int defLabelColor;
	
	private int defProgressFontColor;

	// 标签文字
	private String label_str;

	// 进度显示的文字的颜色
	private int progressFontColor;

	// 进度值后括号内的提示文字
	private String tipText = "";

	// 进度最大值
	private int max = 100;

	/**
	 * Filled in by onMeasure; onDraw sizes everything from these, so they are 0 until the first
	 * measure.
	 */
	private int mViewWidth;
	private int mViewHeight;

	// 长条的背景色
	private int backgroundColor;
	private int defBackgroundColor;

	private AttributeSet attrs;

	// 上下文
	private Context mContext;
	
	private Resources res;

	/**
	 * With no attributes, init() applies the default colours and an empty label.
	 */
	public MyProgressBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.attrs = attrs;
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.attrs = attrs;
		init();
	}

	// 初始化数据
	private void init() {
		res=getResources();
		density=res.getDisplayMetrics().density;//像素密度
		
		defProgressColor=res.getColor(R.color.circle_bg_color);
		defBackgroundColor=res.getColor(R.color.translucent);
		defProgressFontColor=res.getColor(R.color.theme_bg_color);
		defLabelColor=res.getColor(R.color.btn_analysis_color);
		
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.MyProgressBar);
		// Index 0 feeds the fill colour, 1 the background, 2 the font colour, 3 max, 4 progress
		// and 5 the label.
		max=typedArray.getInteger(3, 100);
		progress=typedArray.getInteger(4, 0);
		backgroundColor=typedArray.getColor(1, defBackgroundColor);
		progressColor=typedArray.getColor(0, defProgressColor);
		progressFontColor=typedArray.getColor(2, defProgressFontColor);
		label_str=typedArray.getString(5);
		// A null or empty label becomes "", so onDraw can call equals and drawText on it.
		if (TextUtils.isEmpty(label_str)) {
			label_str="";
		}
		typedArray.recycle();
	}

	public String getTipText() {
		return tipText;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		//画背景矩形
		float bg_r=8*density;//圆角半径
		float pro_r=5*density;//进度文字起始X
		Paint bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(backgroundColor);
		bgPaint.setStyle(Paint.Style.FILL);
		RectF rectBg=new RectF(0, 0, mViewWidth, mViewHeight);
		canvas.drawRoundRect(rectBg, bg_r, bg_r, bgPaint);

		int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // The XOR step below blends only with the text drawn inside this layer, leaving the
        // background rectangle untouched; restoreToCount then merges the layer onto the canvas.
        int layerId = canvas.saveLayer(0, 0, canvasWidth, canvasHeight, null, Canvas.ALL_SAVE_FLAG);
		
		//画进度矩形
		Paint progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(progressColor);
		
		float progressWidth;
		// Float division: width 300, progress 45 and max 100 give 135 px; any progress above max
		// fills the full width.
		progressWidth=mViewWidth * progress / max;
		if (progress>max) {
			progressWidth=mViewWidth;
		}
		
		// 绘制进度提示文本（参考点、字体大小、颜色...）
		float textSize = mViewHeight / 5 * 2;
		float left=mViewWidth-10*density;
		float middle=mViewHeight-(mViewHeight-textSize)/2;
		progressPaint.setTextSize(textSize);  
		progressPaint.setStrokeWidth(3);  
		progressPaint.setTextAlign(Paint.Align.RIGHT);//标签文字右对齐
		canvas.drawText(label_str, left, middle, progressPaint);
				
		progressPaint.setTextAlign(Paint.Align.LEFT);//进度值文字左对齐
		progressPaint.setTextSize(4 * textSize / 5);
		middle-=density;
		// The unit suffix is chosen by comparing the label with string resources, and other labels
		// show the bare number; progress 23.5 with tip "High" under the body fat label prints
		// 23.5%(High).
		if (label_str.equals(res.getString(R.string.body_fat_ratio))) {
			canvas.drawText(String.valueOf(progress)+"%"+"("+tipText+")", pro_r, middle, progressPaint);
		}else if (label_str.equals(res.getString(R.string.whr))) {
			canvas.drawText(String.valueOf(progress)+"("+tipText+")", pro_r, middle, progressPaint);
		}else if (label_str.equals(res.getString(R.string.bmr))) {
			canvas.drawText(String.valueOf(progress)+"kcal"+"("+tipText+")", pro_r, middle, progressPaint);
		}else {
			canvas.drawText(String.valueOf(progress)+"("+tipText+")", pro_r, middle, progressPaint);
		}
		
		
		
		// XOR keeps source or destination only where the other is absent, so text pixels under the
		// fill become transparent.
		Xfermode mXfermode=new PorterDuffXfermode(PorterDuff.Mode.XOR);
		progressPaint.setXfermode(mXfermode);
		
		// A fill narrower than 5 dp, and so below the 8 dp corner radius, is drawn as a 3-pixel
		// vertical line at the left edge instead of a rounded rectangle.
		if (pro_r>progressWidth) {
			canvas.drawLine(0, pro_r, 0, mViewHeight-pro_r, progressPaint);
        }else{
        	RectF rectProgress=new RectF(0, 0, progressWidth, mViewHeight);
        	canvas.drawRoundRect(rectProgress, bg_r, bg_r, progressPaint);
        }
		progressPaint.setXfermode(null);
		canvas.restoreToCount(layerId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = this.getMeasuredWidth();
		mViewHeight = this.getMeasuredHeight();

	}

	public float getProgress() {
		return progress;
	}

	/*
	 * 设置进度
	 */
	public void setProgress(float progress) {
		// The value is stored as given: above max the bar is full, but the text still prints the
		// raw value.
		this.progress = progress;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	/*
	 * 设置最大进度值
	 */
	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

}
