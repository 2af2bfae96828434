/*
 * Settings screen that loads four stored boolean options into switches and writes every toggle
 * back to preferences through onCheckedChanged. It shows the stored weight unit, lets the user
 * pick kg or lb in a dialog, and saves the choice under key_unit. The logout button and the
 * password and feedback rows depend on whether a non-empty key_token is stored. The activity adds
 * itself to GVariable.activityList in onCreate and removes itself in onDestroy, so logout can
 * finish every listed screen. When launched with the isResult extra set to true, leaving by back
 * or the back view reports RESULT_OK.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.ComSelectDialog;
import com.zalvavex.scale.dialog.LogoutDialog;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.view.button.SwitchButton;

import java.util.ArrayList;

/**
 * 设置
 */
public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SettingActivity";

    private SwitchButton message_notify_button;
    private SwitchButton update_app_button;
    private SwitchButton remember_password_button;
    private SwitchButton auto_login_button;

    private Button logout_button;

    private TextView text_unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here makes this screen one of those finished on logout; onDestroy must
        // remove it again so the shared list does not keep finished activities.
        GVariable.activityList.add(this);
        setContentView(R.layout.setting_activity);
        initAliIcon();

        message_notify_button = (SwitchButton)findViewById(R.id.message_notify_button);
        update_app_button = (SwitchButton)findViewById(R.id.update_app_button);
        remember_password_button = (SwitchButton)findViewById(R.id.remember_password_button);
        auto_login_button = (SwitchButton)findViewById(R.id.auto_login_button);
        message_notify_button.setOnCheckedChangeListener(this);
        update_app_button.setOnCheckedChangeListener(this);
        remember_password_button.setOnCheckedChangeListener(this);
        auto_login_button.setOnCheckedChangeListener(this);

        logout_button = (Button)findViewById(R.id.logout_button);
        logout_button.setOnClickListener(this);

        text_unit = (TextView)findViewById(R.id.text_unit);
        // Falls back to "kg" when nothing is stored; the unit row later reads this label back to
        // choose the dialog's starting item.
        text_unit.setText(PreferenceUtil.getString(this, "key_unit", "kg"));
        initSwitchButton();

        initButtonLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume rather than once in onCreate. A token stored or cleared
        // while another screen was in front, such as after logging in from a gated row, is then
        // reflected when the user returns.
        String msgToken = PreferenceUtil.getString(this, "key_token", "");
        if(TextUtils.isEmpty(msgToken)) {
            logout_button.setVisibility(View.GONE);
        } else {
            logout_button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        GVariable.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * With no stored value, notifications and automatic update checks start on, and remembered
     * password and auto login start off. The keys are the same ones onCheckedChanged writes.
     */
    private void initSwitchButton() {
        boolean isMessageNotify = PreferenceUtil.getBoolean(this, "message_notify", true);
        if(isMessageNotify) {
            message_notify_button.setChecked(true);
        } else {
            message_notify_button.setChecked(false);
        }

        boolean isCheckAppAuto = PreferenceUtil.getBoolean(this, "auto_check_update", true);
        if(isCheckAppAuto) {
            update_app_button.setChecked(true);
        } else {
            update_app_button.setChecked(false);
        }

        boolean isRememberPwd = PreferenceUtil.getBoolean(this, "is_remember_password", false);
        if(isRememberPwd) {
            remember_password_button.setChecked(true);
        } else {
            remember_password_button.setChecked(false);
        }

        boolean isAutoLogin = PreferenceUtil.getBoolean(this, "is_auto_login", false);
        if(isAutoLogin) {
            auto_login_button.setChecked(true);
        } else {
            auto_login_button.setChecked(false);
        }
    }

    private void initAliIcon() {
        TextView button_back = (TextView)findViewById(R.id.button_back);
        // The back view shares the activity's click handler, where it finishes the screen,
        // possibly with RESULT_OK.
        button_back.setOnClickListener(this);

        TextView unit_right_arrow = (TextView)findViewById(R.id.unit_right_arrow);
        TextView modify_pwd_right_arrow = (TextView)findViewById(R.id.modify_pwd_right_arrow);
        TextView feedback_right_arrow = (TextView)findViewById(R.id.feedback_right_arrow);
        TextView about_us_right_arrow = (TextView)findViewById(R.id.about_us_right_arrow);

        AliIconUtil.initIcon(this, button_back);
        AliIconUtil.initIcon(this, unit_right_arrow);
        AliIconUtil.initIcon(this, modify_pwd_right_arrow);
        AliIconUtil.initIcon(this, feedback_right_arrow);
        AliIconUtil.initIcon(this, about_us_right_arrow);
    }

    /**
     * Each row routes to onClick by its view id; the rows carry no logic of their own.
     */
    private void initButtonLayout() {
        RelativeLayout layout_unit = (RelativeLayout)findViewById(R.id.layout_unit);
        layout_unit.setOnClickListener(this);

        RelativeLayout layout_modify_pwd = (RelativeLayout)findViewById(R.id.layout_modify_pwd);
        layout_modify_pwd.setOnClickListener(this);

        RelativeLayout layout_feedback = (RelativeLayout)findViewById(R.id.layout_feedback);
        layout_feedback.setOnClickListener(this);

        RelativeLayout layout_about_us = (RelativeLayout)findViewById(R.id.layout_about_us);
        layout_about_us.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // A result is set only when the caller asked for one through the isResult extra; otherwise
        // the default result is left untouched.
        if(getIntent().getBooleanExtra("isResult", false)) {
            setResult(Activity.RESULT_OK);
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The token is read once per click. An empty string means no logged-in user, and the
        // password and feedback rows test it.
        String msgToken = PreferenceUtil.getString(this, "key_token", "");
        switch (v.getId()) {
            case R.id.button_back:
                if(getIntent().getBooleanExtra("isResult", false)) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;

            case R.id.layout_unit:
                ArrayList<String> itemList = new ArrayList<String>();
                itemList.add("kg");
                itemList.add("lb");
                // The start index follows the current label: "lb" selects item 1, and any other
                // text, including "kg", selects item 0.
                int index = 0;
                if(text_unit.getText().toString().equals("lb")) {
                    index = 1;
                }

                // The callback updates both the label and key_unit, which ShareActivity also
                // reads, so the unit choice carries over to that screen.
                ComSelectDialog selectDialog = new ComSelectDialog(this, "选择单位", itemList, index, "", new ComSelectDialog.SelectListener() {
                    @Override
                    public void unitName(String name) {
                        text_unit.setText(name);
                        PreferenceUtil.setString(SettingActivity.this, "key_unit", name);
                    }
                });
                selectDialog.show();

                break;

            case R.id.layout_modify_pwd:
                // Without a token, the user is sent to ThirdLoginActivity with isResult true
                // instead of opening the password screen; the feedback row below follows the same
                // rule.
                if(TextUtils.isEmpty(msgToken)) {
                    Intent intent = new Intent(this, ThirdLoginActivity.class);
                    intent.putExtra("isResult", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ModifyPasswordActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.layout_feedback:
                if(TextUtils.isEmpty(msgToken)) {
                    Intent intent = new Intent(this, ThirdLoginActivity.class);
                    intent.putExtra("isResult", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, FeedBackActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.layout_about_us:
                // About is the only row reachable without a login.
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.logout_button:
                LogoutDialog logoutDialog = new LogoutDialog(this, new LogoutDialog.LogoutListener() {
                    @Override
                    public void logout() {
                        // Every registered activity is finished, including this one. finish() only
                        // schedules destruction, so the onDestroy removals run later and the list
                        // does not shrink during this loop.
                        for(int i=0; i<GVariable.activityList.size(); i++) {
                            Activity activity = GVariable.activityList.get(i);
                            if(activity != null) {
                                activity.finish();
                            }
                        }

                        // Once the token is empty, the logout button hides on the next resume and
                        // the gated rows redirect to login.
                        PreferenceUtil.setString(SettingActivity.this, "key_token", "");

                        Intent intent = new Intent(SettingActivity.this, ThirdLoginActivity.class);
                        startActivity(intent);
                    }
                });
                logoutDialog.show();

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch id maps to the same preference key that initSwitchButton reads, so the
        // stored value and the switch state stay paired.
        switch (buttonView.getId()) {
            case R.id.message_notify_button:
                PreferenceUtil.setBoolean(this, "message_notify", isChecked);
                break;

            case R.id.update_app_button:
                PreferenceUtil.setBoolean(this, "auto_check_update", isChecked);
                break;

            case R.id.remember_password_button:
                PreferenceUtil.setBoolean(this, "is_remember_password", isChecked);
                break;

            case R.id.auto_login_button:
                PreferenceUtil.setBoolean(this, "is_auto_login", isChecked);
                break;
        }
    }
}
