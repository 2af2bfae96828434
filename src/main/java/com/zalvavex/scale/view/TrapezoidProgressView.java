/*
 * Draws a calorie gauge as five stacked trapezoid bands whose right edges follow one 60-degree
 * slant, so each band is narrower than the one above. Each band stands for 400 kcal, the top one
 * for 1600 to 2000 and the bottom one for 0 to 400. Bands for lower values than the progress are
 * filled completely, and the band containing it is filled from its bottom up to a line
 * proportional to the value. onMeasure records the size that onDraw uses for every coordinate, and
 * setProgress stores a value and triggers a redraw. Fixed 2000 and 0 labels mark the ends, and the
 * current value is written beside its band.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvavex.scale.R;

/**
 * Silences the lint check for the Paint, Path and LinearGradient objects created on each draw.
 */
@SuppressLint("DrawAllocation")
public class TrapezoidProgressView extends View {
    /**
     * Screen density scale, used to turn dp offsets and the 20 dp text size into pixels.
     */
    private float density = 0;
    private int progress;
    /**
     * Base color of every band and the start color of the top and bottom gradients.
     */
    private int backgroundColor;
    private Resources res;
    /**
     * Measured size, zero until onMeasure runs; all drawing geometry scales from these fields.
     */
    private int width = 0;
    private int height = 0;

    public TrapezoidProgressView(Context context) {
        super(context);
        initView();
    }

    public TrapezoidProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TrapezoidProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.progress = 0;
        res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        density = dm.density;
        backgroundColor = res.getColor(R.color.line);

    }

    public int getProgress() {
        return progress;
    }

    /**
     * Any int is accepted: 2000 or more fills every band, and 0 or less fills none. invalidate
     * schedules onDraw, which picks the fill from the value's 400 kcal band.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Five bands plus four gaps of a quarter band add up to six band heights. For example, a
        // height of 600 gives item_height 100 and interval 25, and drawing starts 5 dp below the
        // top.
        int item_height = height / 6;
        int interval = item_height / 4;// 梯度间隔
        int angle = 60;
        int startY = 0;
        int endY = 0;
        int startX0 = 0;
        // The top band spans x 0 to three fifths of the width, so 600 px in a 1000 px view.
        // startX0XY is its bottom-right corner, pulled left by the slant: 600 - 57 = 543 for a 100
        // px band.
        int endX0 = startX0 + width * (3) / (5);
        startY = (int) (5 * density);
        endY = startY + item_height;
        int startX0XY = getEndX(angle, endY - startY, endX0);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.reset();
        // The path traces top-left, top-right, bottom-right and bottom-left, then closes. Every
        // band and partial fill below uses this same order.
        path.moveTo(startX0, startY);
        path.lineTo(endX0, startY);
        path.lineTo(startX0XY, endY);
        path.lineTo(startX0, endY);
        path.lineTo(startX0, startY);

        canvas.drawPath(path, paint);
        // 绘制文字
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(res.getColor(R.color.light_red));
        // Text is 20 dp, leaned with a negative skew and fake bold. The fixed 2000 label marks the
        // top of the scale.
        textPaint.setTextSize(20 * density);
        textPaint.setTextSkewX(-0.35f);
        textPaint.setFakeBoldText(true);
        canvas.drawText("2000" + res.getString(R.string.kcal), endX0
                - 5 * density, item_height * (4) / (5), textPaint);

        // Pixels per kcal when one band covers 400 kcal; an item_height of 100 gives 0.25.
        float shaderScal = item_height / 400f;
        Paint paintProgress = null;
        Shader mShader = null;
        paintProgress = new Paint();
        paintProgress.setStyle(Paint.Style.FILL);
        paintProgress.setAntiAlias(true);
        paintProgress.setColor(res.getColor(R.color.blue_light));
        int progressY;
        int progressX;
        // At 2000 or more the whole top band is filled. No shader has been set yet, so the fill is
        // solid blue_light.
        if (progress >= 2000) {
            canvas.drawPath(path, paintProgress);
        } else if (progress > 1600 && progress < 2000) {
            // For example, 1800 at 0.25 px per kcal puts the fill top 50 px above endY.
            // Below that, the fill runs to the band bottom.
            progressY = (int) (endY - (progress - 1600) * shaderScal);
            // progressX is where the slanted right edge crosses progressY. It is found by moving
            // left from the band's top-right corner by the slant of the part above the fill line.
            progressX = getEndX(angle, progressY - startY, endX0);
            // This gradient spans y 0 to four fifths of a band and mirrors beyond it. The lower
            // bands' gradients instead run from their own top to their own bottom.
            mShader = new LinearGradient(0, 0, 0, item_height * 4 / 5,
                    new int[]{backgroundColor, res.getColor(R.color.blue_light)}, null,
                    Shader.TileMode.MIRROR);
            paintProgress.setShader(mShader);
            path.reset();
            path.moveTo(startX0, progressY);
            path.lineTo(progressX, progressY);
            path.lineTo(startX0XY, endY);
            path.lineTo(startX0, endY);
            path.lineTo(startX0, progressY);
            canvas.drawPath(path, paintProgress);

            textPaint.setColor(res.getColor(R.color.blue_light));
            // The current value is written at 7/5 band heights, 20 dp left of the top band's right
            // corner.
            canvas.drawText(progress + res.getString(R.string.kcal), endX0
                    - 20 * density, item_height * (7) / (5), textPaint);
        }
        int startX0X;
        // Each pass moves down by one band plus one gap and carries the slant through the gap
        // before drawing the next band.
        for (int i = 0; i < 4; i++) {
            // 绘制底色
            startY += interval + item_height;
            endY = startY + item_height;
            // startX0X continues the right edge across the gap. With the earlier numbers, 543 - 14
            // = 529 for a 25 px gap, then 529 - 57 = 472 at this band's bottom.
            startX0X = getEndX(angle, interval, startX0XY);
            endX0 = startX0X;
            startX0XY = getEndX(angle, endY - startY, endX0);
            path.reset();
            path.moveTo(startX0, startY);
            path.lineTo(endX0, startY);
            path.lineTo(startX0XY, endY);
            path.lineTo(startX0, endY);
            path.lineTo(startX0, startY);
            // The base color is drawn first, then any progress fill on top of the same path.
            canvas.drawPath(path, paint);

            // 增加进度条
            if (0 == i) {
                // Band i 0 holds 1200 to 1600 kcal. Above 1600 it is filled completely; inside the
                // range only the part from the fill line down is filled.
                if (progress > 1600) {
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{res.getColor(R.color.blue_light),
                                    res.getColor(R.color.light_blue_light)}, null,
                            Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    canvas.drawPath(path, paintProgress);
                } else if (progress > 1200 && progress <= 1600) {
                    // For example, progress 1400 with item_height 100 and endY 235 gives 235 - 200
                    // * 0.25 = 185, halfway up the band. progressX is then 529 - 28 = 501.
                    progressY = (int) (endY - ((progress - 1200) * shaderScal));
                    progressX = getEndX(angle, progressY - startY, endX0);
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{res.getColor(R.color.blue_light),
                                    res.getColor(R.color.light_blue_light)}, null,
                            Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    path.reset();
                    path.moveTo(startX0, progressY);
                    path.lineTo(progressX, progressY);
                    path.lineTo(startX0XY, endY);
                    path.lineTo(startX0, endY);
                    path.lineTo(startX0, progressY);
                    canvas.drawPath(path, paintProgress);

                     textPaint.setColor(res.getColor(R.color.blue_light));
                    // Value labels for the inner bands sit at fixed multiples of item_height (2.2,
                    // 3.4 and 4.6), not at the fill line.
                    canvas.drawText(progress + res.getString(R.string.kcal), endX0
                            - 5 * density, (float) (item_height * (2.2)), textPaint);

                }
            }

            if (1 == i) {
                // Band i 1 covers 800 to 1200 kcal, with the same full-or-partial rule.
                if (progress > 1200) {
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{res.getColor(R.color.blue_light),
                                    res.getColor(R.color.light_blue_light)}, null,
                            Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    canvas.drawPath(path, paintProgress);

                } else if (progress > 800 && progress <= 1200) {
                    progressY = (int) (endY - ((progress - 800) * shaderScal));
                    progressX = getEndX(angle, progressY - startY, endX0);
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{res.getColor(R.color.blue_light),
                                    res.getColor(R.color.light_blue_light)}, null,
                            Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    path.reset();
                    path.moveTo(startX0, progressY);
                    path.lineTo(progressX, progressY);
                    path.lineTo(startX0XY, endY);
                    path.lineTo(startX0, endY);
                    path.lineTo(startX0, progressY);

                    canvas.drawPath(path, paintProgress);

                     textPaint.setColor(res.getColor(R.color.light_blue_light));
                    canvas.drawText(progress + res.getString(R.string.kcal), endX0
                            - 5 * density, (float) (item_height * (3.4)), textPaint);

                }
            }
            if (2 == i) {
                // Band i 2 covers 400 to 800 kcal; its gradient ends in light_palegreen rather
                // than light_blue_light.
                if (progress > 800) {
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{res.getColor(R.color.blue_light),
                                    res.getColor(R.color.light_palegreen)}, null,
                            Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    canvas.drawPath(path, paintProgress);

                } else if (progress > 400 && progress <= 800) {
                    progressY = (int) (endY - ((progress - 400) * shaderScal));
                    progressX = getEndX(angle, progressY - startY, endX0);
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{res.getColor(R.color.blue_light),
                                    res.getColor(R.color.light_palegreen)}, null,
                            Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    path.reset();
                    path.moveTo(startX0, progressY);
                    path.lineTo(progressX, progressY);
                    path.lineTo(startX0XY, endY);
                    path.lineTo(startX0, endY);
                    path.lineTo(startX0, progressY);

                    canvas.drawPath(path, paintProgress);

                     textPaint.setColor(res.getColor(R.color.light_blue_light));
                    canvas.drawText(progress + res.getString(R.string.kcal), endX0
                            - 5 * density, (float) (item_height * (4.6)), textPaint);

                }
            }
            // The last band covers 0 to 400 kcal and also draws the fixed bottom label.
            if (3 == i) {
                // 绘制文字
                textPaint.setColor(res.getColor(R.color.palegreen));
                // The 0 kcal label is drawn whatever the progress, at the view's height minus a
                // fifth of a band.
                canvas.drawText("0" + res.getString(R.string.kcal), endX0
                        - 5 * density, (float) (height - (item_height / 5)), textPaint);

                // This gradient blends from the base color into palegreen. A progress of 0 or
                // below leaves the band unfilled.
                if (progress > 400) {
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{backgroundColor, res.getColor(R.color.palegreen)},
                            null, Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    canvas.drawPath(path, paintProgress);

                } else if (progress > 0 && progress <= 400) {
                    // This band starts at zero, so the whole progress sets the fill height: 200
                    // kcal at 0.25 px per kcal rises 50 px above endY.
                    progressY = (int) (endY - ((progress) * shaderScal));
                    progressX = getEndX(angle, progressY - startY, endX0);
                    mShader = new LinearGradient(0, startY, 0, endY,
                            new int[]{backgroundColor, res.getColor(R.color.palegreen)},
                            null, Shader.TileMode.MIRROR);
                    paintProgress.setShader(mShader);
                    path.reset();
                    path.moveTo(startX0, progressY);
                    path.lineTo(progressX, progressY);
                    path.lineTo(startX0XY, endY);
                    path.lineTo(startX0, endY);
                    path.lineTo(startX0, progressY);

                    canvas.drawPath(path, paintProgress);

                    textPaint.setColor(res.getColor(R.color.palegreen));
                    // This label sits 15 dp right of the band's top-right corner, one band height
                    // above the view's bottom.
                    canvas.drawText(progress + res.getString(R.string.kcal), endX0
                            + 15 * density, height - item_height, textPaint);
                }
            }
        }
        super.onDraw(canvas);
    }

    // x-coordinate shifted left by the horizontal run of a slanted edge of the given height
    private int getEndX(float angle, int height, int startX) {
        // With angle 60 and height 100, 1 / tan 60 is about 0.577, so the shift is 57 after
        // truncation; startX 600 gives 543.
        return startX - (int) (1.0 / Math.tan(Math.toRadians(angle)) * height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for onDraw, which reads only these fields, not getWidth or getHeight.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

}
