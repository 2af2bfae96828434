/*
 * Shows the logged-in user's health report. onCreate builds the views and posts a delayed message
 * to datahandler, which runs detailWeight. That method sends a GET request, and the reply's
 * "result" object is handed on the UI thread to analysisData, which fills the labels, progress
 * bars and trend chart. A pull to refresh calls detailWeight again. A second handler re-posts
 * itself every two seconds to show the step count, and onDestroy clears both handlers. The left
 * button and back key finish with a result code, the right button shares an image of the scroll
 * view, and the up button scrolls to the top.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.AlertDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.service.StepDetector;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.ShareUtil;
import com.zalvavex.scale.util.SurfaceControl;
import com.zalvavex.scale.view.CircleView;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.GraphChartView2;
import com.zalvavex.scale.view.MyProgressBar;
import com.zalvavex.scale.view.RefreshLayout;
import com.zalvavex.scale.view.TrapezoidProgressView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HealthyReportActivity extends Activity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used both as the log tag and as the page name passed to the analytics calls in onResume and
     * onPause.
     */
    private final String TAG = getClass().getSimpleName();
    private ImageView head_icon, up_to_top;
    private ImageView sex_img, trend_icon;
    private TextView nickname, trend_kg_unit, trend_weight_lab, weight_lab, waist_lab, hipline_lab, height_lab,
            select_month_lab;
    private TextView current_weight_text, current_bmi_text;
    private MyProgressBar bmi_progress, bfr_progress, whr_progress, bmr_progress;
    private RelativeLayout linechart_layout;
    private TextView step_lab;
    private ScrollView main_scrollview;
    private GraphChartView2 chart_weight_trend;
    private TrapezoidProgressView calorie_progress;
    private CircleView circleview;
    /**
     * Weight unit read from the "key_unit" preference, defaulting to the kg string; analysisData
     * converts weights to pounds when it contains the lb string.
     */
    private String unit;
    private RequestManager glideRequest;
    private DisplayMetrics mDisplayMetrics;
    private int density;
    private Resources res;
    private RefreshLayout swipeRefreshLayout;

    /**
     * Each message sets the step label from StepDetector.CURRENT_SETP and posts the next message
     * 2000 ms later, so the first message from initView starts a loop that runs until onDestroy
     * removes its messages.
     */
    private Handler stepHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            step_lab.setText(StepDetector.CURRENT_SETP + res.getString(R.string.step));
            stepHandler.sendEmptyMessageDelayed(0, 2000);
        }
    };
    /**
     * Its only message is posted by initView with a 500 ms delay; pull to refresh calls
     * detailWeight directly through onRefresh.
     */
    private Handler datahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            detailWeight();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // requestWindowFeature has to come before setContentView, which is why it sits above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        glideRequest = Glide.with(this);
        setContentView(R.layout.activity_healthy_report);
        res = getResources();
        mDisplayMetrics = res.getDisplayMetrics();
        // The cast drops the fraction, so a density of 2.75 is stored as 2.
        density = (int) mDisplayMetrics.density;
        initView();
        // showNoticeToEdit sets this shared flag, so the notice is shown only once while the flag
        // stays true.
        if (!GVariable.isShowedNoticeToEdit) {
            showNoticeToEdit();
        }
    }

    /**
     * The flag is set as soon as the dialog is shown, not when it is confirmed. Confirming opens
     * WritePersonInfoActivity with "edit" set to true and finishes this activity.
     */
    private void showNoticeToEdit() {
        AlertDialog.AlertListener2 mAlertListener2 = new AlertDialog.AlertListener2() {

            @Override
            public void alert() {
                Intent intent = new Intent(HealthyReportActivity.this, WritePersonInfoActivity.class).putExtra("edit", true);
                startActivity(intent);
                finish();

            }
        };
        AlertDialog mAlertDialog = new AlertDialog(HealthyReportActivity.this, mAlertListener2, res
                .getString(R.string.please_write_right_info_to_get_right_health_report), res.getString(R.string.sure));
        mAlertDialog.show();
        GVariable.isShowedNoticeToEdit = true;
    }

    private void initView() {
        swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
        findViewById(R.id.red_dotted_line_shape_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.red_dotted_line_shape_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        unit = PreferenceUtil.getString(this, "key_unit", res.getString(R.string.kg));
        TextView left_btn = (TextView) findViewById(R.id.left_btn);
        AliIconUtil.initIcon(this, left_btn);
        left_btn.setOnClickListener(this);
        main_scrollview = (ScrollView) findViewById(R.id.main_scrollview);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        nickname = (TextView) findViewById(R.id.nickname);
        trend_kg_unit = (TextView) findViewById(R.id.trend_kg_unit);
        weight_lab = (TextView) findViewById(R.id.weight_lab);
        circleview = (CircleView) findViewById(R.id.circleview);
        current_weight_text = (TextView) findViewById(R.id.current_weight_text);
        current_bmi_text = (TextView) findViewById(R.id.current_bmi_text);
        trend_icon = (ImageView) findViewById(R.id.trend_icon);
        trend_weight_lab = (TextView) findViewById(R.id.trend_weight_lab);
        head_icon = (ImageView) findViewById(R.id.head_icon);
        waist_lab = (TextView) findViewById(R.id.waist_lab);
        hipline_lab = (TextView) findViewById(R.id.hipline_lab);
        height_lab = (TextView) findViewById(R.id.height_lab);
        bmi_progress = (MyProgressBar) findViewById(R.id.bmi_progress);
        bfr_progress = (MyProgressBar) findViewById(R.id.bfr_progress);
        whr_progress = (MyProgressBar) findViewById(R.id.whr_progress);
        bmr_progress = (MyProgressBar) findViewById(R.id.bmr_progress);
        select_month_lab = (TextView) findViewById(R.id.select_month_lab);
        linechart_layout = (RelativeLayout) findViewById(R.id.linechart_layout);
        chart_weight_trend = (GraphChartView2) findViewById(R.id.chart_weight_trend);
        calorie_progress = (TrapezoidProgressView) findViewById(R.id.calorie_progress);
        step_lab = (TextView) findViewById(R.id.step_lab);
        up_to_top = (ImageView) findViewById(R.id.up_to_top);
        LinearLayout right_btn = (LinearLayout) findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);
        up_to_top.setOnClickListener(this);

        TextView weight_unit_lab = (TextView) findViewById(R.id.weight_unit_lab);
        TextView current_weight_unit = (TextView) findViewById(R.id.current_weight_unit);

        weight_unit_lab.setText(unit);
        trend_kg_unit.setText(unit);
        current_weight_unit.setText(unit);

        // The data request is delayed 500 ms and the first step update 1000 ms, so both run after
        // onCreate has finished.
        datahandler.sendEmptyMessageDelayed(0, 500);

        stepHandler.sendEmptyMessageDelayed(0, 1000);
        // The calorie count is stored as a string. A parse failure leaves 0, and the int cast
        // truncates, so "123.9" shows as 123.
        float mCalorie = 0;
        try {
            mCalorie = Float.parseFloat(PreferenceUtil.getString(this, "COUNT_CALORIE", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            calorie_progress.setProgress((int) mCalorie);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a stored token. It shows the refresh spinner, sends the request through OkHttpUtil,
     * and stops the spinner in both callback paths.
     */
    private void detailWeight() {
        String msgToken = PreferenceUtil.getString(this, "key_token", null);
        // Without a token the method returns, clearing any spinner started by the pull gesture.
        if (TextUtils.isEmpty(msgToken)) {
            swipeRefreshLayout.setRefreshing(false);
            HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
            return;
        }
        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setRefreshing(true);

        String requestId = HkApplication.application.getAppId();
        String imei = HkApplication.getIMEI(this);
        // A LinkedHashMap keeps insertion order, so the parameters reach attachHttpGetParams in
        // the order they are put here.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("requestId", requestId);
        params.put("msgToken", msgToken);
        params.put("deviceId", imei);
        params.put("method", "detailWeight");
        params.put("platType", "Android");
        params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
        String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
        Request request = new Request.Builder().url(requestUrl).build();
        // OkHttp calls these methods off the main thread, so every view change inside them goes
        // through runOnUiThread.
        final Callback callback = new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        HLog.showToast(HealthyReportActivity.this, R.string.getinfo_failed_check_network,
                                Toast.LENGTH_SHORT);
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

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // The body is read and parsed on the callback thread. A JSONException is
                    // routed to onFailure as a wrapped IOException, so a malformed reply gives the
                    // same network toast and stops the spinner.
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (swipeRefreshLayout != null) {
                                try {
                                    swipeRefreshLayout.setRefreshing(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The spinner is stopped first either way. An error containing "500"
                            // is only logged, and a reply with neither such an error nor a result
                            // object changes nothing else on screen.
                            JSONObject result = jsonObject.optJSONObject("result");
                            String error = jsonObject.optString("error");
                            if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                HLog.i(TAG, "detailWeight/setRequestURI", error);
                            } else if (result != null) {
                                analysisData(result);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(response.request(), new IOException(e));
                }
            }
        };
        OkHttpUtil.get(request, callback);
    }

    /**
     * Expects "detailWeight", "appListWeightResult" and "sumRecord" objects. optString returns ""
     * for a missing key, and Float.parseFloat("") throws, so any missing object or unguarded
     * number jumps to the outer catch and leaves the views after that step unchanged.
     */
    private void analysisData(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONObject detailWeight = jsonObject.optJSONObject("detailWeight");
                JSONObject appListWeightResult = jsonObject.optJSONObject("appListWeightResult");
                JSONObject sumRecord = jsonObject.optJSONObject("sumRecord");
                JSONArray listBMI = appListWeightResult.optJSONArray("listBMI");// BMI集合
                JSONArray listRecordWeight = appListWeightResult.optJSONArray("listRecordWeight");// 体重集合
                ArrayList<Float> bmis = new ArrayList<Float>();
                ArrayList<String> times = new ArrayList<String>();
                float standardBmi = 0, standardMaxBmi, standardMaxWeight, standardMinBmi, standardMinWeight;
                // The five values are parsed in order, and the first failure skips the rest.
                // standardBmi keeps 0 if its own parse fails.
                try {
                    standardBmi = Float.parseFloat(appListWeightResult.optString("standardBmi"));
                    standardMaxBmi = Float.parseFloat(appListWeightResult.optString("standardMaxBmi"));
                    standardMaxWeight = Float.parseFloat(appListWeightResult.optString("standardMaxWeight"));
                    standardMinBmi = Float.parseFloat(appListWeightResult.optString("standardMinBmi"));
                    standardMinWeight = Float.parseFloat(appListWeightResult.optString("standardMinWeight"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // From here on, the parses are not guarded individually, so one missing value
                // aborts the whole screen update.
                float standardWeight = Float.parseFloat(appListWeightResult.optString("standardWeight"));
                float targetBMI = Float.parseFloat(appListWeightResult.optString("targetBMI"));
                float targetWeight = Float.parseFloat(appListWeightResult.optString("targetWeight"));
                // Saved in the server's unit, before the pound conversion further down changes
                // targetWeight.
                PreferenceUtil.setString(this, "target_weight", String.valueOf(targetWeight));
                float waistline = Float.parseFloat(appListWeightResult.optString("waistline"));
                float height = Float.parseFloat(appListWeightResult.optString("height"));
                float hipline = Float.parseFloat(appListWeightResult.optString("hipline"));

                float metabolism = Float.parseFloat(detailWeight.optString("metabolism"));
                float currentWeight = Float.parseFloat(detailWeight.optString("currentWeight"));
                float bMI = Float.parseFloat(detailWeight.optString("bMI"));
                float wHR = Float.parseFloat(detailWeight.optString("wHR"));
                // The absolute value is taken, so a negative fat rate is drawn as positive.
                float fatRate = Math.abs(Float.parseFloat(detailWeight.optString("fatRate")));
                float lostWeight = Float.parseFloat(detailWeight.optString("lostWeight"));
                String nickName = detailWeight.optString("nickName");
                String userImg = detailWeight.optString("userImg");
                String gender = detailWeight.optString("gender");
                PreferenceUtil.setString(this, "user_sex", gender);
                PreferenceUtil.setString(this, "user_image", userImg);
                PreferenceUtil.setString(this, "username", nickName);
                int steps = Integer.parseInt(sumRecord.optString("steps"));

                // Gender is matched against the localized "man" string; any other value gets the
                // girl icon.
                if (res.getString(R.string.man).equals(gender)) {
                    sex_img.setImageResource(R.drawable.boy_icon);
                } else {
                    sex_img.setImageResource(R.drawable.girl_icon);
                }
                nickname.setText(nickName);
                // lostWeight is shown as a magnitude in both branches; its sign is shown only by
                // the trend icon's rotation below.
                if (unit.contains(res.getString(R.string.lb))) {
                    currentWeight = DataUtil.getPound(currentWeight);
                    current_weight_text.setText(String.valueOf(currentWeight));
                    float lostWeightf = Math.abs(lostWeight);
                    trend_weight_lab.setText(String.valueOf(DataUtil.getPound(lostWeightf)));
                    targetWeight = DataUtil.getPound(targetWeight);
                    weight_lab.setText(String.valueOf(targetWeight));
                } else {
                    current_weight_text.setText(String.valueOf(currentWeight));
                    trend_weight_lab.setText(String.valueOf(Math.abs(lostWeight)));
                    weight_lab.setText(String.valueOf(targetWeight));
                }
                current_bmi_text.setText(String.valueOf(bMI));
                try {
                    glideRequest.load(userImg).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.user_default).transform(new GlideCircleTransform(this)).into(head_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the weight after any pound conversion, doubled and truncated: 65.4 gives a
                // progress of 130.
                circleview.setProgress((int) (currentWeight * 2));
                if (lostWeight < 0) {
                    trend_icon.setRotation(180);
                } else {
                    trend_icon.setRotation(0);
                }
                // The int cast truncates, so a waistline of 80.6 is shown as "80cm".
                waist_lab.setText((int) waistline + "cm");
                hipline_lab.setText((int) hipline + "cm");
                height_lab.setText((int) height + "cm");
                bmi_progress.setMax(50);
                bmi_progress.setTipText(detailWeight.optString("bMIComment"));
                bmi_progress.setProgress(bMI);
                bfr_progress.setTipText(detailWeight.optString("fatRateComment"));
                // Fat rate and WHR are capped at 100 before they reach their bars.
                if (fatRate > 100) {
                    fatRate = 100;
                }
                bfr_progress.setProgress(fatRate);
                whr_progress.setTipText(detailWeight.optString("wHRComment"));
                if (wHR > 100) {
                    wHR = 100;
                }
                whr_progress.setProgress(wHR);
                bmr_progress.setTipText(detailWeight.optString("metabolismComment"));
                // metabolism shown as a percentage of 2000, at least 1
                if (metabolism >= 2000) {
                    metabolism = 100;
                } else {
                    metabolism = metabolism / 2000 * 100;
                    if (metabolism < 1) {
                        metabolism = 1;
                    }
                }
                bmr_progress.setProgress(metabolism);

                // listSize is the longer of the two arrays. If one array is shorter, opt returns
                // null for the missing index, and the optString call on it throws inside the
                // per-entry catch, so that entry is skipped in all three lists.
                int listSize = listBMI.length();
                if (listSize < listRecordWeight.length()) {
                    listSize = listRecordWeight.length();
                }
                String maxWeightAxis = appListWeightResult.optString("maxWeightAxis");
                String minWeightAxis = appListWeightResult.optString("minWeightAxis");
                String maxBmiAxis = appListWeightResult.optString("maxBmiAxis");
                String minBmiAxis = appListWeightResult.optString("minBmiAxis");

                ArrayList<Float> weightList = new ArrayList<Float>();
                ArrayList<Float> bmiList = new ArrayList<Float>();
                ArrayList<String> dateList = new ArrayList<String>();
                // Four gridline weights from the max axis down to the min axis in thirds: with max
                // 80 and min 50, diff is 10, giving 80, 70, 60, 50. If any of the four axis
                // strings fails to parse, the array stays all zeros.
                float[] weightLine = new float[4];
                float standardWeightF = 0, standardBmiF = 0;
                try {
                    standardWeightF = DataUtil.getAccurateToFloatOne(standardWeight);
                    standardBmiF = DataUtil.getAccurateToFloatOne(standardBmi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    float maxWeightAxisF = Float.parseFloat(maxWeightAxis);
                    float minWeightAxisF = Float.parseFloat(minWeightAxis);
                    float maxBmiAxisF = Float.parseFloat(maxBmiAxis);
                    float minBmiAxisF = Float.parseFloat(minBmiAxis);
                    float diffWeight = (maxWeightAxisF - minWeightAxisF) / 3;
                    for (int i = 0; i < 4; i++) {
                        weightLine[i] = DataUtil.getAccurateToFloatOne(maxWeightAxisF - diffWeight * i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both branches read the first min(listSize, 5) entries, so the chart shows at
                // most five points.
                if (listSize < 5) {
                    for (int i = 0; i < listSize; i++) {
                        try {
                            JSONObject jsonObj = (JSONObject) listBMI.opt(i);
                            JSONObject jsonObj2 = (JSONObject) listRecordWeight.opt(i);
                            String dateString = jsonObj.optString("date");
                            // Drops the first five characters, so a "yyyy-MM-dd" value becomes
                            // "MM-dd". A date shorter than five characters throws, and the entry
                            // is skipped.
                            dateString = dateString.substring(5, dateString.length());
                            float weight = Float.parseFloat(jsonObj2.optString("weight"));
                            float bmi = Float.parseFloat(jsonObj.optString("bMI"));
                            weightList.add(weight);
                            bmiList.add(bmi);
                            dateList.add(dateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        try {
                            JSONObject jsonObj = (JSONObject) listBMI.opt(i);
                            JSONObject jsonObj2 = (JSONObject) listRecordWeight.opt(i);
                            String dateString = jsonObj.optString("date");
                            dateString = dateString.substring(5, dateString.length());
                            float weight = Float.parseFloat(jsonObj2.optString("weight"));
                            float bmi = Float.parseFloat(jsonObj.optString("bMI"));
                            weightList.add(weight);
                            bmiList.add(bmi);
                            dateList.add(dateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (weightList != null && bmiList != null && dateList != null && weightLine != null) {
                    HLog.e(TAG, "analysisData", "weightList=" + weightList.size() + "  ,bmiList=" + bmiList.size()
                            + " ,listSize=" + listSize);
                    // The chart gets the point lists, the gridline weights, and the standard
                    // weight and BMI rounded by DataUtil.getAccurateToFloatOne, which stay 0 if
                    // that rounding threw.
                    chart_weight_trend.setData(weightList, bmiList, dateList, weightLine, standardWeightF,
                            standardBmiF);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back returns result MainEnActivity.FromHealthyReport, the same as the left button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(MainEnActivity.FromHealthyReport);
                finish();
                break;
            default:
                // Keys other than back keep the default handling and its return value.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                setResult(MainEnActivity.FromHealthyReport);
                finish();
                break;
            case R.id.right_btn:
                // The whole scroll view content is captured as one bitmap, then shared through the
                // Chinese or the English path depending on HkApplication.isZh.
                Bitmap bm = SurfaceControl.getBitmapByScrollView(main_scrollview);
                if (HkApplication.isZh(this)) {
                    ShareUtil.shareToZh(this, bm);
                } else {
                    ShareUtil.shareToEn(this, bm);
                }
                break;
            case R.id.up_to_top:
                main_scrollview.smoothScrollTo(0, 0);
                break;

        }

    }

    /**
     * Paired with onPause so that each visible period is reported as one analytics page session
     * under TAG.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops the step loop, which would otherwise re-post itself
        // forever, and drops a data request that has not run yet.
        stepHandler.removeCallbacksAndMessages(null);
        datahandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        detailWeight();
    }

}
