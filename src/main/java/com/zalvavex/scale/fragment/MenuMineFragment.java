/*
 * Shows the signed-in user's profile page: avatar, nickname, follower and post counts, body stats
 * and a menu of links to other screens. Values come from three places. initData reads preferences,
 * my() sends a "my" request whose result analysisData shows and saves as a MyInfo row, and
 * analysisDataFromDB reads that row back when the request fails. guestbookRemind runs on its own
 * and only toggles a badge. A receiver registered in onCreateView and unregistered in
 * onDestroyView handles two actions, and onCreateView must have run before the public methods
 * touch the views.
 */
package com.zalvavex.scale.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.DiscoveryConcernActivity;
import com.zalvavex.scale.activity.DiscoveryFansListActivity;
import com.zalvavex.scale.activity.FamliyMemberActivity;
import com.zalvavex.scale.activity.HealthyReportActivity;
import com.zalvavex.scale.activity.MyDiscoveryActivity;
import com.zalvavex.scale.activity.SettingActivityNew;
import com.zalvavex.scale.activity.SuggestionsListNewActivity;
import com.zalvavex.scale.activity.WritePersonInfoActivity;
import com.zalvavex.scale.bean.MyInfo;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.RefreshLayout;
import com.zalvavex.scale.view.TrapezoidView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint NewApi warnings for every member of the class, so API-level checks are not
 * reported here.
 */
@SuppressLint("NewApi")
public class MenuMineFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the runtime simple class name. It is the log tag passed to HLog.i when a response's
     * error text contains "500".
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Broadcast action that re-applies the discovery-row visibility from
     * GVariable.currentFBPosition and then reloads the profile without the refresh indicator.
     */
    public static final String UPDATE_ACTION = "com.zalvavex.scale.UPDATE_ACTION.MenuMineFragment";
    /**
     * Broadcast action whose only effect is hiding the new-message badge flag_new_app.
     */
    public static final String SuggestionSaw = "com.zalvavex.scale.SuggestionSaw.MenuMineFragment";
    /**
     * Set in onCreateView before initView runs, because initView reads a colour from it. Every
     * label suffix (cm, kg, age_year) is later read from it as well.
     */
    private Resources res;

    private LinearLayout my_discovery_layout;
    private ImageView head_icon;
    private TrapezoidView head_bg;
    private TextView sex_lab;
    private TextView age_lab;
    private TextView nickname;
    private TextView address;
    private TextView personalized_signature_lab;
    private TextView personalized_signature;
    private TextView height_lab;
    private TextView weight_lab;
    private TextView fans_lab;
    private TextView dynamic_lab;
    private TextView concern_lab;
    /**
     * The badge that guestbookRemind shows for a positive guestBookNum and hides for zero or
     * negative. A SuggestionSaw broadcast also hides it.
     */
    private TextView flag_new_app;
    /**
     * Divider that always changes visibility together with my_discovery_layout, in refresh, the
     * receiver and update_my_discovery_layout.
     */
    private View middle_line_view;

    private RefreshLayout swipeRefreshLayout;
    /**
     * Bound to the host activity in onCreateView, and every avatar load goes through it. It stays
     * null if the view was created while the fragment was detached.
     */
    private RequestManager glideRequest;

    /**
     * Both network calls build a request only while this is null or differs from the stored
     * user_id. Within this class it is only read.
     */
    private String selectedUserId = null;
    /**
     * Makes initFragment do its badge request and preference fill once per fragment instance.
     * Later calls return without doing anything.
     */
    private boolean initThis = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Glide binding and receiver registration need a live activity, so both are skipped when
        // the fragment is detached. The layout is still inflated in that case.
        if (getActivity() != null) {
            glideRequest = Glide.with(getActivity());
            IntentFilter filter = new IntentFilter();
            filter.addAction(SuggestionSaw);
            filter.addAction(UPDATE_ACTION);
            // The receiver is registered on the activity for both actions. The exact object is
            // kept in registeredReceiver so teardown unregisters that same instance.
            getActivity().registerReceiver(updateReceiver, filter);
            registeredReceiver = updateReceiver;
        }
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_menu_mine, container, false);
        // Must come before initView, which reads resources through res.
        res = getResources();
        // initView also starts a quiet profile load, so a request may be in flight as soon as the
        // view is returned.
        initView(view);
        return view;
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * The receiver object actually registered. It is kept apart from updateReceiver because
     * setUpdateReceiver can replace that field after registration, and unregistering must target
     * the registered instance.
     */
    private BroadcastReceiver registeredReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only when something was registered and the activity is still reachable.
        // Nulling the field afterwards prevents a second unregister, which Android rejects with
        // IllegalArgumentException.
        if (registeredReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(registeredReceiver);
            registeredReceiver = null;
        }
    }

    /**
     * Binds every view field, routes clicks to onClick and starts a silent profile load. When
     * detached, the whole body is skipped and every view field stays null, so later calls that
     * touch views depend on this having run while attached.
     */
    private void initView(View view){
        if (getActivity() != null) {
            swipeRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            // Sets the pull-to-refresh indicator colour. Pulling calls onRefresh, because this
            // fragment is registered as the listener.
            swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
            swipeRefreshLayout.setOnRefreshListener(this);
            middle_line_view=view.findViewById(R.id.middle_line_view);

            TextView right_btn=(TextView)view.findViewById(R.id.right_btn);
            flag_new_app=(TextView)view.findViewById(R.id.flag_new_app);
            // The badge and the arrow or edit labels get their glyph setup from AliIconUtil before
            // they are displayed.
            AliIconUtil.initIcon(getActivity(), flag_new_app);

            age_lab=(TextView)view.findViewById(R.id.age_lab);
            TextView edit_text = (TextView)view.findViewById(R.id.edit_text);
            address = (TextView)view.findViewById(R.id.address);
            height_lab = (TextView)view.findViewById(R.id.height_lab);
            weight_lab = (TextView)view.findViewById(R.id.weight_lab);
            my_discovery_layout = (LinearLayout) view.findViewById(R.id.my_discovery_layout);
            personalized_signature_lab = (TextView)view.findViewById(R.id.personalized_signature_lab);
            personalized_signature = (TextView)view.findViewById(R.id.personalized_signature);
            dynamic_lab = (TextView)view.findViewById(R.id.dynamic_lab);
            concern_lab = (TextView)view.findViewById(R.id.concern_lab);
            fans_lab = (TextView)view.findViewById(R.id.fans_lab);

            LinearLayout dynamic_layout = (LinearLayout)view.findViewById(R.id.dynamic_layout);
            LinearLayout fans_lab_click = (LinearLayout) view.findViewById(R.id.fans_lab_click);
            LinearLayout concern_layout = (LinearLayout)view.findViewById(R.id.concern_layout);
            LinearLayout edit_btn = (LinearLayout)view.findViewById(R.id.edit_btn);
            // The three count tiles and the edit tile all send clicks to onClick, which tells them
            // apart by view id.
            dynamic_layout.setOnClickListener(this);
            edit_btn.setOnClickListener(this);
            concern_layout.setOnClickListener(this);
            fans_lab_click.setOnClickListener(this);


            // The avatar is drawn twice: head_icon as a round crop and head_bg as the full picture
            // behind the header.
            head_icon= (ImageView) view.findViewById(R.id.head_icon);
            head_bg= (TrapezoidView) view.findViewById(R.id.head_bg);
            sex_lab= (TextView) view.findViewById(R.id.sex_lab);
            nickname= (TextView) view.findViewById(R.id.nickname);
            TextView fb_left_arrow = (TextView)view.findViewById(R.id.fb_left_arrow);
            TextView report_left_arrow = (TextView)view.findViewById(R.id.report_left_arrow);
            TextView instructions_left_arrow = (TextView)view.findViewById(R.id.instructions_left_arrow);
            TextView suggestions_left_arrow = (TextView)view.findViewById(R.id.suggestions_left_arrow);
            RelativeLayout fb_left_arrow_layout = (RelativeLayout) view.findViewById(R.id.fb_left_arrow_layout);
            RelativeLayout report_left_arrow_layout = (RelativeLayout) view.findViewById(R.id.report_left_arrow_layout);
            RelativeLayout instructions_left_arrow_layout = (RelativeLayout) view.findViewById(R.id.instructions_left_arrow_layout);
            RelativeLayout suggestions_left_arrow_layout = (RelativeLayout) view.findViewById(R.id.suggestions_left_arrow_layout);

            fb_left_arrow_layout.setOnClickListener(this);

            AliIconUtil.initIcon(getActivity(), edit_text);
            AliIconUtil.initIcon(getActivity(), fb_left_arrow);
            AliIconUtil.initIcon(getActivity(), report_left_arrow);
            AliIconUtil.initIcon(getActivity(), instructions_left_arrow);
            // Each menu row listens on its whole RelativeLayout container, so a tap anywhere on
            // the row reaches onClick, not only a tap on the arrow glyph.
            AliIconUtil.initIcon(getActivity(), suggestions_left_arrow);
            //setting
            right_btn.setOnClickListener(this);
            //home_family_members
            fb_left_arrow_layout.setOnClickListener(this);
            //healthyReport
            report_left_arrow_layout.setOnClickListener(this);
            //user_manual
            instructions_left_arrow_layout.setOnClickListener(this);
            //suggestion_list
            suggestions_left_arrow_layout.setOnClickListener(this);

            //自动刷新
            my(false);

        }

    }
    /**
     * Called from outside this class. The first call fetches the badge count and fills labels from
     * preferences, and later calls do nothing. It writes to views, so onCreateView must already
     * have run while attached.
     */
    public void initFragment() {
        if (!initThis) {
            guestbookRemind();
            initData();
            initThis = true;
        }
    }

    /**
     * Fills labels from preference values saved elsewhere. Each field sits in its own try block,
     * so a failure on one field still leaves the others applied. Fields with empty values keep the
     * text the layout or an earlier load set.
     */
    private void initData() {
        try {
            // A missing username is read as null, and TextView shows null text as empty.
            nickname.setText(PreferenceUtil.getString(getActivity(), "username", null));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // The same URL goes to both avatar views. head_icon gets a circular transform with
            // user_default as its error image, and head_bg gets the untransformed image with site
            // as its error image. DiskCacheStrategy.ALL caches both the source and the transformed
            // result.
            String userImg=PreferenceUtil.getString(getActivity(), "user_image", null);
            if (!TextUtils.isEmpty(userImg)) {
                try {
                    glideRequest.load(userImg)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.user_default)
                            .transform(new GlideCircleTransform(getActivity()))
                            .into(head_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    glideRequest.load(userImg)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.site)
                            .into(head_bg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String userHeight = PreferenceUtil.getString(getActivity(), "user_height", null);
            if (!TextUtils.isEmpty(userHeight)) {
                // Appends the cm string to the stored value, so a stored "170" shows as "170"
                // followed by that unit.
                height_lab.setText(userHeight + res.getString(R.string.cm));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String userWeight = PreferenceUtil.getString(getActivity(), "user_weight", null);
            if (!TextUtils.isEmpty(userWeight)) {
                // Builds the weight resource, a colon, the value and the kg resource. A stored
                // "65" shows as the weight text, ":65", then the kg text.
                weight_lab.setText(res.getString(R.string.weight)+":"+userWeight+res.getString(R.string.kg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String userAge = PreferenceUtil.getString(getActivity(), "user_age", null);
            if (!TextUtils.isEmpty(userAge)) {
                // A stored "30" shows as "30" followed by the age_year string.
                age_lab.setText(userAge + res.getString(R.string.age_year));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            //setting
            case R.id.right_btn:
                if (getActivity() != null) {
                    intent.setClass(getActivity(), SettingActivityNew.class);
                    startActivity(intent);
                }
                break;
            case R.id.edit_btn:
                if (getActivity() != null) {
                    try {
                        // Opens the profile editor with the boolean extra edit set to true.
                        // Exceptions from starting it are caught and only printed.
                        Intent intent1 = new Intent(getActivity(),WritePersonInfoActivity.class).putExtra("edit", true);
                        startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.fans_lab_click:
                if(getActivity()!=null){
                    // Tourist gate: when the isTourist preference is true, a login-required toast
                    // is shown and no screen opens. The same gate guards the family, discovery and
                    // concern entries, while settings, edit, report, manual and suggestions open
                    // for anyone.
                    if (getActivity() != null && PreferenceUtil.getBoolean(getActivity(),"isTourist",false)) {
                        HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
                    } else {
                        intent.setClass(getActivity(), DiscoveryFansListActivity.class);
                        intent.putExtra("fromMine", true);
                        // The list title is two string resources joined directly, with no
                        // separator. fromMine tells the list it was opened from this page.
                        intent.putExtra("title", res.getString(R.string.i)+res.getString(R.string.sfans));
                        startActivity(intent);
                    }
                }
                break;
            //home_family_members
            case R.id.fb_left_arrow_layout:
                if (getActivity() != null) {
                    if (getActivity() != null && PreferenceUtil.getBoolean(getActivity(),"isTourist",false)) {
                        HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
                    } else {
                        intent.setClass(getActivity(), FamliyMemberActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            //healthyReport
            case R.id.report_left_arrow_layout:
                if (getActivity() != null) {
                    intent.setClass(getActivity(), HealthyReportActivity.class);
                    startActivity(intent);
                }
                break;
            //user_manual
            case R.id.instructions_left_arrow_layout:
                if (getActivity() != null) {
                    try {
                        // The manual is a web page whose URL comes from the instructions_url
                        // resource and is opened through HkApplication.toWebView.
                        HkApplication.toWebView(res.getString(R.string.instructions_url), getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            //suggestion_list
            case R.id.suggestions_left_arrow_layout:
                if (getActivity() != null) {
                    intent.setClass(getActivity(), SuggestionsListNewActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.dynamic_layout://我的发现
                if(getActivity()!=null){
                    if (getActivity() != null && PreferenceUtil.getBoolean(getActivity(),"isTourist",false)) {
                        HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
                    } else {
                        intent.setClass(getActivity(), MyDiscoveryActivity.class);
                        intent.putExtra("fromMine", true);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.concern_layout:	//关注列表
                if(getActivity()!=null){
                    if (getActivity() != null && PreferenceUtil.getBoolean(getActivity(),"isTourist",false)) {
                        HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
                    } else {
                        intent.setClass(getActivity(), DiscoveryConcernActivity.class);
                        intent.putExtra("fromMine", true);
                        intent.putExtra("title", res.getString(R.string.i)+res.getString(R.string.sconcern));
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 个人信息接口
     */
    private void my(final boolean loading){
        // Sends the "my" request with the key_token preference. With loading true, the call was
        // started by the user: the indicator is shown and failures toast. With false, the call is
        // silent. The response is shown and saved by analysisData, and a network failure falls
        // back to the saved row.
        if (getActivity() != null) {
            // Captured once and reused by the callbacks. It is the key for the fallback database
            // lookup and the userid stored on the new row.
            final String USER_ID = PreferenceUtil.getString(getActivity(), "user_id", null);
            if (selectedUserId == null || !selectedUserId.equals(USER_ID)) {
                final String msgToken =PreferenceUtil.getString(getActivity(), "key_token", null);
                // Without a token no request is sent and a user-started refresh indicator is stopped.
                if (!TextUtils.isEmpty(msgToken)) {
                    if (loading) {
                        // Measuring with zero (unspecified) specs gives the layout dimensions, so
                        // the indicator can be shown even before the first layout pass.
                        swipeRefreshLayout.measure(0, 0);
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    // Request identity sent with every call: the application id and the device
                    // IMEI, plus brand and model text as platDesc.
                    String requestId = HkApplication.application.getAppId();
                    String imei = HkApplication.getIMEI(getActivity());

                    // LinkedHashMap keeps the parameters in the order they are put, so
                    // attachHttpGetParams sees requestId first and platDesc last.
                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("requestId", requestId);
                    params.put("msgToken", msgToken);
                    params.put("deviceId", imei);
                    params.put("method", "my");//method
                    params.put("platType", "Android");
                    params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                    String requestUrl = OkHttpUtil
                            .attachHttpGetParams(Urls.address, params);
                    Request request = new Request.Builder()
                            .url(requestUrl)
                            .build();
                    // OkHttp calls back on a background thread, so every view change is posted
                    // with runOnUiThread. getActivity is checked before posting and again inside
                    // the Runnable, because the fragment can detach between the two.
                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                            // The indicator is stopped and the saved row read only when the
                            // activity is still attached at failure time. The toast additionally
                            // needs loading to be true.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            if (loading) {
                                                HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_LONG);
                                            }
                                        }
                                        // Stops the indicator first, then reads the saved MyInfo
                                        // for USER_ID, so an offline refresh still shows the last
                                        // profile received.
                                        if (swipeRefreshLayout != null) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                        //得到本地数据
                                        analysisDataFromDB(USER_ID);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {

                            try {
                                // The body is read and parsed on the background thread. Parse
                                // errors are caught below, where the indicator is stopped for a
                                // malformed response.
                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                if (getActivity()!= null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (swipeRefreshLayout != null) {
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                            // Error text containing "500", such as "500 server",
                                            // is only logged and the views stay as they are.
                                            // Otherwise the result object goes to analysisData,
                                            // and a body with no result object changes nothing.
                                            // The indicator has already stopped in every case.
                                            String error = jsonObject.optString("error");
                                            if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                                HLog.i(TAG, "my/setRequestURI", error);
                                            } else {
                                                JSONObject result = jsonObject.optJSONObject("result");
                                                if (result != null) {
                                                    //分析数据
                                                    analysisData(result, USER_ID, msgToken);
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (swipeRefreshLayout != null) {
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                            // A malformed body stops the indicator. Only a
                                            // user-started refresh also gets the network toast.
                                            if (loading && getActivity() != null) {
                                                HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_LONG);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    };
                    // Hands the request to OkHttpUtil, which runs it and reports back through the
                    // callback above.
                    OkHttpUtil.get(request, callback);
                } else if (loading && swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * 留言消息数量
     */
    public void guestbookRemind() {
        // Fetches the unread message count and toggles flag_new_app. It uses the main_token
        // preference, not key_token as my() does, and never touches the refresh indicator. On a
        // network failure it toasts even when nothing started it by hand.
        if (getActivity() != null) {
            final String USER_ID = PreferenceUtil.getString(getActivity(), "user_id", null);
            if (selectedUserId == null || !selectedUserId.equals(USER_ID)) {
                // An empty main_token sends no request, and the badge keeps whatever visibility it
                // had.
                final String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
                if (!TextUtils.isEmpty(msgToken)) {
                    String requestId = HkApplication.application.getAppId();
                    String imei = HkApplication.getIMEI(getActivity());

                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("requestId", requestId);
                    params.put("msgToken", msgToken);
                    params.put("deviceId", imei);
                    params.put("method", "guestbookRemind");//method
                    params.put("platType", "Android");
                    params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
                    String requestUrl = OkHttpUtil
                            .attachHttpGetParams(Urls.address, params);
                    Request request = new Request.Builder()
                            .url(requestUrl)
                            .build();
                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {

                            try {
                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                if (getActivity()!= null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same "500" rule as in my(): such an error is only
                                            // logged and the badge stays as it was.
                                            String error = jsonObject.optString("error");
                                            if (!TextUtils.isEmpty(error) && error.contains("500")) {
                                                HLog.i(TAG, "guestbookRemind/setRequestURI", error);
                                            } else {
                                                JSONObject result = jsonObject.optJSONObject("result");
                                                if (result != null) {
                                                    try {
                                                        // guestBookNum arrives as a string. "3" shows the
                                                        // badge and "0" hides it. A missing or non-numeric
                                                        // value throws NumberFormatException, which is
                                                        // caught, so the badge keeps its state.
                                                        int guestBookNum = Integer.parseInt(result.optString("guestBookNum"));
                                                        if (guestBookNum > 0) {
                                                            flag_new_app.setVisibility(View.VISIBLE);
                                                        } else {
                                                            flag_new_app.setVisibility(View.INVISIBLE);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    };
                    OkHttpUtil.get(request, callback);
                }
            }
        }
    }

    /**
     * Fills the labels from the saved MyInfo row whose userid matches. Each non-empty field
     * overwrites its label and empty ones keep the current text, except address and signature,
     * which are cleared. No matching row makes get(0) throw, and the outer catch leaves every view
     * unchanged.
     */
    private void analysisDataFromDB(String userid){
        try {
            // A parameterised where clause selects the rows for this user, and only the first is
            // used. analysisData normally keeps a single row.
            MyInfo mMyInfo = MyInfo.find(MyInfo.class, "userid=?", userid).get(0);
            if(mMyInfo == null)
            {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }else{
                if(!TextUtils.isEmpty(mMyInfo.getNickName())){
                    nickname.setText(mMyInfo.getNickName());
                }
                if(!TextUtils.isEmpty(mMyInfo.getUserImg())) {
                    try {
                        glideRequest.load(mMyInfo.getUserImg())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.user_default)
                                .transform(new GlideCircleTransform(getActivity()))
                                .into(head_icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        glideRequest.load(mMyInfo.getUserImg())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.site)
                                .into(head_bg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(!TextUtils.isEmpty(mMyInfo.getFollowerCount())){
                    fans_lab.setText(mMyInfo.getFollowerCount());
                }
                if(!TextUtils.isEmpty(mMyInfo.getDiscoverCount())){
                    dynamic_lab.setText(mMyInfo.getDiscoverCount());
                }
                if(!TextUtils.isEmpty(mMyInfo.getAttentionCount())){
                    concern_lab.setText(mMyInfo.getAttentionCount());
                }
                if(!TextUtils.isEmpty(mMyInfo.getGender())){
                    sex_lab.setText(mMyInfo.getGender());
                }
                if(!TextUtils.isEmpty(mMyInfo.getComeFrom())){
                    address.setText(mMyInfo.getComeFrom());
                    // Along with the label, the city is copied to the USER_CITY preference so it
                    // is available outside this fragment.
                    PreferenceUtil.setString(getActivity(), "USER_CITY", mMyInfo.getComeFrom());
                }else{
                    address.setText("");
                }
                if(!TextUtils.isEmpty(mMyInfo.getUserSignature())){
                    personalized_signature_lab.setText(mMyInfo.getUserSignature());
                    // The signature goes into USER_Signature, just as analysisData does for fresh
                    // data.
                    PreferenceUtil.setString(getActivity(), "USER_Signature", mMyInfo.getUserSignature());
                }else{
                    personalized_signature_lab.setText("");
                }
                if(!TextUtils.isEmpty(mMyInfo.getHeight())){
                    height_lab.setText(mMyInfo.getHeight()+res.getString(R.string.cm));
                }
                if(!TextUtils.isEmpty(mMyInfo.getWeight())){
                    weight_lab.setText(res.getString(R.string.weight)+":"+mMyInfo.getWeight()+res.getString(R.string.kg));
                }
                if(!TextUtils.isEmpty(mMyInfo.getAge())){
                    age_lab.setText(mMyInfo.getAge()+res.getString(R.string.age_year));
                }
                if (!TextUtils.isEmpty(mMyInfo.getBirthday())) {

                    // Birthday has no label here and is only mirrored into the user_birthday
                    // preference.
                    PreferenceUtil.setString(getActivity(), "user_birthday", mMyInfo.getBirthday());
                }


                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分析数据
     * @param jsonObject
     */
    private void analysisData(JSONObject jsonObject, String userid, String msgtoken) {
        if (jsonObject != null) {
            try {
                // Clearing the table before saving keeps the offline fallback to the latest
                // profile only. A failed delete is printed, and the new row is still saved.
                MyInfo.deleteAll(MyInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyInfo mMyInfo = new MyInfo();
            mMyInfo.setUserid(userid);
            mMyInfo.setMsgToken(msgtoken);

            //昵称
            if (jsonObject.optString("nickName")!=null) {
                String nickName = jsonObject.optString("nickName");
                nickname.setText(nickName);
                mMyInfo.setNickName(nickName);
            }
            //头像
            if (jsonObject.optString("userImg")!=null) {
                String userImg = jsonObject.optString("userImg");
                mMyInfo.setUserImg(userImg);
                try {
                    glideRequest.load(userImg)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.user_default)
                            .transform(new GlideCircleTransform(getActivity()))
                            .into(head_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    glideRequest.load(userImg)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.site)
                            .into(head_bg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //粉丝数
            if (jsonObject.optString("followerCount")!=null) {
                mMyInfo.setFollowerCount(jsonObject.optString("followerCount"));
                fans_lab.setText(jsonObject.optString("followerCount"));
            }
            //发现数
            if (jsonObject.optString("discoverCount")!=null) {
                dynamic_lab.setText(jsonObject.optString("discoverCount"));
                mMyInfo.setDiscoverCount(jsonObject.optString("discoverCount"));
            }
            //关注数
            if (jsonObject.optString("attentionCount")!=null) {
                concern_lab.setText(jsonObject.optString("attentionCount"));
                mMyInfo.setAttentionCount(jsonObject.optString("attentionCount"));
            }
            //性别
            if (jsonObject.optString("gender")!=null) {
                sex_lab.setText(jsonObject.optString("gender"));
                mMyInfo.setGender(jsonObject.optString("gender"));
            }
            //来自
            if (jsonObject.optString("comeFrom")!=null
                    && !jsonObject.optString("comeFrom").equals("null") && !jsonObject.optString("comeFrom").equals("未知")) {
                address.setText(jsonObject.optString("comeFrom"));
                mMyInfo.setComeFrom(jsonObject.optString("comeFrom"));
                PreferenceUtil.setString(getActivity(), "USER_CITY", jsonObject.optString("comeFrom"));
            }else{
                address.setText("");
            }
            //签名
            if (jsonObject.optString("userSignature")!=null) {
                personalized_signature_lab.setText(jsonObject.optString("userSignature"));
                mMyInfo.setUserSignature(jsonObject.optString("userSignature"));
                PreferenceUtil.setString(getActivity(), "USER_Signature", jsonObject.optString("userSignature"));
            }else{
                personalized_signature_lab.setText("");
            }
            //身高
            if (!TextUtils.isEmpty(jsonObject.optString("height"))) {
                height_lab.setText(jsonObject.optString("height")+res.getString(R.string.cm));
                mMyInfo.setHeight(jsonObject.optString("height"));
            }
            //体重
            if (!TextUtils.isEmpty(jsonObject.optString("weight"))) {
                mMyInfo.setWeight(jsonObject.optString("weight"));
                weight_lab.setText(res.getString(R.string.weight)+":"+jsonObject.optString("weight")+res.getString(R.string.kg));
            }
            //年龄
            if (!TextUtils.isEmpty(jsonObject.optString("age"))) {
                mMyInfo.setAge(jsonObject.optString("age"));
                age_lab.setText(jsonObject.optString("age")+res.getString(R.string.age_year));
            }
            //生日
            if (jsonObject.optString("birthday")!=null && getActivity()!=null) {
                mMyInfo.setBirthday(jsonObject.optString("birthday"));
                PreferenceUtil.setString(getActivity(), "user_birthday", jsonObject.optString("birthday"));
            }
            try {
                mMyInfo.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stops the indicator only while the layout is visible on screen.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isShown()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

    }


    /**
     * Sets the discovery row from GVariable.currentFBPosition, then reloads quietly. Position 0
     * shows the row and divider, and any other value (for example 2) hides both. The null check
     * skips the toggle before onCreateView, but my(false) still runs and only needs an attached
     * activity.
     */
    public void refresh(){
        if (GVariable.currentFBPosition != 0) {
            if (my_discovery_layout != null) {
                my_discovery_layout.setVisibility(View.GONE);
                middle_line_view.setVisibility(View.GONE);
            }
        } else {
            if (my_discovery_layout != null) {
                my_discovery_layout.setVisibility(View.VISIBLE);
                middle_line_view.setVisibility(View.VISIBLE);
            }
        }
        my(false);
    }

    /**
     * Handles the two actions registered in onCreateView on the main thread. UPDATE_ACTION repeats
     * refresh's visibility rule and reloads the profile silently. SuggestionSaw only hides the
     * badge. Unlike refresh, this receiver does no null check, because it is registered in
     * onCreateView and those views are expected to exist by then.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UPDATE_ACTION)) {
                if (GVariable.currentFBPosition != 0) {
                    my_discovery_layout.setVisibility(View.GONE);
                    middle_line_view.setVisibility(View.GONE);
                } else {
                    my_discovery_layout.setVisibility(View.VISIBLE);
                    middle_line_view.setVisibility(View.VISIBLE);
                }
                my(false);

            } else if (action.equals(SuggestionSaw)) {
                flag_new_app.setVisibility(View.INVISIBLE);
            }
        }
    };

    //updateReceiver
    public BroadcastReceiver getUpdateReceiver() {
        // Returns the current field value, which may differ from the registered instance if
        // setUpdateReceiver was called after onCreateView.
        return updateReceiver;
    }
    public void setUpdateReceiver(BroadcastReceiver updateReceiver) {
        // Replaces only the field. If called before onCreateView, the new receiver is the one
        // registered. If called after, the registered one stays active, and onDestroyView still
        // unregisters it through registeredReceiver.
        this.updateReceiver = updateReceiver;
    }

    //update_my_discovery_layout
    public void update_my_discovery_layout(){
        // Same visibility rule as refresh, without a reload and without null checks. It therefore
        // needs onCreateView to have run while attached.
        if (GVariable.currentFBPosition != 0) {
            my_discovery_layout.setVisibility(View.GONE);
            middle_line_view.setVisibility(View.GONE);
        } else {
            my_discovery_layout.setVisibility(View.VISIBLE);
            middle_line_view.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRefresh() {
        // A pull starts a user-driven profile load (indicator shown, failures toasted) and a badge
        // refresh at the same time. Only the profile call stops the indicator.
        my(true);
        guestbookRemind();
    }


}
