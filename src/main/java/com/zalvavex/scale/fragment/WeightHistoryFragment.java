/*
 * Shows weight and BMI trend charts for one week, month or year at a time, chosen by the `by`
 * mode. The mode comes from the constructor or the fragment arguments. `initView` builds a first
 * window that contains today and posts a delayed message, and the handler then calls
 * `listRecordWeight`, which sends an HTTP GET with the stored token and the `startDate`/`endDate`
 * pair. The response is handed to `analysisData` on the UI thread, which fills three weight labels
 * and feeds both charts fixed-length point lists plus four axis ticks. The left and right buttons
 * shift the shared date window and fetch again, as do pull-to-refresh and the `UPDATE_ACTION`
 * broadcast.
 */
package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.SimpleAlertDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.TimeUtil;
import com.zalvavex.scale.view.GraphChartView;
import com.zalvavex.scale.view.RefreshLayout;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WeightHistoryFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log tag passed to every HLog call in this class.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Cached in `onCreateView`; `analysisData` and `onClick` read it, so both rely on the view
     * having been created first.
     */
    private Resources res;
    /**
     * Read from the `key_unit` preference when the view is created, with the kg string as default.
     * Weight labels are converted when this text contains the lb string, so a changed preference
     * only shows after the view is created again.
     */
    private String unit;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Stays null until `initView` runs. `listRecordWeight` checks it, so a broadcast or handler
     * message that arrives before the view exists sends nothing.
     */
    private RefreshLayout swipeRefreshLayout;

    private TextView best_weight_lab;
    private TextView top_weight_lab;
    private TextView bottom_weight_lab;

    /**
     * The weight and BMI charts receive one shared press listener in `initView`, which keeps their
     * touch markers at the same x position.
     */
    private GraphChartView chart_weight_trend_;
    private GraphChartView chart_bmi_trend_;

    private TextView left_btn;
    private TextView date_lab;
    private TextView right_btn;

    /**
     * The `mSel*` fields hold the selected month and year window, and the `mCurr*` fields hold
     * today. Months are 1-based here, 1 to 12, because `initView` adds 1 to `Calendar.MONTH`.
     */
    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    private int maxYear;
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;

    /**
     * In week mode this is a day inside the selected week, in unpadded y-M-d form. Each arrow
     * click moves it by one week through `TimeUtil.getDateByWeekop`.
     */
    private String selDate;
    /**
     * These two strings are the window sent to the server as `startDate`/`endDate`. In month and
     * year modes the end is the first day of the next period, so month 12 of year Y runs from
     * "Y-12-1" to "(Y+1)-1-1".
     */
    private String startDate;
    private String endDate;

    /**
     * Localized unit words from resources. They are glued between the numbers that make up the
     * `date_lab` text.
     */
    private String month;
    private String day;
    private String year;

    private String mCurrDate;

    /**
     * Broadcast action that makes this fragment reload its current window. The receiver is
     * registered on the activity in `onCreate`.
     */
    public static final String UPDATE_ACTION = "com.zalvavex.bodyscale.UPDATE_ACTION.WeightHistoryFragment";

    /**
     * [week:每周,month:每月,year:每年]
     */
    private String by = "week";
    /**
     * Read again from preferences on every load. When it is empty, no request is sent.
     */
    String msgToken;
    /**
     * Counts how many periods the window has moved away from the one containing today, so negative
     * values mean the past. The right button is hidden whenever it is 0.
     */
    private int selectIndex = 0;

    /**
     * The system calls this constructor when it re-creates the fragment, and `onCreate` then
     * restores `by` from the arguments.
     */
    public WeightHistoryFragment() {
    }

    /**
     * by is also kept in the arguments, which the system hands back when it re-creates the
     * fragment through the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public WeightHistoryFragment(String by) {
        // The field is also set directly, so `by` is already right before `onCreate` reads the
        // arguments.
        this.by = by;
        Bundle args = new Bundle();
        args.putString("by", by);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // `onCreateView` runs after `onCreate`, so `by` has already been restored from the
        // arguments by the time `initView` branches on it.
        res = getResources();
        unit = PreferenceUtil.getString(getActivity(), "key_unit", res.getString(R.string.kg));
        mDisplayMetrics = res.getDisplayMetrics();
        year = res.getString(R.string.year);
        month = res.getString(R.string.month);
        day = res.getString(R.string.day);
        // The third argument is false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_weight_history_by, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the "by" key is absent, the current value of `by` is kept as the default.
        if (getArguments() != null) {
            by = getArguments().getString("by", by);
        }
        // 注册广播接收者
        try {
            if (getActivity() != null) {
                // The receiver is registered on the activity rather than on the view. Broadcasts
                // therefore arrive as long as the fragment exists, and `listRecordWeight` guards
                // the case where no view has been created yet.
                IntentFilter filter = new IntentFilter(WeightHistoryFragment.UPDATE_ACTION);
                getActivity().registerReceiver(updatereceiver, filter);
            }
        } catch (Exception e) {
            // A failed registration is only printed; `onCreate` continues and `super.onCreate`
            // still runs.
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册接收者
        if (getActivity() != null) {
            // Pairs with the registration in `onCreate`, so the activity stops delivering
            // `UPDATE_ACTION` to a destroyed fragment.
            getActivity().unregisterReceiver(updatereceiver);
        }
    }

    /**
     * Finds the views, wires the listeners and sets up the first window. The whole body is skipped
     * when the fragment is not attached, which leaves every view field null.
     */
    private void initView(View view) {
        if (getActivity() != null) {
            swipeRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
            swipeRefreshLayout.setOnRefreshListener(this);

            // 关闭硬件加速
            view.findViewById(R.id.dotted_line_shape_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The dotted separator lines are drawn in a software layer, since dashed shape strokes
            // are not drawn as dashes under hardware acceleration.
            view.findViewById(R.id.red_dotted_line_shape_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            chart_weight_trend_ = (GraphChartView) view.findViewById(R.id.chart_weight_trend_);
            chart_bmi_trend_ = (GraphChartView) view.findViewById(R.id.chart_bmi_trend_);
            // The same instance is given to both charts. A press on either chart moves the marker
            // on both of them to the same x.
            GraphChartView.GraphChartViewPressX mGraphChartViewPressX = new GraphChartView.GraphChartViewPressX() {
                @Override
                public void pressX(int pressX) {
                    chart_weight_trend_.setPressX(pressX);
                    chart_bmi_trend_.setPressX(pressX);
                }
            };
            chart_weight_trend_.setmGraphChartViewPressX(mGraphChartViewPressX);
            chart_bmi_trend_.setmGraphChartViewPressX(mGraphChartViewPressX);

            left_btn = (TextView) view.findViewById(R.id.left_btn);
            AliIconUtil.initIcon(getActivity(), left_btn);
            left_btn.setOnClickListener(this);
            date_lab = (TextView) view.findViewById(R.id.date_lab);
            right_btn = (TextView) view.findViewById(R.id.right_btn);
            AliIconUtil.initIcon(getActivity(), right_btn);
            right_btn.setOnClickListener(this);

            View bmi_about = view.findViewById(R.id.bmi_about);
            bmi_about.setOnClickListener(this);

            best_weight_lab = (TextView) view.findViewById(R.id.best_weight_lab);
            bottom_weight_lab = (TextView) view.findViewById(R.id.bottom_weight_lab);
            top_weight_lab = (TextView) view.findViewById(R.id.top_weight_lab);

            // Today's date, taken once when the view is created. The first window is built around
            // it.
            Calendar calendar = Calendar.getInstance();
            mCurrYear = calendar.get(Calendar.YEAR);
            mCurrMonth = calendar.get(Calendar.MONTH) + 1;
            mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Unpadded, so the fifth day of month 3 becomes "Y-3-5". The window strings below
            // follow the same form.
            mCurrDate = mCurrYear + "-" + mCurrMonth + "-" + mCurrDay;

            // The selection starts at today, so the first window contains today. This matches the
            // initial `selectIndex` of 0.
            mSelYear = mCurrYear;
            mSelMonth = mCurrMonth;
            mSelDay = mCurrDay;
            maxYear = mCurrDay;

            // 左右按钮初始化日期设置
            if ("week".equals(by)) {
                // `getMonSunBydate` returns a two-element start/end array. The label takes the
                // month and day parts, at indexes 1 and 2 after splitting on "-". For example
                // "Y-3-4" and "Y-3-10" give "3<month>4<day>-3<month>10<day>".
                selDate = mSelYear + "-" + mSelMonth + "-" + mSelDay;
                String[] monSun = TimeUtil.getMonSunBydate(selDate);
                startDate = monSun[0];
                endDate = monSun[1];
                String[] startArr = startDate.split("-");
                String[] endArr = endDate.split("-");
                date_lab.setText(startArr[1] + month + startArr[2] + day + "-"
                        + endArr[1] + month + endArr[2] + day);
            } else if ("month".equals(by)) {
                // Month mode runs from the first of the selected month up to the first of the next
                // month.
                startDate = String.valueOf(mSelYear) + "-"
                        + String.valueOf(mSelMonth) + "-1";
                // December wraps to January of the next year. With `mSelMonth` = 12 the end
                // becomes "(Y+1)-1-1", and the label shows the year on both sides.
                if (mSelMonth + 1 == 13) {
                    endDate = String.valueOf(mSelYear + 1) + "-" + String.valueOf(1) + "-1";
                    date_lab.setText(mSelYear + year + mSelMonth + month + "-"
                            + (mSelYear + 1) + year + 1 + month);
                } else {
                    endDate = String.valueOf(mSelYear) + "-" + String.valueOf(mSelMonth + 1) + "-1";
                    date_lab.setText(mSelYear + year + mSelMonth + month + "-" + mSelYear
                            + year + (mSelMonth + 1) + month);
                }
            } else if ("year".equals(by)) {
                // Year mode runs from "Y-1-1" up to "(Y+1)-1-1".
                startDate = String.valueOf(mSelYear) + "-1-1";
                endDate = String.valueOf(mSelYear + 1) + "-1-1";
                date_lab.setText(mSelYear + year + "-" + (mSelYear + 1) + year);
            }

            // The first window contains today, so there is no later window to step into.
            // `clickLeft` shows the button again and `clickRight` hides it when `selectIndex`
            // comes back to 0.
            right_btn.setVisibility(View.INVISIBLE);
            // The first load is posted through the handler 100 ms later instead of being called
            // here. It runs only after `onCreateView` has returned the view.
            delayHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * Reloads on any message, whatever its `what` value. It is bound to the looper of the thread
     * that constructs the fragment.
     */
    public Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listRecordWeight();
        }
    };

    // 获取每周，每月，每年图表记录数据
    private void listRecordWeight() {
        if (getActivity() != null && swipeRefreshLayout != null) {
            // The token is read here on each call rather than once, so a token stored after the
            // view was created is picked up on the next load.
            msgToken = PreferenceUtil.getString(getActivity(), "key_token", null);
            // The request runs only with a stored token and two parseable dates. Otherwise nothing
            // is sent, a pulled spinner is stopped, and the charts keep what they showed before.
            if (!TextUtils.isEmpty(msgToken) && !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)
                    && TimeUtil.isDateString(startDate) && TimeUtil.isDateString(endDate)) {
                swipeRefreshLayout.measure(0, 0);
                // The spinner is switched on for every request, including button clicks and
                // broadcasts, not only for pull gestures. Each path in the callback turns it off
                // again.
                swipeRefreshLayout.setRefreshing(true);
                final String requestId = HkApplication.application.getAppId();
                final String imei = HkApplication.getIMEI(getActivity());
                // `LinkedHashMap` keeps insertion order, so the query string lists the parameters
                // in the order they are put here.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("requestId", requestId);// 本次请求的应用ID
                params.put("msgToken", msgToken);
                params.put("deviceId", imei);
                params.put("method", "listRecordWeight");// HTTP方法名字
                params.put("platType", "Android");
                params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());// 手机端描述
                // Only page 1 is ever requested, and the whole window is expected in that one
                // response.
                params.put("page", "1");// 页码 page
                // The mode string is sent as is, so the server receives "week", "month" or "year".
                params.put("type", by);// 返回的体重图形数据类型周(week)、月(month)、年(year)
                params.put("startDate", startDate);
                params.put("endDate", endDate);

                String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
                HLog.v(TAG, "listRecordWeight/" + by, requestUrl);

                Request request = new Request.Builder().url(requestUrl).build();

                // OkHttp calls back on a background thread, so every view change is posted with
                // `runOnUiThread`. `getActivity()` is checked again inside the runnable because
                // the fragment can detach while the request is in flight.
                com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        // A network failure shows a toast and stops the spinner,
                                        // and the charts keep whatever they showed before.
                                        HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                                    }
                                    if (swipeRefreshLayout != null) {
                                        try {
                                            swipeRefreshLayout.setRefreshing(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            // The body is read and parsed on the background thread. A body that is
                            // not a JSON object raises `JSONException`, which is handled below.
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (swipeRefreshLayout != null) {
                                            try {
                                                swipeRefreshLayout.setRefreshing(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The response is an envelope with an "error" string and a
                                        // "result" object. Only "result" is passed on to the
                                        // charts.
                                        JSONObject result = jsonObject.optJSONObject("result");
                                        String error = jsonObject.optString("error");
                                        // "500 Internal Server Error"
                                        if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                            HLog.i(TAG, "listRecordWeight/setRequestURI", error);
                                        } else if (result != null) {
                                            analysisData(result);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that cannot be parsed takes the same path as a network
                            // failure, so the user sees the network toast and the spinner stops.
                            onFailure(response.request(), new IOException(e));
                        }
                    }
                };

                OkHttpUtil.get(request, callback);
            } else {
                // Without a token or valid dates, a spinner started by a pull gesture would
                // otherwise keep spinning.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 清空图标数据,处理异常状态
     */
    private void clearData() {
        // Any `by` other than "week" or "month" counts as year. This is the same 2/1/0 mapping
        // that `analysisData` passes to the charts, so the two must change together.
        try {
            int typeDate;
            if ("week".equals(by)) {
                typeDate = 2;
            } else if ("month".equals(by)) {
                typeDate = 1;
            } else {
                typeDate = 0;
            }
            // Fixed placeholder ticks, listed largest first in steps of 45 for weight and 8 for
            // BMI. This is the same descending order `analysisData` builds from the axis range.
            chart_weight_trend_.setEmpty(typeDate, new float[]{180, 135, 90, 45});
            chart_bmi_trend_.setEmpty(typeDate, new float[]{32, 24, 16, 8});
        } catch (Exception e) {
            // Exceptions are swallowed here, for example when the charts are still null because
            // `initView` never ran.
            e.printStackTrace();
        }
    }

    /**
     * 解析历史趋势数据
     *
     * @param jsonObject result
     */
    private void analysisData(JSONObject jsonObject) {
        // Called only from the UI-thread runnable in `listRecordWeight`, with the "result" object.
        // The null branches fall back to placeholder charts.
        if (getActivity() == null) {
            // 清空图标数据
            clearData();
        } else if (jsonObject == null) {
            // Result为空
            clearData();
        } else {
            HLog.e(TAG, "analysisData", "by=" + by + "  ,jsonObject=" + jsonObject.toString());
            // Formats kg values to one decimal; for example 62.37 prints as "62.4".
            DecimalFormat df = new DecimalFormat("0.0");
            // 按周/月/年返回体重变化信息
            JSONArray listRecordWeight = jsonObject.optJSONArray("listRecordWeight");
            // 按周/月/年返回BMI变化信息
            JSONArray listBMI = jsonObject.optJSONArray("listBMI");

            // Each label is set only when the server sends that field. An absent or null field
            // leaves the previous text on screen.
            if (!jsonObject.isNull("minWeight") && !TextUtils.isEmpty(jsonObject.optString("minWeight"))) {
                // The label shows the server value in kg formatted by `df`. When the unit is
                // pounds, the value goes through `DataUtil.getPound` and is printed with
                // `Float.toString` instead of `df`.
                String minWeight = jsonObject.optString("minWeight");
                float minWeightf = Float.parseFloat(minWeight);
                if (unit.contains(res.getString(R.string.lb))) {
                    minWeightf = DataUtil.getPound(minWeightf);
                    bottom_weight_lab.setText(minWeightf + unit);
                } else {
                    bottom_weight_lab.setText(df.format(minWeightf) + unit);
                }
            }
            if (!jsonObject.isNull("maxWeight") && !TextUtils.isEmpty(jsonObject.optString("maxWeight"))) {
                String maxWeight = jsonObject.optString("maxWeight");
                float maxWeightf = Float.parseFloat(maxWeight);
                if (unit.contains(res.getString(R.string.lb))) {
                    maxWeightf = DataUtil.getPound(maxWeightf);
                    top_weight_lab.setText(maxWeightf + unit);
                } else {
                    top_weight_lab.setText(df.format(maxWeightf) + unit);
                }
            }
            if (!jsonObject.isNull("standardWeight") && !TextUtils.isEmpty(jsonObject.optString("standardWeight"))) {
                String standardWeighttmp = jsonObject.optString("standardWeight");
                float standardWeightf = Float.parseFloat(standardWeighttmp);
                if (unit.contains(res.getString(R.string.lb))) {
                    standardWeightf = DataUtil.getPound(standardWeightf);
                    best_weight_lab.setText(standardWeightf + unit);
                } else {
                    best_weight_lab.setText(df.format(standardWeightf) + unit);
                }
            }

            // Both lists must be present and non-empty before anything is drawn. If either one is
            // missing, both charts are reset to placeholders.
            if (listRecordWeight == null || listRecordWeight.length() == 0) {
                // 清空图标数据,处理异常状态
                clearData();
            } else if (listBMI == null || listBMI.length() == 0) {
                // 清空图标数据,处理异常状态
                clearData();
            } else {
                // 标准体重线
                String standardWeight = jsonObject.optString("standardWeight");
                // 标准BMI线
                String standardBmi = jsonObject.optString("standardBmi");
                // 体重坐标轴最大值
                String maxWeight = jsonObject.optString("maxWeightAxis");
                // 体重坐标轴最小值
                String minWeight = jsonObject.optString("minWeightAxis");
                // BMI坐标轴最大值
                String maxBmi = jsonObject.optString("maxBmiAxis");
                // BMI坐标轴最小值
                String minBmi = jsonObject.optString("minBmiAxis");

                // 体重坐标
                float[] weightLine = new float[4];
                // bmi坐标
                float[] bmiLine = new float[4];
                // These stay 0 when parsing fails, and 0 is then passed to the charts as the
                // standard line.
                float standardWeightF = 0;
                float standardBmiF = 0;

                try {
                    // Both values are parsed in one try block. If standardWeight fails to parse,
                    // standardBmi also stays 0, even if it was valid.
                    standardWeightF = DataUtil.getAccurateToFloatOne(Float.parseFloat(standardWeight));
                    standardBmiF = DataUtil.getAccurateToFloatOne(Float.parseFloat(standardBmi));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // All four axis bounds are parsed before the loop runs. If any one of them
                    // fails, both tick arrays stay at their default of four zeros.
                    float maxWeightF = Float.parseFloat(maxWeight);
                    float minWeightF = Float.parseFloat(minWeight);
                    float maxBmiF = Float.parseFloat(maxBmi);
                    float minBmiF = Float.parseFloat(minBmi);
                    // The axis range is split into three equal steps, which gives four ticks from
                    // max down to min. For example, max 90 and min 45 give a step of 15 and ticks
                    // 90, 75, 60, 45.
                    float diffWeight = (maxWeightF - minWeightF) / 3;
                    float diffBmi = (maxBmiF - minBmiF) / 3;

                    for (int i = 0; i < 4; i++) {
                        weightLine[i] = DataUtil.getAccurateToFloatOne(maxWeightF - i * diffWeight);
                        bmiLine[i] = DataUtil.getAccurateToFloatOne(maxBmiF - i * diffBmi);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both lists were already checked as non-null and non-empty above, so these hold
                // the real lengths.
                int listRecordWeightLen = 0;
                int listBMILen = 0;
                ArrayList<Float> weightList = new ArrayList<Float>();
                ArrayList<Float> bmiList = new ArrayList<Float>();

                try {
                    listRecordWeightLen = listRecordWeight.length();
                    listBMILen = listBMI.length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Mode code passed to both charts: 2 for week, 1 for month, 0 for anything else.
                int typeDate;
                if ("week".equals(by)) {
                    typeDate = 2;
                } else if ("month".equals(by)) {
                    typeDate = 1;
                } else {
                    typeDate = 0;
                }
                // 处理数据
                if ("week".equals(by)) {
                    float weightAdd = 0;
                    float bmiAdd = 0;

                    int weekPre = 1;
                    int lastIndex = listRecordWeightLen - 1;
                    try {
                        JSONObject objLast = (JSONObject) listRecordWeight
                                .opt(lastIndex);
                        String dateStrlast = objLast.optString("date");
                        int weekPretmp = TimeUtil.getWeekByDate(dateStrlast);
                        if (1 != weekPretmp) {
                            weekPre = 7 - weekPretmp + 1;
                        } else {
                            weekPre = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 默认7天,有记录填充实际数据,默认0值
                    for (int i = 0; i < 7; i++) {
                        // There are seven slots filled with 0, and a day with no record keeps 0.
                        weightList.add(weightAdd);
                        bmiList.add(bmiAdd);
                    }

                    // Day codes 2 to 7 go to slots 0 to 5, and code 1 goes to slot 6, so the chart
                    // starts with the day coded 2. If two records fall on the same day, the later
                    // one in the array wins.
                    for (int j = 0; j < listRecordWeightLen; j++) {
                        JSONObject obj = (JSONObject) listRecordWeight.opt(j);
                        String dateStr = obj.optString("date");
                        // A code outside 1 to 7 matches no case, so that record is not placed.
                        int weeks = TimeUtil.getWeekByDate(dateStr);
                        try {
                            // `weightAdd` lives outside the loop, so a weight that fails to parse
                            // places the value parsed last, or 0 for the first record.
                            weightAdd = Float.parseFloat(obj.optString("weight"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switch (weeks) {
                            // 值为"1"表示星期天.值为"2"表示星期一...
                            case 1:// 星期天
                                try {
                                    weightList.set(6, weightAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:// 星期一
                                try {
                                    weightList.set(0, weightAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:// 星期二
                                try {
                                    weightList.set(1, weightAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:// 星期三
                                try {
                                    weightList.set(2, weightAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 5:// 星期四
                                try {
                                    weightList.set(3, weightAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6:// 星期五
                                try {
                                    weightList.set(4, weightAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 7:// 星期六
                                try {
                                    weightList.set(5, weightAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                    // 取BMI数据
                    for (int j = 0; j < listBMILen; j++) {
                        // The BMI value is read from the key "bMI", spelled exactly like that. It
                        // uses the same day-code-to-slot mapping as the weight loop above.
                        JSONObject obj = (JSONObject) listBMI.opt(j);
                        String dateStr = obj.optString("date");
                        int weeks = TimeUtil.getWeekByDate(dateStr);
                        try {
                            bmiAdd = Float.parseFloat(obj.optString("bMI"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (weeks) {
                            case 1:
                                try {
                                    bmiList.set(6, bmiAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                try {
                                    bmiList.set(0, bmiAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                try {
                                    bmiList.set(1, bmiAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:
                                try {
                                    bmiList.set(2, bmiAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 5:
                                try {
                                    bmiList.set(3, bmiAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6:
                                try {
                                    bmiList.set(4, bmiAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 7:
                                try {
                                    bmiList.set(5, bmiAdd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                } else if ("month".equals(by)) {
                    // Month mode uses 31 slots whatever the month's length, so in a 30-day month
                    // slot 30 stays 0.
                    float weightAdd = 0;
                    float bmiAdd = 0;

                    int dayOfMonth = 0;
                    int lastIndex = listRecordWeightLen - 1;
                    try {
                        JSONObject objLast = (JSONObject) listRecordWeight
                                .opt(lastIndex);
                        String dateStrlast = objLast.optString("date");
                        dayOfMonth = Integer.parseInt(dateStrlast.split("-")[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 默认天数,一个月,日出现次序不确定,有记录填充实际数据,默认0值
                    for (int i = 0; i < 31; i++) {
                        // Every slot starts at 0, and days without a record stay 0 on the chart.
                        weightList.add(weightAdd);
                        bmiList.add(bmiAdd);
                    }
                    for (int j = 0; j < listRecordWeightLen; j++) {
                        try {
                            JSONObject obj = (JSONObject) listRecordWeight.opt(j);
                            String dateStr = obj.optString("date");
                            HLog.e(TAG, "month", "dateStr=" + dateStr);
                            // The day is the third part of the date. For example "Y-3-15" splits
                            // into [Y, 3, 15] and fills index 14.
                            dayOfMonth = Integer.parseInt(dateStr.split("-")[2]);
                            try {
                                weightAdd = Float.parseFloat(obj.optString("weight"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Days above 31 are skipped rather than growing the list.
                            if (dayOfMonth - 1 < weightList.size()) {
                                weightList.set(dayOfMonth - 1, weightAdd);
                            }
                        } catch (NumberFormatException e) {
                            // A day part that is not a number skips only that record, and the loop
                            // goes on.
                            e.printStackTrace();
                        }
                    }
                    for (int j = 0; j < listBMILen; j++) {
                        try {
                            JSONObject obj = (JSONObject) listBMI.opt(j);
                            String dateStr = obj.optString("date");
                            dayOfMonth = Integer.parseInt(dateStr.split("-")[2]);
                            try {
                                bmiAdd = Float.parseFloat(obj.optString("bMI"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (dayOfMonth - 1 < bmiList.size()) {
                                bmiList.set(dayOfMonth - 1, bmiAdd);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("year".equals(by)) {
                    // Year mode uses 12 slots indexed by the month, which is the second part of
                    // each date.
                    float weightAdd = 0;
                    float bmiAdd = 0;
                    int firstMonth = 0;
                    int listSize = 0;
                    try {
                        JSONObject objFrist = (JSONObject) listRecordWeight.opt(0);
                        String dateStrFrist = objFrist.optString("date");
                        firstMonth = Integer.parseInt(dateStrFrist.split("-")[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listSize = firstMonth;
                    HLog.e(TAG, "year", "listSize=" + listSize);
                    // 默认12个月,有记录填充实际数据,默认0值
                    for (int i = 0; i < 12; i++) {
                        // Each month starts at 0, and months without a record stay 0.
                        weightList.add(weightAdd);
                        bmiList.add(bmiAdd);
                    }
                    for (int j = 0; j < listRecordWeightLen; j++) {
                        try {
                            JSONObject obj = (JSONObject) listRecordWeight.opt(j);
                            String dateStr = obj.optString("date");
                            // Here `dayOfMonth` holds the month part, so "Y-7-20" fills index 6.
                            // Several records in the same month leave the last one in the array.
                            int dayOfMonth = Integer.parseInt(dateStr.split("-")[1]);
                            try {
                                weightAdd = Float.parseFloat(obj.optString("weight"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (dayOfMonth - 1 < weightList.size()) {
                                weightList.set(dayOfMonth - 1, weightAdd);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int j = 0; j < listBMILen; j++) {
                        try {
                            JSONObject obj = (JSONObject) listBMI.opt(j);
                            String dateStr = obj.optString("date");
                            int dayOfMonth = Integer.parseInt(dateStr.split("-")[1]);
                            try {
                                bmiAdd = Float.parseFloat(obj.optString("bMI"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (dayOfMonth - 1 < bmiList.size()) {
                                bmiList.set(dayOfMonth - 1, bmiAdd);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The chart type matches `typeDate`, so both charts read the list length as 7, 31
                // or 12 points.
                int chartType = typeDate;
                final float standardWeightValue = standardWeightF;
                final float standardBmiValue = standardBmiF;

                // 第三个参数: 0 体重曲线, 1 BMI曲线
                chart_weight_trend_.setData(
                        weightList,
                        chartType,
                        0,
                        weightLine,
                        standardWeightValue);
                // The BMI chart gets the same chart type with curve mode 1, along with its own
                // ticks and standard line.
                chart_bmi_trend_.setData(
                        bmiList,
                        chartType,
                        1,
                        bmiLine,
                        standardBmiValue);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the BMI help view opens a dialog, and the arrow buttons move the window.
        switch (v.getId()) {
            case R.id.bmi_about: {
                SimpleAlertDialog simpleDialog = new SimpleAlertDialog(getActivity(),
                        res.getString(R.string.what_is_bmi),
                        res.getString(R.string.bmi_about),
                        res.getString(R.string.i_known));
                simpleDialog.show();
                break;
            }
            case R.id.left_btn: {
                clickLeft();
                break;
            }
            case R.id.right_btn: {
                clickRight();
                break;
            }
        }
    }

    /**
     * 左按钮,获取图表数据
     */
    private void clickLeft() {
        // Moves `selDate` back one week and rebuilds the window and label the same way `initView`
        // does.
        if ("week".equals(by)) {
            selDate = TimeUtil.getDateByWeekop(selDate, -1);
            String[] monSun = TimeUtil.getMonSunBydate(selDate);
            startDate = monSun[0];
            endDate = monSun[1];
            String[] startArr = startDate.split("-");
            String[] endArr = endDate.split("-");
            date_lab.setText(startArr[1] + month + startArr[2] + day + "-"
                    + endArr[1] + month + endArr[2] + day);
        } else if ("month".equals(by)) {
            // The month steps back and wraps from 1 to 12 of the previous year. `startDate` is
            // built after the wrap, so it uses the updated year. From month 1 of Y this gives
            // "(Y-1)-12-1" to "Y-1-1".
            mSelMonth = mSelMonth - 1;
            if (mSelMonth == 0) {
                mSelMonth = 12;
                mSelYear = mSelYear - 1;
                endDate = String.valueOf(mSelYear + 1) + "-1-1";
                date_lab.setText(mSelYear + year + mSelMonth + month + "-"
                        + (mSelYear + 1) + year + 1 + month);
            } else {
                endDate = String.valueOf(mSelYear) + "-"
                        + String.valueOf(mSelMonth + 1) + "-1";
                date_lab.setText(mSelYear + year + mSelMonth + month + "-"
                        + mSelYear + year + (mSelMonth + 1) + month);
            }
            startDate = String.valueOf(mSelYear) + "-"
                    + String.valueOf(mSelMonth) + "-1";
        } else if ("year".equals(by)) {
            // The year steps back and the window is rebuilt from "Y-1-1" to "(Y+1)-1-1".
            mSelYear = mSelYear - 1;
            startDate = String.valueOf(mSelYear) + "-1-1";
            endDate = String.valueOf(mSelYear + 1) + "-1-1";
            date_lab.setText(mSelYear + year + "-" + (mSelYear + 1) + year);
        }

        // Any step into the past makes `selectIndex` negative, and that shows the right button.
        selectIndex = selectIndex - 1;
        if (selectIndex < 0) {
            if (View.INVISIBLE == right_btn.getVisibility()) {
                right_btn.setVisibility(View.VISIBLE);
            }
        }
        // The load is sent for the new window. The charts keep their old content until the
        // response arrives.
        listRecordWeight();
    }

    /**
     * 右按钮,获取图表数据
     */
    private void clickRight() {
        if ("week".equals(by)) {
            // Moves `selDate` forward one week and rebuilds the window and label.
            selDate = TimeUtil.getDateByWeekop(selDate, 1);
            String[] monSun = TimeUtil.getMonSunBydate(selDate);
            startDate = monSun[0];
            endDate = monSun[1];
            String[] startArr = startDate.split("-");
            String[] endArr = endDate.split("-");
            date_lab.setText(startArr[1] + month + startArr[2] + day + "-"
                    + endArr[1] + month + endArr[2] + day);
        } else if ("month".equals(by)) {
            // Stepping forward from 12 wraps to month 1 of the next year, giving "(Y+1)-1-1" to
            // "(Y+1)-2-1".
            mSelMonth = mSelMonth + 1;
            if (mSelMonth == 13) {
                mSelMonth = 1;
                mSelYear = mSelYear + 1;
                startDate = String.valueOf(mSelYear) + "-1-1";
                endDate = String.valueOf(mSelYear) + "-"
                        + String.valueOf(mSelMonth + 1) + "-1";
                date_lab.setText(mSelYear + year + mSelMonth + month + "-"
                        + mSelYear + year + (mSelMonth + 1) + month);
            } else {
                // If the month has just become 12, the end wraps into the next year; from 11 this
                // gives "Y-12-1" to "(Y+1)-1-1".
                if (mSelMonth + 1 == 13) {
                    startDate = String.valueOf(mSelYear) + "-"
                            + String.valueOf(mSelMonth) + "-1";
                    endDate = String.valueOf(mSelYear + 1) + "-1-1";
                    date_lab.setText(mSelYear + year + mSelMonth + month + "-"
                            + (mSelYear + 1) + year + 1 + month);
                } else {
                    startDate = String.valueOf(mSelYear) + "-"
                            + String.valueOf(mSelMonth) + "-1";
                    endDate = String.valueOf(mSelYear) + "-"
                            + String.valueOf(mSelMonth + 1) + "-1";
                    date_lab.setText(mSelYear + year + mSelMonth + month + "-"
                            + mSelYear + year + (mSelMonth + 1) + month);
                }
            }
        } else if ("year".equals(by)) {
            // The year steps forward and the window is rebuilt from "Y-1-1" to "(Y+1)-1-1".
            mSelYear = mSelYear + 1;
            startDate = String.valueOf(mSelYear) + "-1-1";
            endDate = String.valueOf(mSelYear + 1) + "-1-1";
            date_lab.setText(mSelYear + year + "-" + (mSelYear + 1) + year);
        }

        selectIndex = selectIndex + 1;
        // Back at the period that contains today, the right button is hidden again. Hiding it is
        // the only thing that stops stepping into future windows.
        if (selectIndex == 0) {
            if (View.VISIBLE == right_btn.getVisibility()) {
                right_btn.setVisibility(View.INVISIBLE);
            }
        }
        listRecordWeight();
    }

    @Override
    public void onRefresh() {
        // A pull gesture reloads the current window without moving it.
        listRecordWeight();
    }

    /**
     * 接收更新广播
     */
    private BroadcastReceiver updatereceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each `UPDATE_ACTION` broadcast reloads the window currently selected, without
            // resetting it to today.
            listRecordWeight();
        }
    };
}
