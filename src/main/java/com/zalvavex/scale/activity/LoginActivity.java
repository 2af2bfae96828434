/*
 * Runs the login screen with three ways in: SMS-code login, tourist login keyed on the device ID,
 * and QQ, Weibo or WeChat login through ShareSDK. Each of these posts a "register" form to
 * Urls.address through OkHttpUtil and, on success, saves the returned token and the first user
 * profile through PreferenceUtil and the ACache before opening the next screen. The SMS path has
 * its own order: sendSms posts method "sendSms", starts a countdown on vcHandler and keeps the
 * server's code in captcha, and login() checks the typed code against it before calling
 * register(). For third-party login, onClick starts platform authorization, the platform listener
 * turns the result into a ThreadLogin, and handler passes it to ThreadLoginMode. Network callbacks
 * hop back with runOnUiThread before touching views, and onCreate clears the stored session on a
 * background thread.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.Indexuser;
import com.zalvavex.scale.bean.MyInfo;
import com.zalvavex.scale.bean.ThreadLogin;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.LoginDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.CheckUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @description 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener
{
    /**
     * Log tag taken from the runtime class name, used by every HLog and Log call here.
     */
    private String TAG = getClass().getSimpleName();

    private EditText phone_editview;          // 手机号码
    private EditText captcha_edittext;          // 验证码输入框
    private TextView notice_captcha_lab;          // 获取验证码
    private Button login_btn;          // 登录

    private LinearLayout qq_login_btn;
    private LinearLayout weibo_login_btn;
    private LinearLayout weixin_login_btn;

    private TextView.OnEditorActionListener oneditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
                login();
            }
            return true;
        }

    };

    private LinearLayout captcha_layout;
    /**
     * Cache opened in onCreate; each successful login writes the raw "appUserInfoResults" array
     * into it under that same key.
     */
    private ACache acache;

    /**
     * Code returned by the server's sendSms response ("info"), which login() compares against the
     * typed code. It is set back to null when the countdown reaches zero or the send fails, which
     * makes login() report the code as invalid.
     */
    private String captcha;

    private boolean sendCaptcha = false;
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {

            if (hasFocus && !sendCaptcha)
            {
                if (phone_editview.getText() != null
                        && !"".equals(phone_editview.getText().toString()))
                {
                    String phone = phone_editview.getText().toString();

                    if (!CheckUtil.isMobile(phone))
                    {
                        HLog.showToast(LoginActivity.this, R.string.please_enter_right_phone_number,
                                Toast.LENGTH_SHORT);
                        phone_editview.setFocusable(true);
                        phone_editview.setFocusableInTouchMode(true);
                        phone_editview.requestFocus();
                        phone_editview.requestFocusFromTouch();

                    }
                    else
                    {
                        sendSms();
                        captcha_edittext.setHint("");
                        vcHandler.sendEmptyMessage(0);
                        sendCaptcha = true;
                    }
                }
                else
                {
                    HLog.showToast(LoginActivity.this, R.string.tel_not_null, Toast.LENGTH_SHORT);
                    phone_editview.setFocusable(true);
                    phone_editview.setFocusableInTouchMode(true);
                    phone_editview.requestFocus();
                    phone_editview.requestFocusFromTouch();

                }
            }

        }
    };

    /**
     * Seconds left on the resend countdown. sendSms resets it to 60, and each vcHandler tick takes
     * one off.
     */
    private int vc_time = 60;
    /**
     * Resources cached in onCreate; vcHandler, the send-failure path and the platform listener
     * read strings through it, so it must be set before any of them run.
     */
    private Resources res;
    /**
     * Countdown driver. Each message 0 takes a second off vc_time and either reschedules itself
     * one second later or, at zero, ends the window. Example: sendSms sets 60 and sends at once,
     * so the first tick shows "59s", and 59 further ticks one second apart bring it to 0.
     */
    private Handler vcHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // The decrement runs before the check, so the first tick after a reset to 60 already
            // shows 59.
            vc_time--;
            if (vc_time == 0)
            {
                // Expiring the code makes login() answer captcha_invalid even if the user types
                // the old code.
                captcha = null;
                // 重新发送
                notice_captcha_lab.setEnabled(true);
                notice_captcha_lab.setText(res.getString(R.string.re_acquisition_captcha));
                // Login stays disabled until a new code is requested, because there is no valid
                // code to match.
                login_btn.setEnabled(false);
            }
            else
            {
                // Counting down: show the remaining seconds and keep the label disabled so the
                // user cannot request again mid-window.
                notice_captcha_lab.setText(vc_time + "s");
                // Only one tick is queued at a time; each tick queues the next, and onDestroy and
                // the send-failure path clear the queue with removeCallbacksAndMessages /
                // removeMessages.
                vcHandler.sendEmptyMessageDelayed(0, 1000);// 每隔1秒刷新一次
                login_btn.setEnabled(true);
                notice_captcha_lab.setEnabled(false);
            }
        }
    };
    /**
     * Guards the three third-party buttons so a second tap cannot start another authorization
     * while one is in progress. It is set in onClick and cleared in onResume, for example after
     * returning from the platform's authorization screen.
     */
    private boolean isClicking = false;
    /**
     * Last "main_token" read from preferences; sendSms and register() refresh it just before
     * adding it to their forms.
     */
    String msgToken;

    /**
     * Sets up the screen, then wipes the previously stored session so the app starts from a
     * logged-out state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 统计应用启动数据
        PushAgent.getInstance(this).onAppStart();
        // requestWindowFeature has to come before setContentView, or Android throws because the
        // window content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        res = getResources();

        acache = ACache.get(this);

        // ShareSDK must be initialised before onClick asks it for a Platform.
        ShareSDK.initSDK(this);
        initView();

        // The clearing runs off the UI thread; the screen is already usable while it runs. A new
        // login that finishes very quickly could write preferences at the same time.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // first_login is set to true here, and each successful login path sets it back to
                // false.
                PreferenceUtil.setBoolean(LoginActivity.this, "first_login", true);
                PreferenceUtil.setString(LoginActivity.this, "main_token", null);
                PreferenceUtil.setString(LoginActivity.this, "key_token", null);
                PreferenceUtil.setString(LoginActivity.this, "user_image", null);
                PreferenceUtil.setString(LoginActivity.this, "username", null);
                PreferenceUtil.setString(LoginActivity.this, "user_sex", null);
                PreferenceUtil.setString(LoginActivity.this, "user_age", null);
                PreferenceUtil.setString(LoginActivity.this, "user_height", null);
                PreferenceUtil.setString(LoginActivity.this, "user_waist", null);
                PreferenceUtil.setString(LoginActivity.this, "user_hipline", null);
                PreferenceUtil.setString(LoginActivity.this, "target_weight", null);
                PreferenceUtil.setString(LoginActivity.this, "relationship", null);
                PreferenceUtil.setString(LoginActivity.this, "user_birthday", null);
                try
                {
                    // Each delete is wrapped separately, so a failure deleting Indexuser rows does
                    // not stop MyInfo from being cleared.
                    Indexuser.deleteAll(Indexuser.class);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    MyInfo.deleteAll(MyInfo.class);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Unregisters from the shared activity list and drops any pending countdown tick, so vcHandler
     * does not update views of a destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        GVariable.activityList.remove(this);
        vcHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds views from activity_login and routes the code label, login button, visitor link and
     * the three platform buttons to onClick.
     */
    private void initView()
    {

        TextView visitor_login = (TextView) findViewById(R.id.visitor_login);
        visitor_login.setOnClickListener(this);

        phone_editview = (EditText) findViewById(R.id.phone_editview);
        captcha_edittext = (EditText) findViewById(R.id.captcha_edittext);
        notice_captcha_lab = (TextView) findViewById(R.id.notice_captcha_lab);
        login_btn = (Button) findViewById(R.id.login_btn);
        qq_login_btn = (LinearLayout) findViewById(R.id.qq_login_btn);
        weibo_login_btn = (LinearLayout) findViewById(R.id.weibo_login_btn);
        weixin_login_btn = (LinearLayout) findViewById(R.id.weixin_login_btn);

        notice_captcha_lab.setOnClickListener(this);
        login_btn.setOnClickListener(this);

        qq_login_btn.setOnClickListener(this);
        weibo_login_btn.setOnClickListener(this);
        weixin_login_btn.setOnClickListener(this);

    }

    /**
     * Validates the phone field before requesting a code. An empty field gives tel_not_null, a
     * number rejected by CheckUtil.isMobile gives please_enter_right_phone_number, and both move
     * focus back to the field. Only a valid number reaches sendSms.
     */
    private void checkPhoneNumber()
    {
        try
        {
            if (phone_editview.getText() != null
                    && !"".equals(phone_editview.getText().toString()))
            {
                String phone = phone_editview.getText().toString();

                // Focus is forced back to the phone field so the user can correct it at once;
                // requestFocusFromTouch also covers touch mode.
                if (!CheckUtil.isMobile(phone))
                {
                    HLog.showToast(LoginActivity.this, R.string.please_enter_right_phone_number,
                            Toast.LENGTH_SHORT);
                    phone_editview.setFocusable(true);
                    phone_editview.setFocusableInTouchMode(true);
                    phone_editview.requestFocus();
                    phone_editview.requestFocusFromTouch();
                }
                else
                {
                    // 获取验证码
                    sendSms();

                }
            }
            else
            {
                HLog.showToast(LoginActivity.this, R.string.tel_not_null, Toast.LENGTH_SHORT);
                phone_editview.setFocusable(true);
                phone_editview.setFocusableInTouchMode(true);
                phone_editview.requestFocus();
                phone_editview.requestFocusFromTouch();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches by view id. The code label only fires while enabled, so taps during the countdown
     * do not reach the notice_captcha_lab case. Exceptions from any branch are printed and
     * swallowed.
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                case R.id.notice_captcha_lab:
                    checkPhoneNumber();

                    break;
                case R.id.login_btn:
                    login();
                    break;
                case R.id.visitor_login:
                    skip();
                    break;

                case R.id.weixin_login_btn:
                    if (!isClicking)
                    {
                        // Set before the platform call, so a fast double tap between click and
                        // resume starts only one authorization.
                        isClicking = true;
                        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);

                        weixin.setPlatformActionListener(platform);
                        // Dropping the stored account first makes showUser go through a fresh
                        // authorization instead of reusing a cached one. The result arrives at the
                        // platform listener.
                        weixin.removeAccount(true);
                        weixin.showUser(null);
                    }

                    break;
                case R.id.qq_login_btn:
                    if (!isClicking)
                    {
                        isClicking = true;
                        Platform qq = ShareSDK.getPlatform(QQ.NAME);
                        qq.setPlatformActionListener(platform);
                        qq.removeAccount(true);
                        qq.showUser(null);
                    }

                    break;

                case R.id.weibo_login_btn:
                    if (!isClicking)
                    {
                        isClicking = true;
                        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                        weibo.setPlatformActionListener(platform);
                        weibo.removeAccount(true);
                        weibo.showUser(null);
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Requests an SMS code for the number in the phone field. It starts the countdown right away,
     * before the server answers, and stores the code and token from the reply.
     */
    private void sendSms()
    {
        String phone = phone_editview.getText().toString();
        // Checked again here even though checkPhoneNumber already rejected empty input.
        if (TextUtils.isEmpty(phone))
        {
            HLog.showToast(this, R.string.tel_not_null, Toast.LENGTH_LONG);
        }
        else
        {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            String requestId = HkApplication.application.getAppId();
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String imei = HkApplication.getIMEI(this);
            // The current token goes with the request; an empty string is sent when none is
            // stored.
            msgToken = PreferenceUtil.getString(this, "main_token", "");
            builder.add("requestId", requestId);
            builder.add("msgToken", msgToken);
            builder.add("deviceId", imei);
            builder.add("method", "sendSms");
            builder.add("mobile", phone);
            // The countdown starts when the request is sent, so the user cannot ask again while it
            // is in flight. The failure path stops it again.
            vc_time = 60;
            vcHandler.sendEmptyMessage(0);
            // Every request in this class posts a form to the single Urls.address endpoint, with
            // "method" choosing the server action.
            final Request request = new Request.Builder().url(Urls.address).post(builder.build())
                    .build();
            HLog.v(TAG, "request", request.urlString());

            com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback()
            {

                @Override
                public void onFailure(Request request, IOException e)
                {
                    HLog.v(TAG, "request", request.urlString());
                    e.printStackTrace();
                    // OkHttp callbacks are not on the UI thread, so all view updates are posted
                    // through runOnUiThread.
                    LoginActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Ends the countdown in the same state a natural expiry leaves: no
                                // code, resend label enabled, login disabled.
                                vc_time = 0;
                                // Removes the already queued tick so the handler does not keep
                                // counting from 0 into negative values.
                                vcHandler.removeMessages(0);
                                captcha = null;
                                notice_captcha_lab.setEnabled(true);
                                notice_captcha_lab.setText(res
                                        .getString(R.string.re_acquisition_captcha));
                                login_btn.setEnabled(false);
                                HLog.showToast(LoginActivity.this,
                                        R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void onResponse(Response response) throws IOException
                {
                    try
                    {

                        // The body is read and parsed on the callback thread; a parse failure is
                        // only printed, leaving the countdown running with no code stored.
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        LoginActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                JSONObject result = jsonObject.optJSONObject("result");
                                String error = jsonObject.optString("error");

                                // optString gives "" for a missing key and "null" for a JSON null,
                                // so both count as no error.
                                if (!TextUtils.isEmpty(error) && !error.equals("null"))
                                {
                                    HLog.i(TAG, "sendSms/setRequestURI error=", error);
                                    // A server error clears the stored token, so the next request
                                    // goes out with an empty msgToken.
                                    PreferenceUtil.setString(LoginActivity.this, "main_token", "");
                                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG)
                                            .show();
                                }
                                else if (result != null)
                                {
                                    PreferenceUtil.setString(LoginActivity.this, "main_token",
                                            result.optString("msgToken"));
                                    // This is the value login() compares against the typed code.
                                    captcha = result.optString("info");

                                    String msgToken = result.optString("msgToken");
                                    if (!TextUtils.isEmpty(msgToken))
                                    {
                                        PreferenceUtil.setString(LoginActivity.this,
                                                "main_token", msgToken);

                                    }
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // OkHttpUtil.post takes the request and callback; the callback's two methods cover
            // transport failure and any reply.
            OkHttpUtil.post(request, callback);

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone empty, code field empty, no
     * code held (never requested, expired or failed), code mismatch. Only when all pass does
     * register() run.
     */
    private void login()
    {

        if (phone_editview.getText() == null || "".equals(phone_editview.getText().toString()))
        {
            HLog.showToast(this, R.string.tel_not_null, Toast.LENGTH_SHORT);
            phone_editview.setFocusable(true);
            phone_editview.setFocusableInTouchMode(true);
            phone_editview.requestFocus();
            phone_editview.requestFocusFromTouch();
        }
        else if (captcha_edittext.getText() == null
                || "".equals(captcha_edittext.getText().toString()))
        {
            HLog.showToast(this, R.string.captcha_not_null, Toast.LENGTH_SHORT);
        }
        else if (captcha == null || "".equals(captcha))
        {
            HLog.showToast(this, R.string.captcha_invalid, Toast.LENGTH_SHORT);
        }
        else if (!captcha.equals(captcha_edittext.getText().toString()))
        {
            // Plain string equality: "1234" typed against a stored "1234" passes, while an added
            // space or a different digit gives captcha_wrong.
            HLog.showToast(this, R.string.captcha_wrong, Toast.LENGTH_SHORT);
        }
        else
        {
            // The server is not asked to verify the code here; register() sends only the phone,
            // device and token.
            register();
        }
    }

    /**
     * 
     * @description 转换跳转界面
     */
    private void nextPage(boolean isFirstRegisterB)
    {
        Intent intent = new Intent();

        // Example: a reply with isFirstRegister "true" opens WritePersonInfoActivity to collect
        // profile data, and "false" or a missing value opens MainActivity.
        if (isFirstRegisterB)
        {
            intent.setClass(this, WritePersonInfoActivity.class);
        }
        else
        {
            intent.setClass(this, MainActivity.class);
        }

        startActivity(intent);
        // Finishing removes the login screen from the back stack; the transition override right
        // after applies to this switch.
        finish();
        overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);

    }

    /**
     * 
     * @description 用户游客方式登录
     */
    private void skip()
    {

        // Tourist login. A blocking dialog is shown, the device ID is registered as the account,
        // and on success the user goes straight to MainActivity.
        final LoginDialog wLoginDialog = new LoginDialog(LoginActivity.this,
                res.getString(R.string.visitor_login_));
        wLoginDialog.setCanceledOnTouchOutside(false);

        wLoginDialog.show();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        String requestId = HkApplication.application.getAppId();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = HkApplication.getIMEI(this);

        builder.add("requestId", requestId);
        builder.add("deviceId", imei);
        // The device ID is sent as both deviceId and username, so the same device maps to the same
        // tourist account each time.
        builder.add("username", imei);
        builder.add("platType", "Android");
        builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());

        builder.add("method", "register");

        // platForm is "SMS" here as in register(); what separates this from phone login is that no
        // mobile or msgToken field is sent.
        builder.add("platForm", "SMS");
        final Request request = new Request.Builder().url(Urls.address).post(builder.build())
                .build();
        HLog.v(TAG, "request", request.urlString());

        com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                HLog.v(TAG, "request", request.urlString());
                e.printStackTrace();
                LoginActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            HLog.showToast(LoginActivity.this, R.string.getinfo_failed_check_network,
                                    Toast.LENGTH_SHORT);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The dialog is cancelled on both outcomes, so a failed request does not
                        // leave the screen blocked.
                        if (wLoginDialog != null && wLoginDialog.isShowing())
                        {
                            wLoginDialog.cancel();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                try
                {
                    // If the body cannot be parsed, the catch below reroutes to onFailure, which
                    // shows the network toast and closes the dialog.
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    LoginActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Closing the dialog comes first so it goes away on every outcome,
                            // including error replies and an empty result.
                            if (wLoginDialog != null && wLoginDialog.isShowing())
                            {
                                wLoginDialog.cancel();
                            }
                            JSONObject result;
                            String error = jsonObject.optString("error");
                            // Same error rule as sendSms: "" and "null" mean success.
                            if (!TextUtils.isEmpty(error) && !error.equals("null"))
                            {
                                HLog.i(TAG, "skip/setRequestURI error", error);
                                // On error the stored token is cleared and the server's text is
                                // shown as is; the user stays on this screen.
                                PreferenceUtil.setString(LoginActivity.this, "main_token", "");
                                HLog.showToast(LoginActivity.this, error, Toast.LENGTH_LONG);
                            }
                            else
                            {

                                result = null;
                                try
                                {
                                    // An error-free reply with no "result" object returns early:
                                    // the dialog is closed but nothing is saved and no screen is
                                    // opened.
                                    result = jsonObject.optJSONObject("result");
                                    if (result == null)
                                    {
                                        return;
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                try
                                {
                                    String msgToken = result.optString("msgToken");
                                    if (!TextUtils.isEmpty(msgToken))
                                    {
                                        // For a tourist the same token is written as both
                                        // main_token and key_token. analysisData below then
                                        // overwrites key_token with the first profile's msgToken.
                                        PreferenceUtil.setString(LoginActivity.this, "main_token",
                                                msgToken);
                                        PreferenceUtil.setString(LoginActivity.this, "key_token",
                                                msgToken);
                                        try
                                        {
                                            MobclickAgent.onProfileSignIn(msgToken);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                PreferenceUtil.setBoolean(LoginActivity.this, "first_login", false);
                                // isTourist true marks this session as a tourist one; register()
                                // and ThreadLoginMode set it to false.
                                PreferenceUtil.setBoolean(LoginActivity.this, "isTourist", true);

                                // 保存用户数据
                                try
                                {
                                    // Profiles are applied to preferences before the array is
                                    // cached; if analysisData throws, the put is skipped but
                                    // navigation still happens.
                                    JSONArray jsonArr = result.optJSONArray("appUserInfoResults");
                                    analysisData(jsonArr);
                                    acache.put("appUserInfoResults", jsonArr);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                // Tourist login does not read isFirstRegister and always opens
                                // MainActivity.
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.splash_screen_fade,
                                        R.anim.splash_screen_hold);
                            }
                        }
                    });

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Wraps the parse failure as an IOException so failure handling lives in one
                    // place.
                    onFailure(response.request(), new IOException(e));
                }
            }
        };

        OkHttpUtil.post(request, callback);
    }

    /**
     * Phone login after the code has been matched. It posts the phone number with the token from
     * the sendSms reply, and on success stores the session and opens either profile entry or the
     * main screen.
     */
    private void register()
    {
        final LoginDialog wLoginDialog = new LoginDialog(LoginActivity.this);
        wLoginDialog.setCanceledOnTouchOutside(false);

        wLoginDialog.show();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        String requestId = HkApplication.application.getAppId();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = HkApplication.getIMEI(this);
        // Re-read so the request carries the token saved by the latest sendSms reply.
        msgToken = PreferenceUtil.getString(this, "main_token", "");
        String phone = phone_editview.getText().toString();
        builder.add("requestId", requestId);
        builder.add("deviceId", imei);
        builder.add("msgToken", msgToken);
        builder.add("platType", "Android");
        builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());

        builder.add("method", "register");
        builder.add("mobile", phone);
        builder.add("platForm", "SMS");
        final Request request = new Request.Builder().url(Urls.address).post(builder.build())
                .build();
        HLog.v(TAG, "request", request.urlString());

        com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback()
        {

            @Override
            public void onFailure(Request request, IOException e)
            {
                HLog.v(TAG, "request", request.urlString());
                e.printStackTrace();
                LoginActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            HLog.showToast(LoginActivity.this, R.string.getinfo_failed_check_network,
                                    Toast.LENGTH_SHORT);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (wLoginDialog != null && wLoginDialog.isShowing())
                        {
                            wLoginDialog.cancel();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                try
                {
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    LoginActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // Dismissal comes before anything else so every branch leaves the
                            // screen usable.
                            if (wLoginDialog != null && wLoginDialog.isShowing())
                            {
                                wLoginDialog.cancel();
                            }

                            JSONObject result;
                            String error = jsonObject.optString("error");

                            if (!TextUtils.isEmpty(error) && !error.equals("null"))
                            {
                                HLog.i(TAG, "register/setRequestURI error", error);
                                // Error replies clear the stored token, which the next sendSms or
                                // register call will then send as empty.
                                PreferenceUtil.setString(LoginActivity.this, "main_token", "");
                                HLog.showToast(LoginActivity.this, error, Toast.LENGTH_LONG);
                            }
                            else
                            {

                                result = null;

                                try
                                {
                                    result = jsonObject.optJSONObject("result");

                                    if (result == null)
                                    {
                                        return;
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // 保存token
                                try
                                {
                                    // An empty msgToken leaves the previously stored main_token in
                                    // place.
                                    String msgToken = result.optString("msgToken");
                                    if (!TextUtils.isEmpty(msgToken))
                                    {
                                        PreferenceUtil.setString(LoginActivity.this, "main_token",
                                                msgToken);
                                        try
                                        {
                                            MobclickAgent.onProfileSignIn(msgToken);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                // These flags are set even when parts of the result fail to parse,
                                // since each later step is in its own try.
                                PreferenceUtil.setBoolean(LoginActivity.this, "first_login", false);
                                PreferenceUtil.setBoolean(LoginActivity.this, "isTourist", false);
                                // Stays true only if reading the field throws.
                                // Boolean.parseBoolean gives true just for "true" in any case, so
                                // a missing field ("") gives false.
                                boolean isFirstRegisterB = true;
                                try
                                {
                                    String isFirstRegister = result.optString("isFirstRegister");
                                    isFirstRegisterB = Boolean.parseBoolean(isFirstRegister);

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    // A missing array makes analysisData throw on a null array;
                                    // the catch skips both the profile copy and the cache write.
                                    JSONArray jsonArr = result.optJSONArray("appUserInfoResults");
                                    analysisData(jsonArr);
                                    acache.put("appUserInfoResults", jsonArr);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                try
                                {
                                    // Navigation runs last, after token, flags and profile are
                                    // stored, so the next screen finds them in preferences.
                                    nextPage(isFirstRegisterB);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Same rerouting as in skip(): a parse failure goes through onFailure so the
                    // dialog is closed and the network toast is shown.
                    onFailure(response.request(), new IOException(e));
                }
            }
        };
        OkHttpUtil.post(request, callback);

    }

    /**
     * Copies the first entry of the server's user list into the profile preference keys; later
     * entries are only iterated. A null array throws on length(), and every caller catches that.
     */
    private void analysisData(JSONArray jsonArr)
    {
        int len = jsonArr.length();
        for (int i = 0; i < len; i++)
        {
            // opt returns null past the end or for JSON null, and the cast fails if an entry is
            // not an object; the optString calls then throw and the catch prints it.
            JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
            HashMap<String, Object> map = new HashMap<String, Object>();

            try
            {
                map.put("id", jsonObject.optString("id"));
                map.put("height", jsonObject.optString("height"));
                map.put("hipline", jsonObject.optString("hipline"));
                map.put("nickName", jsonObject.optString("nickName"));
                map.put("msgToken", jsonObject.optString("msgToken"));
                map.put("weight", jsonObject.optString("weight"));
                map.put("waistline", jsonObject.optString("waistline"));
                map.put("age", jsonObject.optString("age"));
                map.put("gender", jsonObject.optString("gender"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Only index 0 is written to preferences, so with several profiles the first one
            // becomes the current user, including its msgToken as key_token.
            if (i == 0)
            {
                try
                {
                    PreferenceUtil
                            .setString(LoginActivity.this, "key_token",
                                    jsonObject.optString("msgToken"));
                    PreferenceUtil.setString(LoginActivity.this, "username",
                            jsonObject.optString("nickName"));
                    PreferenceUtil.setString(LoginActivity.this, "user_sex",
                            jsonObject.optString("gender"));
                    PreferenceUtil.setString(LoginActivity.this, "user_age",
                            jsonObject.optString("age"));
                    PreferenceUtil.setString(LoginActivity.this, "user_height",
                            jsonObject.optString("height"));
                    PreferenceUtil.setString(LoginActivity.this, "user_weight",
                            jsonObject.optString("weight"));
                    PreferenceUtil.setString(LoginActivity.this, "user_waist",
                            jsonObject.optString("waistline"));
                    PreferenceUtil.setString(LoginActivity.this, "user_hipline",
                            jsonObject.optString("hipline"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * 第三方登录回调
     */
    private PlatformActionListener platform = new PlatformActionListener()
    {
        // Errors are only logged, so the user gets no message when authorization fails.
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2)
        {
            Log.i(TAG, "onError" + arg0.getName() + "," + arg1);
        }

        // Turns the platform's stored user data into a ThreadLogin and passes it to handler. An
        // unrecognised platform name gives third_service_error instead.
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> userInfo)
        {

            try
            {
                Log.v(TAG, "arg0=" + plat + ",arg1=" + action);
                ThreadLogin threadlogin = new ThreadLogin();
                String platformName = null;
                // Names are matched by substring and checked in turn, so platformName ends up as
                // whichever of "SINA", "QQ" or "WEIXIN" matched last.
                if (plat.getName().contains("SinaWeibo"))
                {
                    platformName = "SINA";
                }
                if (plat.getName().contains("QQ"))
                {
                    platformName = "QQ";

                    // Any gender value containing "m" maps to the man string; everything else,
                    // including an empty value, maps to female.
                    if (!TextUtils.isEmpty(plat.getDb().getUserGender())
                            && plat.getDb().getUserGender().contains("m"))
                    {
                        threadlogin.setSex(res.getString(R.string.man));
                    }
                    else
                    {
                        threadlogin.setSex(res.getString(R.string.female));
                    }
                }
                if (plat.getName().contains("Wechat"))
                {
                    platformName = "WEIXIN";
                    Log.i(TAG, "arg0.getDb().getUserGender()" + plat.getDb().getUserGender());
                    Log.i(TAG, "arg0.getDb().getUserGender()" + TextUtils.isEmpty(plat.getDb().getUserGender()));
                    // For WeChat an empty gender is handled first and defaults to female, then the
                    // same "contains m" rule applies.
                    if(TextUtils.isEmpty(plat.getDb().getUserGender())){
                        threadlogin.setSex(res.getString(R.string.female));
                    }else{
                        if (plat.getDb().getUserGender().contains("m"))
                        {
                            threadlogin.setSex(res.getString(R.string.man));
                        }
                        else
                        {
                            threadlogin.setSex(res.getString(R.string.female));
                        }
                    }
                    
                }
                // Only the Weibo branch sets no gender, so Weibo logins send no gender field.
                if (TextUtils.isEmpty(platformName))
                {
                    HLog.showToast(LoginActivity.this, R.string.third_service_error, Toast.LENGTH_SHORT);
                }
                else
                {

                    threadlogin.setPlatformName(platformName);
                    threadlogin.setId(plat.getDb().getUserId());
                    threadlogin.setName(plat.getDb().getUserName());
                    threadlogin.setAvter(plat.getDb().getUserIcon());
                    // The work goes through handler so ThreadLoginMode runs on the looper of the
                    // thread that created the activity, where it can show a dialog.
                    Message message = handler.obtainMessage();
                    message.obj = threadlogin;
                    handler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // Cancellation is only logged; isClicking stays set until the next onResume.
        @Override
        public void onCancel(Platform arg0, int arg1)
        {
            Log.i(TAG, arg1 + "onComplete" + arg0.getName());
            Log.i(TAG, "onCancel" + arg0.getName() + "," + arg1);

        }
    };
    /**
     * Unpacks the ThreadLogin from message.obj and starts the server registration on this
     * handler's thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Log.i(TAG, "handler");
            ThreadLogin threadLogin = (ThreadLogin) msg.obj;
            ThreadLoginMode(threadLogin);
        }
    };

    /**
     * Registers a third-party identity with the server and, on success, stores the session like
     * register() before opening the next screen. A null login or missing platform user ID returns
     * before any dialog or request.
     */
    public void ThreadLoginMode(final ThreadLogin threadLogin)
    {

        if (threadLogin == null || threadLogin.getId() == null)
        {
            return;// 返回空uid
        }
        final LoginDialog wLoginDialog = new LoginDialog(LoginActivity.this);
        wLoginDialog.setCanceledOnTouchOutside(false);
        wLoginDialog.show();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        String requestId = HkApplication.application.getAppId();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = HkApplication.getIMEI(this);

        builder.add("requestId", requestId);
        builder.add("method", "register");
        // The platform's user ID is the account name; there is no deviceId or msgToken field in
        // this form.
        builder.add("username", threadLogin.getId());
        // Optional profile fields are added only when non-empty, so the server never receives
        // blank nickName, userImg, gender or platForm values.
        if (!TextUtils.isEmpty(threadLogin.getName()))
        {
            builder.add("nickName", threadLogin.getName());
        }
        if (!TextUtils.isEmpty(threadLogin.getAvter()))
        {
            builder.add("userImg", threadLogin.getAvter());
        }
        if (!TextUtils.isEmpty(threadLogin.getSex()))
        {
            builder.add("gender", threadLogin.getSex());
        }
        if (!TextUtils.isEmpty(threadLogin.getPlatformName()))
        {
            builder.add("platForm", threadLogin.getPlatformName());
        }

        final Request request = new Request.Builder().url(Urls.address).post(builder.build())
                .build();
        HLog.v(TAG, "request", request.urlString());
        com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                HLog.v(TAG, "request", request.urlString());
                e.printStackTrace();
                LoginActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            HLog.showToast(LoginActivity.this, R.string.getinfo_failed_check_network,
                                    Toast.LENGTH_SHORT);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (wLoginDialog != null && wLoginDialog.isShowing())
                        {
                            wLoginDialog.cancel();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                try
                {

                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    LoginActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            JSONObject result;

                            if (wLoginDialog != null && wLoginDialog.isShowing())
                            {
                                wLoginDialog.cancel();
                            }

                            String error = jsonObject.optString("error");
                            // Unlike the other paths, an error here leaves main_token untouched
                            // and shows the text briefly.
                            if (!TextUtils.isEmpty(error) && !error.equals("null"))
                            {
                                HLog.showToast(LoginActivity.this, error, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                result = null;
                                try
                                {
                                    result = jsonObject.optJSONObject("result");
                                    if (result == null)
                                    {
                                        return;
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    result.optString("msgToken");
                                    String msgToken = result.optString("msgToken");
                                    // The token is stored even when empty, which replaces any
                                    // earlier main_token with "".
                                    PreferenceUtil.setString(LoginActivity.this, "main_token", msgToken);
                                    
                                    try
                                    {
                                        // The sign-in is recorded with the platform name as the
                                        // provider, unlike the single-argument call used for phone
                                        // and tourist logins.
                                        MobclickAgent.onProfileSignIn(threadLogin.getPlatformName(), msgToken);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    JSONArray jsonArr = result.optJSONArray("appUserInfoResults");
                                    analysisData(jsonArr);
                                    acache.put("appUserInfoResults", jsonArr);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                PreferenceUtil.setBoolean(LoginActivity.this, "first_login", false);
                                PreferenceUtil.setBoolean(LoginActivity.this, "isTourist", false);

                                // Same rule as in register(): only a literal "true" sends the user
                                // to the profile entry screen.
                                boolean isFirstRegisterB = true;
                                try
                                {
                                    String isFirstRegister = result.optString("isFirstRegister");
                                    isFirstRegisterB = Boolean.parseBoolean(isFirstRegister);

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    nextPage(isFirstRegisterB);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Parse failures fall back to the failure path so the dialog is closed and the
                    // network toast shown.
                    onFailure(response.request(), new IOException(e));
                }
            }
        };

        OkHttpUtil.post(request, callback);

    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only a finger-down decides whether to hide the keyboard; move and up events pass
        // straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // 获取当前焦点View
            View v = getCurrentFocus();
            // hideKeyboard is called only when isShouldHideKeyboard says the touch missed the
            // focused EditText, which also rules out a null focus view.
            if (isShouldHideKeyboard(v, ev))
            {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so the tapped view still receives it whether or not the
        // keyboard was hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 焦点在EditText上且点击位置在其区域之外时返回true
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event)
    {
        // Stays false when nothing has focus or the focused view is not an EditText, so taps then
        // never hide the keyboard.
        boolean result = false;

        if (v != null && (v instanceof EditText))
        {
            int[] location = { 0, 0 };
            // Window coordinates are used because the Activity receives touch X/Y relative to its
            // window, so both sides of the comparison are in the same space.
            v.getLocationInWindow(location);
            int left = location[0], top = location[1];
            int bottom = top + v.getHeight(), right = left + v.getWidth();
            // Strict bounds: with the field at left 40, top 300, size 600 by 120, a tap at (100,
            // 350) is inside and keeps the keyboard, while (100, 500) or exactly x 40 counts as
            // outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom)
            {
                // 点击的是输入框区域，保留点击EditText的事件
                result = false;
            }
            else
            {
                result = true;
            }
        }
        return result;

    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token)
    {
        // A view without a window token cannot be targeted, so nothing is done in that case.
        if (token != null)
        {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly rather than
            // implicitly.
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Re-enables the third-party buttons each time the screen comes back, for example after a
     * platform authorization screen closes.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isClicking = false;
    }
}
