/*
 * Builds a share card for the current member: name, avatar, today's date, the stored unit, and
 * weight figures fetched from the server. The current member is taken from GVariable.memberList at
 * GVariable.curPageIndex; if there is no member there, nothing is requested. Tapping any button
 * swaps layout_share_button for layout_flag_zalvavex. For the four share buttons, a delayed
 * handler message then renders share_layout to a bitmap and passes it to the UMSocial method
 * chosen by the message code. onResume reverses the swap so the buttons show again when the screen
 * returns.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.MemberInfo;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.HttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.BitmapUtil;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.UMSocial;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.net.URI;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 分享
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    protected static final String TAG = "ShareActivity";

    private TextView text_compare_last;         // 对比上一次
    private TextView nick_name;
    private TextView text_change_weight;        // 改变重量
    private TextView text_change_unit;          // 单位
    private TextView text_bmi;                  // BMI
    private TextView text_tizhilv;              // 体脂率
    private TextView text_daixie;               // 代谢
    private TextView share_date;
    private ImageView member_photo;             // 头像

    private RelativeLayout share_layout;
    private LinearLayout layout_flag_zalvavex;
    private LinearLayout layout_share_button;

    private ImageView button_share_weixin;
    private ImageView button_friend_circle;
    private ImageView button_share_qq;
    private ImageView button_share_sina;

    private UMSocial mUMSocial;

    /**
     * The handler is created with the activity, so its messages run on the UI thread, where views
     * may be drawn into a bitmap. The snapshot uses share_layout's current size. Codes map as 0
     * shareToWeiXin, 1 shareToCircle, 2 shareToQQ and 3 shareToSina; any other code builds a
     * bitmap and shares nothing.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = BitmapUtil.convertViewToBitmap(share_layout, share_layout.getWidth(), share_layout.getHeight());
            switch (msg.what) {
                case 0:
                    mUMSocial.shareToWeiXin("", "", bitmap, "");
                    break;
                case 1:
                    mUMSocial.shareToCircle("", "", bitmap, "");
                    break;
                case 2:
                    mUMSocial.shareToQQ("", "", bitmap, "");
                    break;
                case 3:
                    mUMSocial.shareToSina("", "", bitmap, "");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        initAliIcon();

        // mSnsPostListener is declared further down, but field initializers run before onCreate,
        // so it is already set here; onDestroy unregisters the same instance.
        mUMSocial = new UMSocial(ShareActivity.this, mSnsPostListener);
        share_layout = (RelativeLayout)findViewById(R.id.share_layout);

        layout_flag_zalvavex = (LinearLayout)findViewById(R.id.layout_flag_zalvavex);
        layout_share_button = (LinearLayout)findViewById(R.id.layout_share_button);
        member_photo = (ImageView)findViewById(R.id.member_photo);
        nick_name = (TextView)findViewById(R.id.nick_name);
        text_compare_last = (TextView)findViewById(R.id.text_compare_last);
        text_change_weight = (TextView)findViewById(R.id.text_change_weight);
        text_change_unit = (TextView)findViewById(R.id.text_change_unit);
        text_bmi = (TextView)findViewById(R.id.text_bmi);
        text_tizhilv = (TextView)findViewById(R.id.text_tizhilv);
        text_daixie = (TextView)findViewById(R.id.text_daixie);
        share_date = (TextView)findViewById(R.id.share_date);

        button_share_weixin = (ImageView)findViewById(R.id.button_share_weixin);
        button_friend_circle = (ImageView)findViewById(R.id.button_friend_circle);
        button_share_qq = (ImageView)findViewById(R.id.button_share_qq);
        button_share_sina = (ImageView)findViewById(R.id.button_share_sina);

        button_share_weixin.setOnClickListener(this);
        button_friend_circle.setOnClickListener(this);
        button_share_qq.setOnClickListener(this);
        button_share_sina.setOnClickListener(this);

        // The unit label reads the same key_unit that the settings screen writes, defaulting to
        // "kg".
        text_change_unit.setText(PreferenceUtil.getString(this, "key_unit", "kg"));
        initDate();
        queryWeightDetail();
    }

    @Override
    public void onDestroy() {
        mUMSocial.unregisterListener(mSnsPostListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This undoes the swap made in onClick. After the share flow returns, the flag is hidden
        // and the share buttons are visible again.
        layout_flag_zalvavex.setVisibility(View.GONE);
        layout_share_button.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化日期
     */
    private void initDate() {
        Calendar cal = Calendar.getInstance();//使用日历类
        // Calendar.MONTH counts from 0, hence the +1. For example, March 5 gives month 3 and day
        // 5, which are padded to "03月" and "05日" and shown as "03月05日".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String showMonth = month + "月";
        String showDay = day + "日";
        if(month < 10) {
            showMonth = "0" + month + "月";
        }
        if(day < 10) {
            showDay = "0" + day + "日";
        }
        share_date.setText(showMonth + showDay);
    }

    private void initAliIcon() {
        TextView button_back = (TextView)findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        AliIconUtil.initIcon(this, button_back);
    }

    @Override
    public void onClick(View v) {
        // The swap happens before the switch, so it applies to every click, back included. The 200
        // ms delay on the share messages leaves time for these visibility changes to be laid out
        // before the handler takes its snapshot.
        layout_flag_zalvavex.setVisibility(View.VISIBLE);
        layout_share_button.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;

            case R.id.button_share_weixin:
                shareHandler.sendEmptyMessageDelayed(0, 200);
                break;

            case R.id.button_friend_circle:
                shareHandler.sendEmptyMessageDelayed(1, 200);
                break;

            case R.id.button_share_qq:
                shareHandler.sendEmptyMessageDelayed(2, 200);
                break;

            case R.id.button_share_sina:
                shareHandler.sendEmptyMessageDelayed(3, 200);
                break;
        }
    }

    /**
     * Both callbacks are empty; the listener only serves the register and unregister calls on
     * UMSocial.
     */
    private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA arg0, int state, SocializeEntity arg2) {

        }
    };

    /**
     * 获取当前用户信息
     */
    private MemberInfo getCurMember() {
        // The result is null whenever curPageIndex is not below the list size; for example, an
        // empty list with index 0 returns null, and queryWeightDetail then skips both the user
        // info and the request.
        MemberInfo curMember = null;
        if (GVariable.curPageIndex < GVariable.memberList.size()) {
            curMember = GVariable.memberList.get(GVariable.curPageIndex);
        }
        return curMember;
    }

    /**
     * 初始化用户信息
     * @param member
     */
    private void initUserInfo(MemberInfo member) {
        nick_name.setText(member.getNick());
        // ImageLoader loads the avatar URL into member_photo asynchronously, using options built
        // from the default user drawable.
        ImageLoader.getInstance().displayImage(member.getAvatar(), member_photo, HkApplication.options(R.drawable.user_defult_photo));
    }

    /**
     * 获取重量详情数据
     */
    private void queryWeightDetail() {
        MemberInfo curMember = getCurMember();
        if(curMember != null) {
            initUserInfo(curMember);
            // The request asks for page 1 of type "day" and sends the member's id as msgToken, not
            // the stored key_token.
            RequestParams params = new RequestParams();
            String requestId = HkApplication.application.getAppId();
            params.put("requestId", requestId);  // 应用id
            params.put("method", "detailWeight");  // 接口名字
            params.put("msgToken", curMember.getId());
            params.put("page", 1);
            params.put("type", "day");

            HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
                @Override
                public void setRequestURI(URI requestURI) {
                    HLog.i(TAG, "queryWeightDetail/setRequestURI", requestURI.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    HLog.i(TAG, "queryWeightDetail/onSuccess", response.toString());
                    // A missing "result" object is treated as failure, and the server's "error"
                    // string is shown as a toast. Otherwise both nested objects are read, but only
                    // the loss comment, the weight change, BMI, fatRate and metabolism reach the
                    // views.
                    JSONObject result = response.optJSONObject("result");
                    String error = response.optString("error");
                    if(result == null) {
                        Toast.makeText(ShareActivity.this, error, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject detailWeight = result.optJSONObject("detailWeight");
                        String lostWeightComment = detailWeight.optString("lostWeightComment");       // 备注
                        String lostWeight = detailWeight.optString("lostWeight");
                        String differetWeightComment = detailWeight.optString("differetWeightComment");
                        String curbMI = detailWeight.optString("bMI");
                        String bMIComment = detailWeight.optString("bMIComment");
                        String fat = detailWeight.optString("fat");
                        String fatComment = detailWeight.optString("fatComment");
                        String fatColor = detailWeight.optString("fatColor");
                        String fatRate = detailWeight.optString("fatRate");
                        String fatRateComment = detailWeight.optString("fatRateComment");
                        String fatRateColor = detailWeight.optString("fatRateColor");
                        String wHR = detailWeight.optString("wHR");
                        String wHRComment = detailWeight.optString("wHRComment");
                        String wHRColor = detailWeight.optString("wHRColor");
                        String metabolism = detailWeight.optString("metabolism");
                        String metabolismComment = detailWeight.optString("metabolismComment");
                        String metabolismColor = detailWeight.optString("metabolismColor");

                        JSONObject appListWeightResult = result.optJSONObject("appListWeightResult");
                        String type = appListWeightResult.optString("type");
                        String standardMaxBmi = appListWeightResult.optString("standardMaxBmi");
                        String standardMinBmi = appListWeightResult.optString("standardMinBmi");
                        String standardMaxWeight = appListWeightResult.optString("standardMaxWeight");
                        String standardMinWeight = appListWeightResult.optString("standardMinWeight");
                        String targetWeight = appListWeightResult.optString("targetWeight");
                        String targetBMI = appListWeightResult.optString("targetBMI");

                        // 体重减轻
                        String unit = PreferenceUtil.getString(ShareActivity.this, "key_unit", "kg");
                        text_compare_last.setText(lostWeightComment);
                        String weight = lostWeight;
                        // Any unit text containing "lb" converts the value. For example,
                        // lostWeight "2.5" is parsed to 2.5f and replaced by
                        // DataUtil.getPound(2.5f); with kg the server string is shown unchanged.
                        if(unit.contains("lb")) {
                            float wKg = Float.parseFloat(lostWeight);
                            weight = String.valueOf(DataUtil.getPound(wKg));
                        }
                        text_change_weight.setText(weight);
                        text_bmi.setText(curbMI);
                        text_tizhilv.setText(fatRate);
                        text_daixie.setText(metabolism);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // On failure only a fixed network message is shown, and the views keep
                    // whatever they held before the request.
                    if(ShareActivity.this != null) {
                        Toast.makeText(ShareActivity.this, "获取数据失败，请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
