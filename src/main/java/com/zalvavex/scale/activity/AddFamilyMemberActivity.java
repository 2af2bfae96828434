/*
 * Collects a family member's nickname, gender, birthday-derived age and avatar type, then passes
 * them to WritePersonInfoActivity as intent extras. initView wires the widgets and then either
 * prefills from PreferenceUtil, when the launching intent carries edit=true, or preselects the
 * grandpa avatar. Avatar clicks go through clickMebType, which keeps the fields meb_type and
 * imageUrl tied to the highlighted avatar. The date picker opened by showSelectBirthday fills
 * birthday and age_. nextStep reads these shared fields and only continues once a nickname, an age
 * and a birthday are all present.
 */
package com.zalvavex.scale.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.LoadingDialog;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.view.datepicker.SlideDateTimeListener;
import com.zalvavex.scale.view.datepicker.SlideDateTimePicker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddFamilyMemberActivity extends FragmentActivity implements
		View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	private EditText nickname;
	private ImageView gpa_btn;
	private ImageView gmom_btn;
	private ImageView father_btn;
	private ImageView mom_btn;
	private ImageView son_btn;
	private ImageView daughter_btn;
	private RadioButton female_radiobtn;
	private RadioButton man_radiobtn;
	private TextView age_label;
	private RelativeLayout age_layout;
	/**
	 * Age in whole years as text, set either from the stored user_age or by the date picker;
	 * nextStep will not continue while it is empty.
	 */
	private String age_;
	/**
	 * birthday holds a yyyy-MM-dd string; the three parts are split from it and seed the picker's
	 * initial date.
	 */
	private String birthday, birthday_year, birthday_month, birthday_day;
	/**
	 * meb_type is the label of the highlighted avatar and is sent with the intent; gender is only
	 * decided in nextStep, from the radio buttons.
	 */
	private String meb_type, gender;

	private Resources res;

	/**
	 * Icon string that matches meb_type; clickMebType always changes the two together.
	 */
	private String imageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PushAgent.getInstance(this).onAppStart();
		// The no-title feature has to be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		setContentView(R.layout.activity_add_family_member);
		initView();

	}

	// 设置栏
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		TextView birthday_arrow = (TextView) findViewById(R.id.birthday_arrow);
		AliIconUtil.initIcon(this, left_btn);
		AliIconUtil.initIcon(this, birthday_arrow);
		left_btn.setOnClickListener(this);

		nickname = (EditText) findViewById(R.id.nickname);
		gpa_btn = (ImageView) findViewById(R.id.gpa_btn);
		gmom_btn = (ImageView) findViewById(R.id.gmom_btn);
		father_btn = (ImageView) findViewById(R.id.father_btn);
		mom_btn = (ImageView) findViewById(R.id.mom_btn);
		son_btn = (ImageView) findViewById(R.id.son_btn);
		daughter_btn = (ImageView) findViewById(R.id.daughter_btn);
		female_radiobtn = (RadioButton) findViewById(R.id.female_radiobtn);
		man_radiobtn = (RadioButton) findViewById(R.id.man_radiobtn);
		age_label = (TextView) findViewById(R.id.age_label);
		age_layout = (RelativeLayout) findViewById(R.id.age_layout);
		Button nextstep_btn = (Button) findViewById(R.id.nextstep_btn);
		nextstep_btn.setOnClickListener(this);
		gpa_btn.setOnClickListener(this);
		gmom_btn.setOnClickListener(this);
		father_btn.setOnClickListener(this);
		mom_btn.setOnClickListener(this);
		son_btn.setOnClickListener(this);
		daughter_btn.setOnClickListener(this);
		age_layout.setOnClickListener(this);
		// 设置nickname不能输入特殊符号
		nickname.addTextChangedListener(new TextWatcher() {
			String tmp = "";
			String digits = "/\\:*|\"\n\t";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Moves the caret to the end so it stays after the last character when
				// afterTextChanged rewrites the text.
				nickname.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tmp = s.toString();// 保留原始数据
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) < 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					nickname.setText(tmp);
				}
			}
		});
		// In edit mode the form is prefilled from saved preferences; otherwise a new member starts
		// with the grandpa avatar selected.
		if(getIntent().getBooleanExtra("edit", false)){
			//修改个人信息
			String username = PreferenceUtil.getString(this, "username", null);
			if(!TextUtils.isEmpty(username)){
				nickname.setText(username);
			}
			String user_sex = PreferenceUtil.getString(this, "user_sex", null);
			if(!TextUtils.isEmpty(user_sex)){
				// Any stored sex other than the female string checks the man button.
				if(user_sex.equals(res.getString(R.string.female))){
					female_radiobtn.setChecked(true);
				}else{
					man_radiobtn.setChecked(true);
				}
			}
			age_ = PreferenceUtil.getString(this, "user_age",null);
			if(!TextUtils.isEmpty(age_)){
				age_label.setText(age_);
			}
			birthday = PreferenceUtil.getString(this, "user_birthday",null);
			// Stored birthdays use yyyy-MM-dd, so parts 0, 1 and 2 are year, month and day. If no
			// birthday is stored, split throws, and the catch leaves the parts unset so the picker
			// falls back to its defaults.
			try {
				String birthdays[] = birthday.split("-");
				birthday_year = birthdays[0];
				birthday_month = birthdays[1];
				birthday_day = birthdays[2];
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			title.setText(res.getString(R.string.edit_family_member));
			
			
			imageUrl = PreferenceUtil.getString(this, "user_image", null);
			// Maps the stored icon to its avatar and label. An unrecognised icon highlights
			// grandpa, while an empty one leaves meb_type null and no avatar highlighted.
			if(!TextUtils.isEmpty(imageUrl)){
				String grandpa_icon = res.getString(R.string.grandpa_icon);
				String grandmom_icon = res.getString(R.string.grandmom_icon);
				String father_icon = res.getString(R.string.father_icon);
				String mother_icon = res.getString(R.string.mother_icon);
				String son_icon = res.getString(R.string.son_icon);
				String daughter_icon = res.getString(R.string.daughter_icon);
				if (imageUrl.equals(grandpa_icon)) {
					gpa_btn.setAlpha(1.0f);
					meb_type = res.getString(R.string.grand_pa);
					grandpa_icon = res.getString(R.string.grandpa_icon);
				} else if (imageUrl.equals(grandmom_icon)) {
					gmom_btn.setAlpha(1.0f);
					meb_type = res.getString(R.string.grand_mom);
					grandmom_icon = res.getString(R.string.grandmom_icon);
				} else if (imageUrl.equals(father_icon)) {
					father_btn.setAlpha(1.0f);
					meb_type = res.getString(R.string.father);
					father_icon = res.getString(R.string.father_icon);
				} else if (imageUrl.equals(mother_icon)) {
					mom_btn.setAlpha(1.0f);
					meb_type = res.getString(R.string.mother);
					mother_icon = res.getString(R.string.mother_icon);
				} else if (imageUrl.equals(son_icon)) {
					son_btn.setAlpha(1.0f);
					meb_type = res.getString(R.string.son);
					son_icon = res.getString(R.string.son_icon);
				} else if (imageUrl.equals(daughter_icon)) {
					daughter_btn.setAlpha(1.0f);
					meb_type = res.getString(R.string.daughter);
					daughter_icon = res.getString(R.string.daughter_icon);
				} else {
					gpa_btn.setAlpha(1.0f);
					meb_type = res.getString(R.string.grand_pa);
					grandpa_icon = res.getString(R.string.grandpa_icon);
				}
			}
		}else{
			//添加家庭成员，默认为爷爷
			gpa_btn.setAlpha(1.0f);
			meb_type = res.getString(R.string.grand_pa);
			imageUrl = res.getString(R.string.grandpa_icon);
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		// The six avatar ids all go to clickMebType, which switches on the id again to pick the
		// avatar.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.gpa_btn:
			clickMebType(v.getId());
			break;

		case R.id.gmom_btn:
			clickMebType(v.getId());
			break;

		case R.id.father_btn:
			clickMebType(v.getId());
			break;

		case R.id.mom_btn:
			clickMebType(v.getId());
			break;

		case R.id.son_btn:
			clickMebType(v.getId());
			break;

		case R.id.daughter_btn:
			clickMebType(v.getId());
			break;

		case R.id.age_layout:
			showSelectBirthday();
			break;

		case R.id.nextstep_btn:
			nextStep();
			break;
		default:
			break;

		}
	}

	private void nextStep() {
		// The checks run in order and only the first failure is shown as a toast; the member is
		// forwarded only when the nickname, the age and the birthday are all non-empty.
		if (nickname.getText() == null) {
			HLog.showToast(AddFamilyMemberActivity.this,
					R.string.name_not_null, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(nickname.getText())) {
			HLog.showToast(AddFamilyMemberActivity.this,
					R.string.name_not_null, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(age_) || TextUtils.isEmpty(birthday)) {
			HLog.showToast(AddFamilyMemberActivity.this, R.string.age_not_null,
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(birthday)) {
			HLog.showToast(AddFamilyMemberActivity.this, R.string.age_not_null,
					Toast.LENGTH_SHORT);
		} else {
			// Gender is only read here, so if neither button is checked the value sent is man.
			if (female_radiobtn.isChecked()) {
				gender = res.getString(R.string.female);
			} else {
				gender = res.getString(R.string.man);
			}
			
			Intent intent = new Intent(
					AddFamilyMemberActivity.this,
					WritePersonInfoActivity.class);
			intent.putExtra("nickname", nickname.getText().toString());
			intent.putExtra("age_", age_);
			intent.putExtra("birthday", birthday);
			intent.putExtra("gender", gender);
			intent.putExtra("meb_type", meb_type);
			intent.putExtra("add", true);
			intent.putExtra("imageUrl",imageUrl);
			// The loading dialog is shown and dismissed around startActivity, which returns
			// without waiting for the new screen. This activity then finishes, so Back does not
			// return to the form.
			LoadingDialog dialog = new LoadingDialog(this, res.getString(R.string.jumping));
			dialog.show();
			startActivity(intent);
			dialog.dismiss();
			finish();
		}
	}

	private void showSelectBirthday() {

		// Turns the picked date into the birthday string, its three parts and a whole-year age.
		SlideDateTimeListener listener = new SlideDateTimeListener() {

			@Override
			public void onDateTimeSet(Date date) {
				try {
					Date curDate = new Date();
					SimpleDateFormat dateformate = new SimpleDateFormat(
							"yyyy-MM-dd");
					// 用户选择的出生年月日
					
					birthday = dateformate.format(date);
					Calendar calendarBir = Calendar.getInstance(); // 创建一个日历类
					calendarBir.setTime(date);
					Calendar calendarCur = Calendar.getInstance(); // 创建一个日历类
					calendarCur.setTime(curDate);
					int age = calendarCur.get(Calendar.YEAR)
							- calendarBir.get(Calendar.YEAR);
					birthday_year = String.valueOf(calendarBir.get(Calendar.YEAR));
					// Calendar.MONTH is zero-based here. showSelectBirthday re-splits birthday
					// before reading the parts, so this value is replaced by the month from the
					// string.
					birthday_month = String.valueOf(calendarBir.get(Calendar.MONTH));
					birthday_day = String.valueOf(calendarBir.get(Calendar.DATE));
				// The age is the year difference minus one while this year's birthday is still
				// ahead. Example: a year difference of 30, birth month index 8 and current month
				// index 4 gives 29. With equal months, birth day 20 and current day 10 also give
				// 29. On the birthday itself the age stays 30.
				if ((calendarCur.get(Calendar.MONTH) - calendarBir
						.get(Calendar.MONTH)) < 0) { // 今年生日月份未到，年龄减一
					age--;
				} else if ((calendarCur.get(Calendar.MONTH) == calendarBir
						.get(Calendar.MONTH))
						&& ((calendarCur.get(Calendar.DATE) - calendarBir
								.get(Calendar.DATE)) < 0)) {// 同月但生日未到，年龄减一
					age--;
				}
				age_ = String.valueOf(age);
				age_label.setText(age + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDateTimeCancel() {
			}
		};

		try {
			// Re-derives the parts whenever a birthday exists, so the picker opens on the last
			// chosen or stored date.
			if(!TextUtils.isEmpty(birthday)){
				String birthdays[] = birthday.split("-");
				birthday_year = birthdays[0];
				birthday_month = birthdays[1];
				birthday_day = birthdays[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts from the current moment, so a part left unset keeps today's value. The year falls
		// back to 1990 when it is missing or cannot be parsed.
		Calendar calendar = Calendar.getInstance();

		if (!TextUtils.isEmpty(birthday_year)) {
			try {
				calendar.set(Calendar.YEAR, Integer.parseInt(birthday_year));
			} catch (Exception e) {
				calendar.set(Calendar.YEAR, 1990);
				e.printStackTrace();
			}
		} else {
			calendar.set(Calendar.YEAR, 1990);
		}

		if (!TextUtils.isEmpty(birthday_month)) {
			try {
				// 生日字符串中的月份从1开始，Calendar.MONTH从0开始
				calendar.set(Calendar.MONTH, Integer.parseInt(birthday_month) - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(birthday_day)) {
			try {
				calendar.set(Calendar.DATE, Integer.parseInt(birthday_day));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Date initDate = new Date(calendar.getTimeInMillis());
		// A maximum date of now keeps future birthdays out, which would otherwise produce negative
		// ages.
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(listener).setInitialDate(initDate).setIs24HourTime(true)
				.setMaxDate(new Date(Calendar.getInstance().getTimeInMillis()))
				.build().show();
	}

	// 点击头像结果
	private void clickMebType(int id) {
		try {
			// Dims the current selection to 0.5 and clears both fields, then the switch lights the
			// clicked avatar at 1.0, so the previous choice is always dimmed first. Clicking the
			// already selected avatar dims it and lights it again, so it stays selected.
			if (!TextUtils.isEmpty(meb_type)) {
				if (meb_type.equals(res.getString(R.string.grand_pa))) {
					gpa_btn.setAlpha(0.5f);
					meb_type = null;
					imageUrl = null;
				} else if (meb_type.equals(res.getString(R.string.grand_mom))) {
					gmom_btn.setAlpha(0.5f);
					meb_type = null;
					imageUrl = null;
				} else if (meb_type.equals(res.getString(R.string.father))) {
					father_btn.setAlpha(0.5f);
					meb_type = null;
					imageUrl = null;
				} else if (meb_type.equals(res.getString(R.string.mother))) {
					mom_btn.setAlpha(0.5f);
					meb_type = null;
					imageUrl = null;
				} else if (meb_type.equals(res.getString(R.string.son))) {
					son_btn.setAlpha(0.5f);
					meb_type = null;
					imageUrl = null;
				} else if (meb_type.equals(res.getString(R.string.daughter))) {
					daughter_btn.setAlpha(0.5f);
					meb_type = null;
					imageUrl = null;
				}
			}

			switch (id) {
			case R.id.gpa_btn:
				gpa_btn.setAlpha(1.0f);
				meb_type = res.getString(R.string.grand_pa);
				imageUrl = res.getString(R.string.grandpa_icon);
				
				break;

			case R.id.gmom_btn:
				gmom_btn.setAlpha(1.0f);
				meb_type = res.getString(R.string.grand_mom);
				imageUrl = res.getString(R.string.grandmom_icon);
				
				break;

			case R.id.father_btn:
				father_btn.setAlpha(1.0f);
				meb_type = res.getString(R.string.father);
				imageUrl = res.getString(R.string.father_icon);
				break;

			case R.id.mom_btn:
				mom_btn.setAlpha(1.0f);
				meb_type = res.getString(R.string.mother);
				imageUrl = res.getString(R.string.mother_icon);
				
				break;

			case R.id.son_btn:
				son_btn.setAlpha(1.0f);
				meb_type = res.getString(R.string.son);
				imageUrl = res.getString(R.string.son_icon);
				
				break;

			case R.id.daughter_btn:
				daughter_btn.setAlpha(1.0f);
				meb_type = res.getString(R.string.daughter);
				imageUrl = res.getString(R.string.daughter_icon);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
