/*
 * Collects the profile entries of one page. onCreateView inflates the layout, and initView binds
 * the views, wires the three tappable areas and, when the host reports edit mode, fills them from
 * the stored preferences. Taps open a picture list, a date picker or the signature screen. Their
 * results land in age_, birthday and uploadImageUrl and in the labels, where the host picks them
 * up through the getters.
 */
package com.zalvavex.scale.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.UserSignatureActivity;
import com.zalvavex.scale.activity.WritePersonInfoActivity;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.ListViewAlertDialog;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.datepicker.SlideDateTimeListener;
import com.zalvavex.scale.view.datepicker.SlideDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * First page of WritePersonInfoActivity outside add mode: picture, nickname, sex, birthday with its
 * derived age, and signature. The host reads the values through the getters when it leaves the page;
 * the signature comes back from UserSignatureActivity as result 110, which the host hands to
 * setSignature_label. In edit mode the page starts from the stored profile.
 */
public class WritePersonInfoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onCreateView before initView runs; initView, the click handlers and getGender all
	 * depend on it.
	 */
	private Resources res;

	private ImageView head_icon;
	private EditText nickname;
	private RadioButton female_radiobtn;
	private TextView age_label;
	private TextView signature_label;

	/**
	 * age_ and birthday start from the stored profile in edit mode, and the date picker replaces
	 * both together. In add mode they stay null until a date is picked.
	 */
	private String age_;
	private String birthday;
	/**
	 * Set only by a pick from the picture list. The stored image shown in edit mode does not fill
	 * it, so getUploadImageUrl stays null unless the user picks a picture.
	 */
	private String uploadImageUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_write_person_info, container, false);
		res = getResources();
		initView(view);
		return view;
	}

	private void initView(View view) {
		head_icon = (ImageView) view.findViewById(R.id.head_icon);
		nickname = (EditText) view.findViewById(R.id.nickname);
		female_radiobtn = (RadioButton) view.findViewById(R.id.female_radiobtn);
		age_label = (TextView) view.findViewById(R.id.age_label);
		signature_label = (TextView) view.findViewById(R.id.signature_label);
		AliIconUtil.initIcon(getActivity(), (TextView) view.findViewById(R.id.birthday_arrow));
		AliIconUtil.initIcon(getActivity(), (TextView) view.findViewById(R.id.signature_arrow));

		head_icon.setOnClickListener(this);
		view.findViewById(R.id.age_layout).setOnClickListener(this);
		view.findViewById(R.id.signature_layout).setOnClickListener(this);

		// The instanceof check keeps the page usable under another host; only a
		// WritePersonInfoActivity is asked about edit mode.
		if (getActivity() instanceof WritePersonInfoActivity
				&& ((WritePersonInfoActivity) getActivity()).isEdit()) {
			nickname.setText(PreferenceUtil.getString(getActivity(), "username", ""));
			// Female is checked only when the stored sex equals the female string exactly.
			// Anything else, null included, leaves the layout's default choice.
			if (res.getString(R.string.female).equals(PreferenceUtil.getString(getActivity(), "user_sex", null))) {
				female_radiobtn.setChecked(true);
			}
			// An empty stored age leaves the label's layout text in place.
			age_ = PreferenceUtil.getString(getActivity(), "user_age", null);
			if (!TextUtils.isEmpty(age_)) {
				age_label.setText(age_);
			}
			birthday = PreferenceUtil.getString(getActivity(), "user_birthday", null);
			signature_label.setText(PreferenceUtil.getString(getActivity(), "USER_Signature", ""));
			// An empty or missing URL loads nothing and keeps the layout's default image.
			showPicture(PreferenceUtil.getString(getActivity(), "user_image", null));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_icon:
			selectPicture();
			break;
		case R.id.age_layout:
			showSelectBirthday();
			break;
		case R.id.signature_layout:
			Intent intent = new Intent(getActivity(), UserSignatureActivity.class);
			// The current label text goes along, so the signature screen starts from it.
			intent.putExtra("usersignature", signature_label.getText().toString());
			// The host receives the result, so it starts the screen itself.
			getActivity().startActivityForResult(intent, 110);
			break;
		default:
			break;
		}
	}

	private void showPicture(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Glide shows user_default when the load fails.
			Glide.with(this).load(url).error(R.drawable.user_default)
					.transform(new GlideCircleTransform(getActivity())).into(head_icon);
		}
	}

	/**
	 * The server takes a picture as a URL, so the choice is among the member pictures it serves.
	 */
	private void selectPicture() {
		// names and icons are parallel arrays: the index chosen in the list picks both. For
		// example, which 2 gives father and father_icon, so the two arrays must keep the same
		// order and length.
		final int[] names = { R.string.grand_pa, R.string.grand_mom, R.string.father,
				R.string.mother, R.string.son, R.string.daughter };
		final int[] icons = { R.string.grandpa_icon, R.string.grandmom_icon, R.string.father_icon,
				R.string.mother_icon, R.string.son_icon, R.string.daughter_icon };
		ArrayList<String> list = new ArrayList<String>();
		for (int name : names) {
			list.add(res.getString(name));
		}
		new ListViewAlertDialog(getActivity(), new ListViewAlertDialog.AlertListener() {
			@Override
			public void alert(int which) {
				// The icon's string resource is itself the URL. It is shown at once and kept for
				// the host.
				uploadImageUrl = res.getString(icons[which]);
				showPicture(uploadImageUrl);
			}
		}, res.getString(R.string.mine_picture), list).show();
	}

	/**
	 * Opens the date picker at the stored birthday (1990 when there is none). The chosen date is kept
	 * as "yyyy-MM-dd" and the age is the full years since it.
	 */
	private void showSelectBirthday() {
		SlideDateTimeListener listener = new SlideDateTimeListener() {

			@Override
			public void onDateTimeSet(Date date) {
				// The same "yyyy-MM-dd" pattern parses this text back when the picker next opens.
				birthday = new SimpleDateFormat("yyyy-MM-dd").format(date);
				Calendar calendarBir = Calendar.getInstance();
				calendarBir.setTime(date);
				Calendar calendarCur = Calendar.getInstance();
				// Counts full years. A difference of 24 years drops to 23 when today's month is
				// earlier than the birth month, or when the months match and today's day is
				// earlier, for example day 14 against day 15.
				int age = calendarCur.get(Calendar.YEAR) - calendarBir.get(Calendar.YEAR);
				if (calendarCur.get(Calendar.MONTH) < calendarBir.get(Calendar.MONTH)
						|| (calendarCur.get(Calendar.MONTH) == calendarBir.get(Calendar.MONTH)
						&& calendarCur.get(Calendar.DATE) < calendarBir.get(Calendar.DATE))) {
					age--;
				}
				age_ = String.valueOf(age);
				age_label.setText(age_);
			}
		};

		Calendar calendar = Calendar.getInstance();
		// The starting date when no birthday is stored or it fails to parse. A parse failure is
		// only logged, and the default stays.
		calendar.set(1990, Calendar.JANUARY, 1);
		try {
			if (!TextUtils.isEmpty(birthday)) {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The maximum date is now, so the picker is asked to refuse birthdays in the future.
		new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
				.setListener(listener).setInitialDate(calendar.getTime()).setIs24HourTime(true)
				.setMaxDate(new Date()).build().show();
	}

	public String getNickname() {
		// Null before the view exists; otherwise the typed text with surrounding spaces trimmed.
		return nickname == null ? null : nickname.getText().toString().trim();
	}

	public String getAge_() {
		return age_;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Male unless female is checked, as on the add-member screen.
	 */
	public String getGender() {
		// Null until onCreateView has bound the radio button.
		if (female_radiobtn == null) {
			return null;
		}
		return female_radiobtn.isChecked() ? res.getString(R.string.female) : res.getString(R.string.man);
	}

	public String getUploadImageUrl() {
		return uploadImageUrl;
	}

	public void setSignature_label(String signature) {
		// Does nothing before the view exists.
		if (signature_label != null) {
			signature_label.setText(signature);
		}
	}
}
