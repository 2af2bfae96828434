/*
 * Draws a line chart of positive values on a fixed grid of columns: 12 for a year, 30 for a month
 * or 7 for a week. Callers push state through setData or setEmpty, which store the values, the
 * y-axis labels and a reference value, then call invalidate. onDraw then picks one of six drawing
 * methods based on typeDate and isEmpty; each one recomputes the whole layout from the width and
 * height cached in onMeasure. A tap stores its x in pressX, redraws so the label bubble moves to
 * the plotted point nearest that x, and passes the x on to the registered GraphChartViewPressX
 * listener. clearData leaves later draws blank until setData or setEmpty is called again.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zalvavex.scale.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every drawing method lays out the same plot box: 35dp margins left and right, the top edge at y
 * 0 and the bottom edge 25dp above the view's bottom. Grid, reference line, points and labels are
 * all placed relative to that box, so changing a margin means changing it in all six methods.
 */
public class GraphChartView extends View {

    /**
     * Pixels per dp, read from the display metrics in initView. Every size constant in the drawing
     * code is multiplied by it, so layouts scale with screen density; for example, 35dp becomes
     * 70px at a density of 2.
     */
    private float density = 0;

    // 界面宽度
    private int width = 0;
    // 界面高度
    private int height = 0;

    /**
     * 显示类型：0：年，1：月，2：周
     */
    private int typeDate = 0;
    /**
     * 曲线类型：0：体重，1：BMI
     */
    private int typeLine = 0;

    /**
     * Cached Resources, used on every draw to look up colors, drawables and weekday strings.
     */
    private Resources res;

    /**
     * Reference value drawn as a dashed horizontal line with its number printed to the right of
     * the plot. It is mapped through the same y scale as the data points, but only in the
     * non-empty year, month and week drawings.
     */
    private float standardValue;

    /**
     * X of the last tap in view pixels. 0 means no tap: the label then sits on the last plotted
     * point. Any other value moves the label to the plotted point whose x is nearest.
     */
    private int pressX = 0;

    //y轴的显示值
    private float[] yLine;

    /**
     * Starts true, so a view drawn before setData takes the empty branch: with yLine still null,
     * only the frame is drawn.
     */
    private boolean isEmpty = true;

    /**
     * Every constructor ends in initView, so density, res and both colors are set before the first
     * measure or draw.
     */
    public GraphChartView(Context context) {
        super(context);
        initView();
    }

    public GraphChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GraphChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Reads density and the two colors once. lineColor starts as the same color as the labels;
     * setData later replaces it depending on typeLine.
     */
    private void initView() {
        res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        density = dm.density;
        normalLabColor = res.getColor(R.color.circle_bg_color);
        lineColor = res.getColor(R.color.circle_bg_color);

    }

    /**
     * Calls exactly one drawing method when typeDate is 0, 1 or 2, chosen by isEmpty. Any other
     * typeDate (such as the 3 set by clearData) matches no case, so nothing is drawn.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception thrown by a drawing method is printed and ends that method early; whatever
        // it had already drawn stays, and super.onDraw still runs.
        try {
            if (isEmpty) {
                switch (typeDate) {
                case 0:
                    drawEmptyYear(canvas);
                    break;
                case 1:
                    drawEmptyMonth(canvas);
                    break;
                case 2:
                    drawEmptyWeek(canvas);
                    break;
                }
            } else {
                switch (typeDate) {
                case 0:
                    drawYear(canvas);
                    break;
                case 1:
                    drawMonth(canvas);
                    break;
                case 2:
                    drawWeek(canvas);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }

    /**
     * Caches the measured size in width and height, which every drawing method reads to place the
     * plot box. The box is therefore recomputed after each layout pass rather than stored.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /* 绘制年 */
    private void drawYear(Canvas canvas) {
        // 绘制点画笔
        Paint paintPoint = new Paint();
        // Points are filled circles with a 3dp radius; both paints start in the label color, and
        // the data branch recolors them later depending on typeLine.
        paintPoint.setStyle(Style.FILL);
        paintPoint.setColor(normalLabColor);
        paintPoint.setAntiAlias(true);

        // 绘制线画笔
        Paint paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        paintLine.setColor(normalLabColor);
        paintLine.setAntiAlias(true);

        // 左右边距
        int marginLeft = (int) (35 * density);
        // The side margins leave room for the y labels on the left, drawn at x = 5dp, and for the
        // reference value text on the right, drawn 3dp past the right edge.
        int marginRight = (int) (35 * density);
        // 下面距离
        int marginBottom = (int) (25 * density);


        // y轴分割数
        int countY = 2;

        // 左上坐标
        int leftTopX_int = marginLeft;
        // The plot starts at the very top of the view. The 25dp below the bottom edge holds the
        // x-axis labels, whose baseline sits 20dp under it.
        int leftTopY_int = 0;

        // 左下坐标
        int leftBottomX_int = marginLeft;
        int leftBottomY_int = height - marginBottom;

        // 右上坐标
        int rightTopX_int = width - marginRight;
        int rightTopY_int = 0;

        // 右下坐标
        int rightBottomX_int = width - marginRight;
        int rightBottomY_int = height - marginBottom;

        // 绘制边框
        canvas.drawLine(leftTopX_int, leftTopY_int, rightTopX_int, rightTopY_int, paintLine);
        // The four border lines are drawn first, so the grid, dashed line and data all paint over
        // them.
        canvas.drawLine(leftTopX_int, leftTopY_int, leftBottomX_int, leftBottomY_int, paintLine);
        canvas.drawLine(rightTopX_int, rightTopY_int, rightBottomX_int, rightBottomY_int, paintLine);
        canvas.drawLine(leftBottomX_int, leftBottomY_int, rightBottomX_int, rightBottomY_int, paintLine);

        // With yLine null or empty, only the border is drawn. yLine also needs at least two
        // entries, because yLine[1] is read next; with one entry that access throws and onDraw's
        // catch ends the frame.
        if (null != yLine && yLine.length > 0) {
            //y轴分割数加数据数组长度
            int yCount = countY + yLine.length;

            // yLine is read as evenly spaced labels running from top to bottom, and the range is
            // widened by one step at each end. For {80, 70, 60, 50} the step is 10, so maxValue is
            // 90 and minValue is 40.
            float maxValue = yLine[0] + (yLine[0] - yLine[1]);
            // mydensity, computed just below, is pixels per value unit: a plot height of 475px
            // over a range of 50 gives 9.5. A value v then sits at y = (maxValue - v) * mydensity,
            // so 80 lands at 95 and 65 at 237.5.
            float minValue = yLine[yLine.length - 1] - (yLine[0] - yLine[1]);
            // 计算密度
            float mydensity = (leftBottomY_int - leftTopY_int) / (maxValue - minValue);

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(normalLabColor);
            // The y labels are 11dp bold text; bold is switched off again before the x labels are
            // drawn.
            textPaint.setTextSize(11 * density);
            textPaint.setFakeBoldText(true);

            // y轴间隔
            int y_interval = (leftBottomY_int - leftTopY_int) / (yLine.length + 1);

            // 文字纵向偏移
            int textLeftYMargin_int = (int) (5 * density);

            // This 5dp offset is used twice: as the x of every y label, and as the leftward shift
            // that roughly centers each x label under its grid line.
            int textLeftMargin = (int) (5 * density);

            // Baseline of the x-axis labels, 20dp below the plot's bottom edge and inside the 25dp
            // bottom margin.
            int textBottomYMargin_int = (int) (leftBottomY_int + 20 * density);

            int y_int = 0;

            // Dividing the height into yLine.length + 1 bands puts grid line k at k * y_interval.
            // This matches the one-step padding in maxValue and minValue: with 475px and four
            // labels the interval is 95, giving lines at 95, 190, 285 and 380 labeled 80, 70, 60
            // and 50. String.valueOf on a float prints 80 as "80.0".
            for (int yi = 1; yi <= yLine.length; yi++) {
                y_int = leftTopY_int + y_interval * yi;

                canvas.drawLine(leftTopX_int, y_int, rightTopX_int, y_int, paintLine);

                // The baseline is placed 5dp below the grid line so the text sits roughly centered
                // on it.
                canvas.drawText(String.valueOf(yLine[yi - 1]), textLeftMargin, y_int + textLeftYMargin_int, textPaint);
            }

            // The reference value uses the same mapping as the points; with maxValue 90, mydensity
            // 9.5 and a reference of 60 it lands at y 285. The result is truncated to int.
            y_int = (int) ((maxValue - standardValue) * mydensity);

            // 绘制虚线
            Paint paintstandard = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, paintstandard);
            // The setLayerType call just above switches the view to a software layer, as its own
            // comment says; it runs again on every draw of this branch, before the dashed line is
            // painted.
            paintstandard.setStyle(Paint.Style.STROKE);
            paintstandard.setColor(lineColor);
            paintstandard.setStrokeWidth(density);

            // Dashes and gaps are each 2dp long, with a phase of 1 pixel; the line is 1dp thick in
            // lineColor.
            float denDashPathEffect = 2 * density;
            PathEffect effects = new DashPathEffect(
                    new float[]{denDashPathEffect, denDashPathEffect, denDashPathEffect, denDashPathEffect}, 1);
            paintstandard.setPathEffect(effects);

            // The dashed line spans the full plot width at the reference height and is not
            // clamped, so a reference value outside the padded range is drawn off the plot.
            canvas.drawLine(leftTopX_int, y_int, rightBottomX_int, y_int, paintstandard);

            textPaint.setColor(lineColor);
            // The reference number is drawn just right of the plot, inside the right margin, in
            // lineColor, with its baseline 5dp below the dashed line.
            canvas.drawText(String.valueOf(standardValue), rightBottomX_int + 3 * density,
                    y_int + 5 * density, textPaint);

            // The text color goes back to the label color after the reference number was drawn in
            // lineColor.
            textPaint.setColor(normalLabColor);
            // x轴间隔
            int x_interval = (rightTopX_int - leftTopX_int) / 13;

            textPaint.setFakeBoldText(false);
            int x_int = 0;
            // The plot width is split into 13 parts so the 12 month columns leave half-like gaps
            // at both ends. With 580px the interval is 580 / 13 = 44 (integer division), so column
            // 1 is at left + 44 and column 12 at left + 528.
            for (int xi = 1; xi <= 12; xi++) {
                x_int = leftTopX_int + x_interval * xi;

                canvas.drawLine(x_int, leftTopY_int, x_int, leftBottomY_int, paintLine);

                // Month numbers 1 to 12 are printed under each column, shifted left by 5dp.
                canvas.drawText(String.valueOf(xi), x_int - textLeftMargin, textBottomYMargin_int, textPaint);

            }

            // Without lineData only the grid, the y labels and the reference line appear.
            if (lineData != null) {
                // typeLine 0 draws the curve and points in the same color as the labels; any other
                // value draws them in red.
                if (typeLine == 0) {
                    paintLine.setColor(res.getColor(R.color.circle_bg_color));
                    paintPoint.setColor(res.getColor(R.color.circle_bg_color));
                } else {
                    paintLine.setColor(res.getColor(R.color.red));
                    paintPoint.setColor(res.getColor(R.color.red));
                }

                // 线粗细
                paintLine.setStrokeWidth(1 * density);

                // 获取数据长度
                int size = lineData.size();

                // 过滤0数据
                List<HashMap> newList = new ArrayList<HashMap>();
                // Only values above 0 are kept, each together with its original list index. Zero
                // or negative entries become gaps: the curve joins the neighbouring positive
                // points and each kept point keeps its own column.
                for (int i = 0; i < size; i++) {
                    if (lineData.get(i) > 0) {
                        HashMap map = new HashMap();
                        map.put("data", lineData.get(i));
                        map.put("index", i);
                        newList.add(map);
                    }
                }

                //取有数据的时间点的位置
                int newSize = newList.size();


                // 标签的x坐标
                int labelX = 0;
                // 标签的y坐标
                float labelY = 0;
                // 标签上显示的值，初始化为0
                // 有点击时，显示距离点击点最近的值
                float labelData = 0;

                // With two or more kept points, each point is drawn and joined to the next one by
                // a curve segment; the last point gets a circle but no segment.
                if (newSize >= 2) {
                    for (int i = 0; i < newSize; i++) {
                        try {
                            HashMap map1 = newList.get(i);
                            // The value and index go through their string forms and are parsed
                            // back; Float and Integer text round-trips exactly, so the numbers do
                            // not change.
                            String value1 = map1.get("data").toString();
                            String index1 = map1.get("index").toString();

                            float dataY = Float.parseFloat(value1);
                            int dataIndex = Integer.parseInt(index1);

                            // Same mapping as the grid: with maxValue 90 and mydensity 9.5, a
                            // value of 72 lands at y 171.
                            float y_point = (maxValue - dataY) * mydensity;
                            // Index i goes to column i + 1, so the first entry sits on the column
                            // labeled 1: index 0 is at left + 44 in the 580px example.
                            x_int = (int) (leftTopX_int + (dataIndex + 1) * x_interval);

                            // Only the bottom is clamped: a value below minValue is drawn on the
                            // bottom edge, while a value above maxValue gets a negative y and is
                            // drawn above the view.
                            if (y_point > leftBottomY_int) {
                                y_point = leftBottomY_int;
                            }
                            canvas.drawCircle(x_int, y_point, 3 * density, paintPoint);
                            // 点击区域的X坐标
                            if (pressX != 0) {
                                // 如果按下点的X轴附近 显示文字
                                if (Math.abs(labelX - pressX) > Math.abs(x_int - pressX)) {
                                    // Nearest-point search with labelX starting at 0. For points
                                    // at x 85, 135 and 185 and pressX 150: 150 > 65 picks 85, 65 >
                                    // 15 picks 135, and 15 > 35 fails, so 135 wins. Ties keep the
                                    // earlier point. If the tap is left of every point, for
                                    // example pressX 20 with the first point at 85, then 20 > 65
                                    // fails, labelData stays 0 and no label is drawn.
                                    labelX = x_int;
                                    labelY = y_point;
                                    labelData = dataY;
                                }
                            } else {
                                // With no tap, every point overwrites the label, so it ends on the
                                // last kept point.
                                labelX = x_int;
                                labelY = y_point;
                                labelData = dataY;
                            }

                            // Stops after the last point, because there is no next point to curve
                            // toward.
                            if (i + 1 >= newSize) {
                                break;
                            }

                            // The segment ends at the next kept point, which may be several
                            // columns away when zero entries were filtered out.
                            HashMap map2 = newList.get(i + 1);
                            // 获取数据
                            String value2 = map2.get("data").toString();
                            // 获取数据
                            String index2 = map2.get("index").toString();

                            float dataY2 = Float.parseFloat(value2);
                            int dataIndex2 = Integer.parseInt(index2);

                            float y_float = (maxValue - dataY2) * mydensity;
                            // x_next is computed as a float here, while x_int was truncated to
                            // int; both use the same column formula.
                            float x_next = (float) (dataIndex2 + 1) * x_interval + leftTopX_int;
                            // 画曲线
                            if (y_float > leftBottomY_int) {
                                y_float = leftBottomY_int;
                            }
                            // Both control points sit at the horizontal midpoint, one at each
                            // end's height. The curve therefore leaves and arrives flat, and its y
                            // stays between the two endpoint values, so a segment never overshoots
                            // its points.
                            float xH = (x_int + x_next) / 2;
                            Path path = new Path();
                            path.moveTo(x_int, y_point);
                            path.cubicTo(xH, y_point, xH, y_float, x_next, y_float);
                            canvas.drawPath(path, paintLine);
                        } catch (Exception e) {
                            // A failure in one iteration is printed and skips only that point and
                            // its segment; the loop goes on with the next point.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // This branch handles zero or one kept point. With one point, a single circle
                    // is drawn and labeled whatever pressX is. With none, get(0) throws, the catch
                    // prints it, and newSize 0 then skips the label.
                    try {
                        HashMap map1 = newList.get(0);
                        String value1 = map1.get("data").toString();
                        String index1 = map1.get("index").toString();

                        float dataY = Float.parseFloat(value1);
                        int dataIndex = Integer.parseInt(index1);

                        float y_point = (maxValue - dataY) * mydensity;
                        x_int = (int) (leftTopX_int + (dataIndex + 1) * x_interval);

                        if (y_point > leftBottomY_int) {
                            y_point = leftBottomY_int;
                        }
                        labelX = x_int;
                        labelY = y_point;
                        labelData = dataY;
                        canvas.drawCircle(x_int, y_point, 3 * density, paintPoint);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The label is drawn only when a point was chosen. labelData stays 0 both when
                // there are no points and when a tap is left of every point.
                if (newSize > 0 &&
                        0 != labelData) {
                    try {
                        Drawable mDrawable;
                        if (typeLine == 0) {
                            mDrawable = res.getDrawable(R.drawable.weight_lab_bg);
                        } else {
                            mDrawable = res.getDrawable(R.drawable.bmi_label_bg);
                        }
                        // The label background must be a bitmap drawable: any other drawable type
                        // throws ClassCastException, which the catch prints, and no label is
                        // drawn.
                        Bitmap mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
                        Paint mPaint = new Paint();
                        // The bubble bitmap is drawn with its top-left corner 35dp left of and
                        // 25dp above the chosen point.
                        canvas.drawBitmap(mBitmap, labelX - 35 * density, labelY - 25 * density, mPaint);
                        textPaint.setColor(res.getColor(R.color.white));
                        String labStr;
                        if (typeLine == 0) {
                            // Weight labels get a "KG" suffix after the float's text, so 65.5
                            // shows as "65.5KG"; BMI labels show the plain number.
                            labStr = labelData + "KG";
                        } else {
                            labStr = String.valueOf(labelData);
                        }
                        // White text starts 15dp left of the point, with its baseline 12dp above
                        // it, inside the bubble.
                        canvas.drawText(labStr, labelX - 15 * density,
                                labelY - 12 * density, textPaint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /* 绘制空数据年 */
    private void drawEmptyYear(Canvas canvas) {
        // 绘制点画笔
        Paint paintPoint = new Paint();
        // Draws the same year frame, y grid and 12 month columns as drawYear, but without the
        // reference line or any data. yLine still needs at least two entries, because the range is
        // computed the same way.
        paintPoint.setStyle(Style.FILL);
        paintPoint.setColor(normalLabColor);
        paintPoint.setAntiAlias(true);

        // 绘制线画笔
        Paint paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        paintLine.setColor(normalLabColor);
        paintLine.setAntiAlias(true);

        // 左右边距
        int marginLeft = (int) (35 * density);
        int marginRight = (int) (35 * density);
        // 下面距离
        int marginBottom = (int) (25 * density);


        // y轴分割数
        int countY = 2;

        // 左上坐标
        int leftTopX_int = marginLeft;
        int leftTopY_int = 0;

        // 左下坐标
        int leftBottomX_int = marginLeft;
        int leftBottomY_int = height - marginBottom;

        // 右上坐标
        int rightTopX_int = width - marginRight;
        int rightTopY_int = 0;

        // 右下坐标
        int rightBottomX_int = width - marginRight;
        int rightBottomY_int = height - marginBottom;

        // 绘制边框
        canvas.drawLine(leftTopX_int, leftTopY_int, rightTopX_int, rightTopY_int, paintLine);
        canvas.drawLine(leftTopX_int, leftTopY_int, leftBottomX_int, leftBottomY_int, paintLine);
        canvas.drawLine(rightTopX_int, rightTopY_int, rightBottomX_int, rightBottomY_int, paintLine);
        canvas.drawLine(leftBottomX_int, leftBottomY_int, rightBottomX_int, rightBottomY_int, paintLine);

        if (null != yLine && yLine.length > 0) {
            //y轴分割数加数据数组长度
            int yCount = countY + yLine.length;

            // maxValue, minValue and mydensity are computed here just as in drawYear, though no
            // point or reference line uses them in this method.
            float maxValue = yLine[0] + (yLine[0] - yLine[1]);
            float minValue = yLine[yLine.length - 1] - (yLine[0] - yLine[1]);
            // 计算密度
            float mydensity = (leftBottomY_int - leftTopY_int) / (maxValue - minValue);

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(normalLabColor);
            textPaint.setTextSize(11 * density);
            textPaint.setFakeBoldText(true);

            // y轴间隔
            int y_interval = (leftBottomY_int - leftTopY_int) / (yLine.length + 1);

            // 文字纵向偏移
            int textLeftYMargin_int = (int) (5 * density);

            int textLeftMargin = (int) (5 * density);

            int textBottomYMargin_int = (int) (leftBottomY_int + 20 * density);

            int y_int = 0;

            // The y grid and labels use the same banding as drawYear: yLine.length lines spaced at
            // height / (length + 1).
            for (int yi = 1; yi <= yLine.length; yi++) {
                y_int = leftTopY_int + y_interval * yi;

                canvas.drawLine(leftTopX_int, y_int, rightTopX_int, y_int, paintLine);

                canvas.drawText(String.valueOf(yLine[yi - 1]), textLeftMargin, y_int + textLeftYMargin_int, textPaint);
            }

            textPaint.setColor(normalLabColor);
            // x轴间隔
            int x_interval = (rightTopX_int - leftTopX_int) / 13;

            textPaint.setFakeBoldText(false);
            int x_int = 0;
            // The same 12 columns as drawYear, at (plot width / 13) spacing, each with a
            // full-height line and its month number.
            for (int xi = 1; xi <= 12; xi++) {
                x_int = leftTopX_int + x_interval * xi;

                canvas.drawLine(x_int, leftTopY_int, x_int, leftBottomY_int, paintLine);

                canvas.drawText(String.valueOf(xi), x_int - textLeftMargin, textBottomYMargin_int, textPaint);

            }

        }
    }

    /* 绘制月 */
    private void drawMonth(Canvas canvas) {
        // 绘制点画笔
        Paint paintPoint = new Paint();
        paintPoint.setStyle(Style.FILL);
        paintPoint.setColor(normalLabColor);
        paintPoint.setAntiAlias(true);

        // 绘制线画笔
        Paint paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        paintLine.setColor(normalLabColor);
        paintLine.setAntiAlias(true);

        // 左右边距
        int marginLeft = (int) (35 * density);
        int marginRight = (int) (35 * density);
        // 下面距离
        int marginBottom = (int) (25 * density);


        // y轴分割数
        int countY = 2;

        // 左上坐标
        int leftTopX_int = marginLeft;
        int leftTopY_int = 0;

        // 左下坐标
        int leftBottomX_int = marginLeft;
        int leftBottomY_int = height - marginBottom;

        // 右上坐标
        int rightTopX_int = width - marginRight;
        int rightTopY_int = 0;

        // 右下坐标
        int rightBottomX_int = width - marginRight;
        int rightBottomY_int = height - marginBottom;

        // 绘制边框
        canvas.drawLine(leftTopX_int, leftTopY_int, rightTopX_int, rightTopY_int, paintLine);
        canvas.drawLine(leftTopX_int, leftTopY_int, leftBottomX_int, leftBottomY_int, paintLine);
        canvas.drawLine(rightTopX_int, rightTopY_int, rightBottomX_int, rightBottomY_int, paintLine);
        canvas.drawLine(leftBottomX_int, leftBottomY_int, rightBottomX_int, rightBottomY_int, paintLine);

        if (null != yLine && yLine.length > 0) {
            //y轴分割数加数据数组长度
            int yCount = countY + yLine.length;

            // Uses the same padded range as drawYear: one yLine step is added above the first
            // label and below the last one.
            float maxValue = yLine[0] + (yLine[0] - yLine[1]);
            float minValue = yLine[yLine.length - 1] - (yLine[0] - yLine[1]);

            // 计算密度
            float mydensity = (leftBottomY_int - leftTopY_int) / (maxValue - minValue);

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(normalLabColor);
            textPaint.setTextSize(11 * density);
            textPaint.setFakeBoldText(true);

            // y轴间隔
            int y_interval = (leftBottomY_int - leftTopY_int) / (yLine.length + 1);

            // 文字纵向偏移
            int textLeftYMargin_int = (int) (5 * density);

            int textLeftMargin = (int) (5 * density);

            int textBottomYMargin_int = (int) (leftBottomY_int + 20 * density);

            int y_int = 0;

            for (int yi = 1; yi <= yLine.length; yi++) {
                y_int = leftTopY_int + y_interval * yi;

                canvas.drawLine(leftTopX_int, y_int, rightTopX_int, y_int, paintLine);

                canvas.drawText(String.valueOf(yLine[yi - 1]), textLeftMargin, y_int + textLeftYMargin_int, textPaint);
            }

            // The reference line is placed by the same mapping as the data points.
            y_int = (int) ((maxValue - standardValue) * mydensity);

            // 绘制虚线
            Paint paintstandard = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, paintstandard);
            paintstandard.setStyle(Paint.Style.STROKE);
            paintstandard.setColor(lineColor);
            paintstandard.setStrokeWidth(density);

            float denDashPathEffect = 2 * density;
            PathEffect effects = new DashPathEffect(
                    new float[]{denDashPathEffect, denDashPathEffect, denDashPathEffect, denDashPathEffect}, 1);
            paintstandard.setPathEffect(effects);

            canvas.drawLine(leftTopX_int, y_int, rightBottomX_int, y_int, paintstandard);

            textPaint.setColor(lineColor);
            canvas.drawText(String.valueOf(standardValue), rightBottomX_int + 3 * density,
                    y_int + 5 * density, textPaint);

            textPaint.setColor(normalLabColor);
            // x轴间隔
            int x_interval = (rightTopX_int - leftTopX_int) / 31;

            // Thirty day columns at a spacing of plot width / 31. With 580px the interval is 18,
            // so day 1 is at left + 18 and day 30 at left + 540.
            textPaint.setFakeBoldText(false);
            int x_int = 0;
            for (int xi = 1; xi <= 30; xi++) {
                x_int = leftTopX_int + x_interval * xi;

                // Labels appear only for day 1 and every fifth day (1, 5, 10, 15, 20, 25, 30) to
                // avoid crowding.
                if (xi % 5 == 0 || 1 == xi) {
                    // Of the labeled days, only 5 to 25 get a vertical grid line; days 1 and 30
                    // get just their number, as they lie next to the border.
                    if (xi != 1 && xi != 30) {
                        canvas.drawLine(x_int, leftTopY_int, x_int, leftBottomY_int, paintLine);
                    }
                    canvas.drawText(String.valueOf(xi), x_int - textLeftMargin, textBottomYMargin_int, textPaint);
                }
            }

            if (lineData != null) {
                if (typeLine == 0) {
                    paintLine.setColor(res.getColor(R.color.circle_bg_color));
                    paintPoint.setColor(res.getColor(R.color.circle_bg_color));
                } else {
                    paintLine.setColor(res.getColor(R.color.red));
                    paintPoint.setColor(res.getColor(R.color.red));
                }

                // 线粗细
                paintLine.setStrokeWidth(1 * density);

                int size = lineData.size();

                // As in drawYear, values above 0 are kept together with their list index, so a
                // zero day leaves a gap the curve bridges over.
                List<HashMap> newList = new ArrayList<HashMap>();
                for (int i = 0; i < size; i++) {
                    if (lineData.get(i) > 0) {
                        HashMap map = new HashMap();
                        map.put("data", lineData.get(i));
                        map.put("index", i);
                        newList.add(map);
                    }
                }

                int newSize = newList.size();

                // 标签的x坐标
                int labelX = 0;
                // 标签的y坐标
                float labelY = 0;
                // 标签上显示的值，初始化为0
                // 有点击时，显示距离点击点最近的值
                float labelData = 0;

                if (newSize >= 2) {
                    for (int i = 0; i < newSize; i++) {
                        try {
                            HashMap map1 = newList.get(i);
                            String value1 = map1.get("data").toString();
                            String index1 = map1.get("index").toString();

                            float dataY = Float.parseFloat(value1);
                            int dataIndex = Integer.parseInt(index1);

                            float y_point = (maxValue - dataY) * mydensity;
                            // Index i goes to the day-(i + 1) column; index 0 lands at left + 18
                            // in the 580px example.
                            x_int = (int) (leftTopX_int + (dataIndex + 1) * x_interval);

                            if (y_point > leftBottomY_int) {
                                y_point = leftBottomY_int;
                            }
                            canvas.drawCircle(x_int, y_point, 3 * density, paintPoint);
                            // 点击区域的X坐标
                            if (pressX != 0) {
                                // 如果按下点的X轴附近 显示文字
                                if (Math.abs(labelX - pressX) > Math.abs(x_int - pressX)) {
                                    // The same nearest-tap rule as drawYear: the point replaces
                                    // the label only when it is strictly closer to pressX than the
                                    // current labelX, which starts at 0.
                                    labelX = x_int;
                                    labelY = y_point;
                                    labelData = dataY;
                                }
                            } else {
                                labelX = x_int;
                                labelY = y_point;
                                labelData = dataY;
                            }

                            if (i + 1 >= newSize) {
                                break;
                            }

                            HashMap map2 = newList.get(i + 1);
                            // 获取数据
                            String value2 = map2.get("data").toString();
                            // 获取数据
                            String index2 = map2.get("index").toString();

                            float dataY2 = Float.parseFloat(value2);
                            int dataIndex2 = Integer.parseInt(index2);

                            float y_float = (maxValue - dataY2) * mydensity;
                            // The next point's column uses the same index + 1 mapping as the
                            // current one.
                            float x_next = (float) (dataIndex2 + 1) * x_interval + leftTopX_int;

                            // 画曲线
                            if (y_float > leftBottomY_int) {
                                y_float = leftBottomY_int;
                            }
                            // Both control points at the midpoint x give the flat-ended S-shaped
                            // segment, which stays between the two values.
                            float xH = (x_int + x_next) / 2;
                            Path path = new Path();
                            path.moveTo(x_int, y_point);
                            path.cubicTo(xH, y_point, xH, y_float, x_next, y_float);
                            canvas.drawPath(path, paintLine);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Zero or one kept day. With none, get(0) throws and is caught; no circle
                        // or label is drawn.
                        HashMap map1 = newList.get(0);
                        String value1 = map1.get("data").toString();
                        String index1 = map1.get("index").toString();

                        float dataY = Float.parseFloat(value1);
                        int dataIndex = Integer.parseInt(index1);

                        float y_point = (maxValue - dataY) * mydensity;
                        x_int = (int) (leftTopX_int + (dataIndex + 1) * x_interval);

                        if (y_point > leftBottomY_int) {
                            y_point = leftBottomY_int;
                        }
                        labelX = x_int;
                        labelY = y_point;
                        labelData = dataY;
                        canvas.drawCircle(x_int, y_point, 3 * density, paintPoint);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The label is skipped when no point was chosen, as in drawYear.
                if (newSize > 0 &&
                        0 != labelData) {
                    try {
                        Drawable mDrawable;
                        if (typeLine == 0) {
                            mDrawable = res.getDrawable(R.drawable.weight_lab_bg);
                        } else {
                            mDrawable = res.getDrawable(R.drawable.bmi_label_bg);
                        }
                        // The bubble must be a BitmapDrawable; any other type throws inside this
                        // try, and the label is skipped.
                        Bitmap mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
                        Paint mPaint = new Paint();
                        canvas.drawBitmap(mBitmap, labelX - 35 * density, labelY - 25 * density, mPaint);
                        textPaint.setColor(res.getColor(R.color.white));
                        String labStr;
                        if (typeLine == 0) {
                            labStr = labelData + "KG";
                        } else {
                            labStr = String.valueOf(labelData);
                        }
                        canvas.drawText(labStr, labelX - 15 * density,
                                labelY - 12 * density, textPaint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /* 绘制空数据月 */
    private void drawEmptyMonth(Canvas canvas) {
        // 绘制点画笔
        Paint paintPoint = new Paint();
        // Empty month: the frame, y grid and the sparse day labels, with nothing drawn from the
        // data or the reference value.
        paintPoint.setStyle(Style.FILL);
        paintPoint.setColor(normalLabColor);
        paintPoint.setAntiAlias(true);

        // 绘制线画笔
        Paint paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        paintLine.setColor(normalLabColor);
        paintLine.setAntiAlias(true);

        // 左右边距
        int marginLeft = (int) (35 * density);
        int marginRight = (int) (35 * density);
        // 下面距离
        int marginBottom = (int) (25 * density);


        // y轴分割数
        int countY = 2;

        // 左上坐标
        int leftTopX_int = marginLeft;
        int leftTopY_int = 0;

        // 左下坐标
        int leftBottomX_int = marginLeft;
        int leftBottomY_int = height - marginBottom;

        // 右上坐标
        int rightTopX_int = width - marginRight;
        int rightTopY_int = 0;

        // 右下坐标
        int rightBottomX_int = width - marginRight;
        int rightBottomY_int = height - marginBottom;

        // 绘制边框
        canvas.drawLine(leftTopX_int, leftTopY_int, rightTopX_int, rightTopY_int, paintLine);
        canvas.drawLine(leftTopX_int, leftTopY_int, leftBottomX_int, leftBottomY_int, paintLine);
        canvas.drawLine(rightTopX_int, rightTopY_int, rightBottomX_int, rightBottomY_int, paintLine);
        canvas.drawLine(leftBottomX_int, leftBottomY_int, rightBottomX_int, rightBottomY_int, paintLine);

        if (null != yLine && yLine.length > 0) {
            //y轴分割数加数据数组长度
            int yCount = countY + yLine.length;

            float maxValue = yLine[0] + (yLine[0] - yLine[1]);
            float minValue = yLine[yLine.length - 1] - (yLine[0] - yLine[1]);
            // 计算密度
            float mydensity = (leftBottomY_int - leftTopY_int) / (maxValue - minValue);

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(normalLabColor);
            textPaint.setTextSize(11 * density);
            textPaint.setFakeBoldText(true);

            // y轴间隔
            int y_interval = (leftBottomY_int - leftTopY_int) / (yLine.length + 1);

            // 文字纵向偏移
            int textLeftYMargin_int = (int) (5 * density);

            int textLeftMargin = (int) (5 * density);

            int textBottomYMargin_int = (int) (leftBottomY_int + 20 * density);

            int y_int = 0;

            for (int yi = 1; yi <= yLine.length; yi++) {
                y_int = leftTopY_int + y_interval * yi;

                canvas.drawLine(leftTopX_int, y_int, rightTopX_int, y_int, paintLine);

                canvas.drawText(String.valueOf(yLine[yi - 1]), textLeftMargin, y_int + textLeftYMargin_int, textPaint);
            }

            textPaint.setColor(normalLabColor);
            // x轴间隔
            int x_interval = (rightTopX_int - leftTopX_int) / 31;

            textPaint.setFakeBoldText(false);
            int x_int = 0;
            // The same rule as drawMonth: labels for days 1, 5, 10 up to 30, and vertical lines
            // only for days 5 to 25.
            for (int xi = 1; xi <= 30; xi++) {
                x_int = leftTopX_int + x_interval * xi;

                if (xi % 5 == 0 || 1 == xi) {
                    if (xi != 1 && xi != 30) {
                        canvas.drawLine(x_int, leftTopY_int, x_int, leftBottomY_int, paintLine);
                    }
                    canvas.drawText(String.valueOf(xi), x_int - textLeftMargin, textBottomYMargin_int, textPaint);
                }
            }

        }
    }

    /* 绘制周 */
    private void drawWeek(Canvas canvas) {
        // 绘制点画笔
        Paint paintPoint = new Paint();
        // Weekly chart: the frame, y grid and reference line as in drawYear, then seven weekday
        // columns with data entries mapped by index.
        paintPoint.setStyle(Style.FILL);
        paintPoint.setColor(normalLabColor);
        paintPoint.setAntiAlias(true);

        // 绘制线画笔
        Paint paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        paintLine.setColor(normalLabColor);
        paintLine.setAntiAlias(true);

        // 左右边距
        int marginLeft = (int) (35 * density);
        int marginRight = (int) (35 * density);
        // 下面距离
        int marginBottom = (int) (25 * density);


        // y轴分割数
        int countY = 2;

        // 左上坐标
        int leftTopX_int = marginLeft;
        int leftTopY_int = 0;

        // 左下坐标
        int leftBottomX_int = marginLeft;
        int leftBottomY_int = height - marginBottom;

        // 右上坐标
        int rightTopX_int = width - marginRight;
        int rightTopY_int = 0;

        // 右下坐标
        int rightBottomX_int = width - marginRight;
        int rightBottomY_int = height - marginBottom;

        // 绘制边框
        canvas.drawLine(leftTopX_int, leftTopY_int, rightTopX_int, rightTopY_int, paintLine);
        canvas.drawLine(leftTopX_int, leftTopY_int, leftBottomX_int, leftBottomY_int, paintLine);
        canvas.drawLine(rightTopX_int, rightTopY_int, rightBottomX_int, rightBottomY_int, paintLine);
        canvas.drawLine(leftBottomX_int, leftBottomY_int, rightBottomX_int, rightBottomY_int, paintLine);

        if (null != yLine && yLine.length > 0) {
            //y轴分割数加数据数组长度
            int yCount = countY + yLine.length;

            float maxValue = yLine[0] + (yLine[0] - yLine[1]);
            float minValue = yLine[yLine.length - 1] - (yLine[0] - yLine[1]);
            // 计算密度
            float mydensity = (leftBottomY_int - leftTopY_int) / (maxValue - minValue);

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(normalLabColor);
            textPaint.setTextSize(11 * density);
            textPaint.setFakeBoldText(true);

            // y轴间隔
            int y_interval = (leftBottomY_int - leftTopY_int) / (yLine.length + 1);

            // 文字纵向偏移
            int textLeftYMargin_int = (int) (5 * density);

            int textLeftMargin = (int) (5 * density);

            int textBottomYMargin_int = (int) (leftBottomY_int + 20 * density);

            int y_int = 0;

            for (int yi = 1; yi <= yLine.length; yi++) {
                y_int = leftTopY_int + y_interval * yi;

                canvas.drawLine(leftTopX_int, y_int, rightTopX_int, y_int, paintLine);

                canvas.drawText(String.valueOf(yLine[yi - 1]), textLeftMargin, y_int + textLeftYMargin_int, textPaint);
            }

            // Reference line height uses the same value-to-pixel mapping as the points.
            y_int = (int) ((maxValue - standardValue) * mydensity);

            // 绘制虚线
            Paint paintstandard = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, paintstandard);
            paintstandard.setStyle(Paint.Style.STROKE);
            paintstandard.setColor(lineColor);
            paintstandard.setStrokeWidth(density);

            float denDashPathEffect = 2 * density;
            PathEffect effects = new DashPathEffect(
                    new float[]{denDashPathEffect, denDashPathEffect, denDashPathEffect, denDashPathEffect}, 1);
            paintstandard.setPathEffect(effects);

            canvas.drawLine(leftTopX_int, y_int, rightBottomX_int, y_int, paintstandard);

            textPaint.setColor(lineColor);
            canvas.drawText(String.valueOf(standardValue), rightBottomX_int + 3 * density,
                    y_int + 5 * density, textPaint);

            textPaint.setColor(normalLabColor);
            // x轴间隔
            int x_interval = (rightTopX_int - leftTopX_int) / 8;

            // Seven day columns at a spacing of plot width / 8. With 580px the interval is 72, so
            // Monday is at left + 72 and Sunday at left + 504.
            textPaint.setFakeBoldText(false);
            int x_int = 0;
            for (int xi = 1; xi <= 7; xi++) {
                x_int = leftTopX_int + x_interval * xi;

                canvas.drawLine(x_int, leftTopY_int, x_int, leftBottomY_int, paintLine);

                String weekStr = null;
                // Weekday names come from string resources. Columns 1 to 7 run from Monday to
                // Sunday, so lineData index 0 is drawn as Monday.
                switch (xi) {
                case 1:
                    weekStr = res.getString(R.string.monday);
                    break;
                case 2:
                    weekStr = res.getString(R.string.tuesday);
                    break;
                case 3:
                    weekStr = res.getString(R.string.wednesday);
                    break;
                case 4:
                    weekStr = res.getString(R.string.thursday);
                    break;
                case 5:
                    weekStr = res.getString(R.string.friday);
                    break;
                case 6:
                    weekStr = res.getString(R.string.saturday);
                    break;
                case 7:
                    weekStr = res.getString(R.string.sunday);
                    break;
                }

                // weekStr is set for every xi the loop produces, since the loop only runs from 1
                // to 7.
                canvas.drawText(weekStr, x_int - textLeftMargin, textBottomYMargin_int, textPaint);
            }

            if (lineData != null) {
                if (typeLine == 0) {
                    paintLine.setColor(res.getColor(R.color.circle_bg_color));
                    paintPoint.setColor(res.getColor(R.color.circle_bg_color));
                } else {
                    paintLine.setColor(res.getColor(R.color.red));
                    paintPoint.setColor(res.getColor(R.color.red));
                }

                // 线粗细
                paintLine.setStrokeWidth(1 * density);

                int size = lineData.size();

                // Values above 0 are kept together with their index; an index of 7 or more would
                // be placed past the Sunday column.
                List<HashMap> newList = new ArrayList<HashMap>();
                for (int i = 0; i < size; i++) {
                    if (lineData.get(i) > 0) {
                        HashMap map = new HashMap();
                        map.put("data", lineData.get(i));
                        map.put("index", i);
                        newList.add(map);
                    }
                }
                int newSize = newList.size();

                // 标签的x坐标
                int labelX = 0;
                // 标签的y坐标
                float labelY = 0;
                // 标签上显示的值，初始化为0
                // 有点击时，显示距离点击点最近的值
                float labelData = 0;
                int labelSpace = (int) (50 * density);

                if (newSize >= 2) {
                    for (int i = 0; i < newSize; i++) {
                        try {
                            HashMap map1 = newList.get(i);
                            String value1 = map1.get("data").toString();
                            String index1 = map1.get("index").toString();

                            float dataY = Float.parseFloat(value1);
                            int dataIndex = Integer.parseInt(index1);

                            float y_point = (maxValue - dataY) * mydensity;
                            // Index i goes to the column of weekday i + 1.
                            x_int = (int) (leftTopX_int + (dataIndex + 1) * x_interval);

                            if (y_point > leftBottomY_int) {
                                y_point = leftBottomY_int;
                            }
                            canvas.drawCircle(x_int, y_point, 3 * density, paintPoint);
                            // 点击区域的X坐标
                            if (pressX != 0) {
                                // 如果按下点的X轴附近 显示文字
                                if (Math.abs(labelX - pressX) > Math.abs(x_int - pressX)) {
                                    // Nearest-tap selection, as in drawYear: strictly closer than
                                    // the current labelX wins, and the search starts from x 0.
                                    labelX = x_int;
                                    labelY = y_point;
                                    labelData = dataY;
                                }
                            } else {
                                labelX = x_int;
                                labelY = y_point;
                                labelData = dataY;
                            }
                            if (i + 1 >= newSize) {
                                break;
                            }

                            if (i + 1 >= newSize) {
                                break;
                            }

                            HashMap map2 = newList.get(i + 1);
                            // 获取数据
                            String value2 = map2.get("data").toString();
                            // 获取数据
                            String index2 = map2.get("index").toString();

                            float dataY2 = Float.parseFloat(value2);
                            int dataIndex2 = Integer.parseInt(index2);

                            float y_float = (maxValue - dataY2) * mydensity;
                            float x_next = (float) (dataIndex2 + 1) * x_interval + leftTopX_int;

                            // 画曲线
                            if (y_float > leftBottomY_int) {
                                y_float = leftBottomY_int;
                            }
                            // The flat-ended cubic segment between consecutive kept days, with
                            // both control points at the midpoint x.
                            float xH = (x_int + x_next) / 2;
                            Path path = new Path();
                            path.moveTo(x_int, y_point);
                            path.cubicTo(xH, y_point, xH, y_float, x_next, y_float);
                            canvas.drawPath(path, paintLine);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Zero or one kept day. The single-point case labels that point; the empty
                        // case throws inside the try and draws nothing.
                        HashMap map1 = newList.get(0);
                        String value1 = map1.get("data").toString();
                        String index1 = map1.get("index").toString();

                        float dataY = Float.parseFloat(value1);
                        int dataIndex = Integer.parseInt(index1);

                        float y_point = (maxValue - dataY) * mydensity;
                        x_int = (int) (leftTopX_int + (dataIndex + 1) * x_interval);

                        if (y_point > leftBottomY_int) {
                            y_point = leftBottomY_int;
                        }
                        labelX = x_int;
                        labelY = y_point;
                        labelData = dataY;
                        canvas.drawCircle(x_int, y_point, 3 * density, paintPoint);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The label bubble and value are drawn the same way as in the year and month
                // charts.
                if (newSize > 0 &&
                        0 != labelData) {
                    try {
                        Drawable mDrawable;
                        if (typeLine == 0) {
                            mDrawable = res.getDrawable(R.drawable.weight_lab_bg);
                        } else {
                            mDrawable = res.getDrawable(R.drawable.bmi_label_bg);
                        }
                        Bitmap mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
                        Paint mPaint = new Paint();
                        canvas.drawBitmap(mBitmap, labelX - 35 * density, labelY - 25 * density, mPaint);
                        textPaint.setColor(res.getColor(R.color.white));
                        String labStr;
                        if (typeLine == 0) {
                            labStr = labelData + "KG";
                        } else {
                            labStr = String.valueOf(labelData);
                        }
                        canvas.drawText(labStr, labelX - 15 * density,
                                labelY - 12 * density, textPaint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /* 绘制空数据周 */
    private void drawEmptyWeek(Canvas canvas) {
        // 绘制点画笔
        Paint paintPoint = new Paint();
        // Empty week: the frame, y grid and seven labeled weekday columns only.
        paintPoint.setStyle(Style.FILL);
        paintPoint.setColor(normalLabColor);
        paintPoint.setAntiAlias(true);

        // 绘制线画笔
        Paint paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        paintLine.setColor(normalLabColor);
        paintLine.setAntiAlias(true);

        // 左右边距
        int marginLeft = (int) (35 * density);
        int marginRight = (int) (35 * density);
        // 下面距离
        int marginBottom = (int) (25 * density);


        // y轴分割数
        int countY = 2;

        // 左上坐标
        int leftTopX_int = marginLeft;
        int leftTopY_int = 0;

        // 左下坐标
        int leftBottomX_int = marginLeft;
        int leftBottomY_int = height - marginBottom;

        // 右上坐标
        int rightTopX_int = width - marginRight;
        int rightTopY_int = 0;

        // 右下坐标
        int rightBottomX_int = width - marginRight;
        int rightBottomY_int = height - marginBottom;

        // 绘制边框
        canvas.drawLine(leftTopX_int, leftTopY_int, rightTopX_int, rightTopY_int, paintLine);
        canvas.drawLine(leftTopX_int, leftTopY_int, leftBottomX_int, leftBottomY_int, paintLine);
        canvas.drawLine(rightTopX_int, rightTopY_int, rightBottomX_int, rightBottomY_int, paintLine);
        canvas.drawLine(leftBottomX_int, leftBottomY_int, rightBottomX_int, rightBottomY_int, paintLine);

        if (null != yLine && yLine.length > 0) {
            //y轴分割数加数据数组长度
            int yCount = countY + yLine.length;

            float maxValue = yLine[0] + (yLine[0] - yLine[1]);
            float minValue = yLine[yLine.length - 1] - (yLine[0] - yLine[1]);
            // 计算密度
            float mydensity = (leftBottomY_int - leftTopY_int) / (maxValue - minValue);

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(normalLabColor);
            textPaint.setTextSize(11 * density);
            textPaint.setFakeBoldText(true);

            // y轴间隔
            int y_interval = (leftBottomY_int - leftTopY_int) / (yLine.length + 1);

            // 文字纵向偏移
            int textLeftYMargin_int = (int) (5 * density);

            int textLeftMargin = (int) (5 * density);

            int textBottomYMargin_int = (int) (leftBottomY_int + 20 * density);

            int y_int = 0;

            for (int yi = 1; yi <= yLine.length; yi++) {
                y_int = leftTopY_int + y_interval * yi;

                canvas.drawLine(leftTopX_int, y_int, rightTopX_int, y_int, paintLine);

                canvas.drawText(String.valueOf(yLine[yi - 1]), textLeftMargin, y_int + textLeftYMargin_int, textPaint);
            }

            textPaint.setColor(normalLabColor);
            // x轴间隔
            int x_interval = (rightTopX_int - leftTopX_int) / 8;

            textPaint.setFakeBoldText(false);
            int x_int = 0;
            // The same seven columns as drawWeek, at plot width / 8 spacing.
            for (int xi = 1; xi <= 7; xi++) {
                x_int = leftTopX_int + x_interval * xi;

                canvas.drawLine(x_int, leftTopY_int, x_int, leftBottomY_int, paintLine);

                String weekStr = null;
                switch (xi) {
                case 1:
                    weekStr = res.getString(R.string.monday);
                    break;
                case 2:
                    weekStr = res.getString(R.string.tuesday);
                    break;
                case 3:
                    weekStr = res.getString(R.string.wednesday);
                    break;
                case 4:
                    weekStr = res.getString(R.string.thursday);
                    break;
                case 5:
                    weekStr = res.getString(R.string.friday);
                    break;
                case 6:
                    weekStr = res.getString(R.string.saturday);
                    break;
                case 7:
                    weekStr = res.getString(R.string.sunday);
                    break;
                }

                // Each weekday name is drawn 5dp left of its column, on the shared x-label
                // baseline.
                canvas.drawText(weekStr, x_int - textLeftMargin, textBottomYMargin_int, textPaint);
            }

        }
    }

    /**
     * Color of the frame, grid and axis text, set once in initView.
     */
    private int normalLabColor;
    /**
     * Values plotted one per column, by index. It is the caller's list itself, so later changes to
     * it show on the next draw.
     */
    private ArrayList<Float> lineData;

    /**
     * Color of the dashed reference line and its number; it matches the curve color chosen by
     * typeLine.
     */
    private int lineColor;

    /**
     * Stores all chart inputs, switches to the data drawings and schedules a redraw. pressX is not
     * reset, so an earlier tap keeps choosing the label point. yLine must hold at least two evenly
     * spaced values in descending order for the scale to work.
     */
    public void setData(ArrayList<Float> lineData, int typeDate, int typeLine, float[] yLine, float standardValue) {
        this.lineData = lineData;
        this.typeDate = typeDate;
        this.typeLine = typeLine;
        this.yLine = yLine;
        this.standardValue = standardValue;
        // typeLine 0 gets the label color for the reference line; any other type gets red,
        // matching the curve colors used in the drawing methods.
        if (typeLine == 0) {
            lineColor = res.getColor(R.color.circle_bg_color);
        } else {
            lineColor = res.getColor(R.color.red);
        }
        // Cleared here so that onDraw takes the data branch; setEmpty is the only method that sets
        // it back to true.
        isEmpty = false;
        invalidate();
    }

    /**
     * 空数据方法
     * 显示坐标轴
     *
     * @param typeDate:显示时间类型
     * @param yLine:显示y轴
     */
    public void setEmpty(int typeDate, float[] yLine) {
        // Only typeDate and yLine are replaced; lineData, typeLine and standardValue stay as they
        // were, but the empty drawings do not read them.
        isEmpty = true;
        this.typeDate = typeDate;
        this.yLine = yLine;
        invalidate();
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // 3 matches no case in onDraw, so the next draws paint nothing. isEmpty and the stored
        // data are left alone, and a later setData or setEmpty brings the chart back.
        typeDate = 3;
        invalidate();
    }

    /*
     * 监听X轴
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up action is handled, so a tap or the end of a drag sets the selection.
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            // This is the view-local X, which is stored and compared as-is against the point
            // positions.
            pressX = (int) event.getX();
            // The redraw is requested before the listener is called; the listener therefore sees
            // the new pressX, while the label moves on the next frame.
            invalidate();
            // Calls the listener directly, so setmGraphChartViewPressX must be called before the
            // view can receive touches.
            mGraphChartViewPressX.pressX(pressX);
            break;
        }
        // Returning true for every event, including the first touch, keeps the later up event
        // coming to this view.
        return true;
    }

    /**
     * Returns the stored tap x, 0 when nothing has been tapped.
     */
    public int getPressX() {
        return pressX;
    }

    /**
     * Lets a caller set the selection from outside, for example to copy another chart's pressX;
     * passing 0 moves the label back to the last point.
     */
    public void setPressX(int pressX) {
        this.pressX = pressX;
        invalidate();
    }

    /**
     * Callback for the x of each finger-up, in this view's own pixels.
     */
    public interface GraphChartViewPressX {
        /*
         * X轴的点击坐标
         */
        void pressX(int pressX);
    }

    /**
     * Listener called from onTouchEvent; it is set only through setmGraphChartViewPressX.
     */
    private GraphChartViewPressX mGraphChartViewPressX;

    /**
     * Returns the registered listener, or null if none was set.
     */
    public GraphChartViewPressX getmGraphChartViewPressX() {
        return mGraphChartViewPressX;
    }

    /**
     * Registers the listener that receives each tap's x; it replaces any listener set before.
     */
    public void setmGraphChartViewPressX(GraphChartViewPressX mGraphChartViewPressX) {
        this.mGraphChartViewPressX = mGraphChartViewPressX;
    }
}
