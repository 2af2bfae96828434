/*
 * Runs a step-by-step profile form in a ViewPager and sends the collected values to the server.
 * With the add extra it adds a family member over two pages (height/weight, then tags), and the
 * name, age, gender, photo, birthday and membership come from the launching Intent. Otherwise it
 * edits or first fills the user's own profile over three pages (personal info, height/weight,
 * tags). The step buttons and page changes copy each page's entries into this activity's String
 * fields, converting weights from pounds to kilograms when needed. The final step posts either a
 * register or an editUserInfo request through OkHttpUtil. The response decides whether values are
 * stored in preferences, update broadcasts are sent and the screen closes or moves to the main
 * screen.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.LoadingDialog;
import com.zalvavex.scale.fragment.WritePersonHWeightFragment;
import com.zalvavex.scale.fragment.WritePersonInfoFragment;
import com.zalvavex.scale.fragment.WritePersonTagFragment;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.TouchViewPager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class WritePersonInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private TouchViewPager container;
	private Button last_step_btn;
	private Button next_step_btn;

	private ArrayList<Fragment> fragmentList;
	private Resources res;
	private ACache acache;
	/**
	 * One flag per page position; a true flag makes the adapter's instantiateItem swap in the
	 * list's fragment for that position once, then clear the flag.
	 */
	boolean[] fragmentsUpdateFlag = { false, false, false };

	/**
	 * edit and add come from Intent extras and select the flow: add registers a family member,
	 * edit skips the field checks in checkInfo, and neither means first setup, which opens the
	 * main screen after saving.
	 */
	private boolean edit = false;
	private boolean add = false;
	private String imageUrl;
	private String nickname;
	/**
	 * These fields hold the form values as text, filled from the Intent or copied from the pages;
	 * weight and targetweight are converted to kilograms when the unit preference is pounds, and
	 * empty or null values are left out of the requests.
	 */
	private String age_;
	private String userSignature;
	private String height;
	private String weight;
	private String gender;
	private String waistline;
	private String hipline;
	private String targetweight;
	private String token;
	private String birthday;
	private String meb_type;
	private String unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		res = getResources();

		acache = ACache.get(this);

		Intent intent = getIntent();
		edit = intent.getBooleanExtra("edit", false);
		add = intent.getBooleanExtra("add", false);
		// Only the add flow takes these values from the Intent, because that flow has no
		// personal-info page to collect them.
		if (add) {
			meb_type = intent.getStringExtra("meb_type");
			birthday = intent.getStringExtra("birthday");
			age_ = intent.getStringExtra("age_");
			gender = intent.getStringExtra("gender");
			nickname = intent.getStringExtra("nickname");
			imageUrl = intent.getStringExtra("imageUrl");
		}

		// requestWindowFeature has to run before setContentView; the platform rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_person_info);
		
		// The unit defaults to the kg string. It is compared against the lb string to convert
		// the weight and the target weight to kg.
		unit = PreferenceUtil.getString(this, "key_unit", res.getString(R.string.kg));

		initView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 110 carries a new signature for the info page. If data is null or index 0
		// isn't a WritePersonInfoFragment, the exception is printed and userSignature keeps its
		// old value, because it is assigned after the cast.
		if (resultCode == 110) {
			try {
				WritePersonInfoFragment f1 = (WritePersonInfoFragment) fragmentList.get(0);
				f1.setSignature_label(data.getStringExtra("usersignature"));
				userSignature = data.getStringExtra("usersignature");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void initView() {

		last_step_btn = (Button) findViewById(R.id.last_step_btn);
		next_step_btn = (Button) findViewById(R.id.next_step_btn);

		last_step_btn.setOnClickListener(this);
		next_step_btn.setOnClickListener(this);

		View right_btn = findViewById(R.id.right_btn);
		right_btn.setOnClickListener(this);

		container = (TouchViewPager) findViewById(R.id.container);

		container.setCanScroll(false);
		
		fragmentList = new ArrayList<Fragment>();

		// The back button starts disabled because the pager starts on page 0 unless the index
		// extra says otherwise.
		last_step_btn.setEnabled(false);

		// The add flow has no personal-info page, so its list is [height/weight, tags] and page
		// indexes shift down by one compared with the three-page flow.
		if (add) {
			TextView title_lab = (TextView) findViewById(R.id.title_lab);
			title_lab.setText(res.getString(R.string.add_family_member));
		} else {
			WritePersonInfoFragment f1 = new WritePersonInfoFragment();
			fragmentList.add(f1);
		}

		WritePersonHWeightFragment f2 = new WritePersonHWeightFragment();
		f2.add = add;
		WritePersonTagFragment f3 = new WritePersonTagFragment();
		f3.add = add;
		fragmentList.add(f2);
		fragmentList.add(f3);
		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		// Keeping one page on each side, together with the empty destroyItem, keeps the fragments
		// and their EditTexts in place so their text can be read when leaving a page.
		container.setOffscreenPageLimit(1);
		container.setAdapter(myFragmentPagerAdapter);

		// The listener is attached after this call, so the starting page does not run
		// onPageSelected: the button states stay at their defaults and no page values are copied
		// until the user moves.
		int item = getIntent().getIntExtra("index", 0);

		container.setCurrentItem(item, false);

		container.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * The adapter serves fragments straight from the activity's list by position and never
	 * destroys them, so each page's views stay available to the step methods.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fm;
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.fm = fm;
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// super.instantiateItem reuses a fragment the FragmentManager already holds under this
			// position's tag, or adds the one from getItem.
			Fragment result = (Fragment) super.instantiateItem(container, position);

			try {
				String fragmentTag = result.getTag();

				// When the position's flag is set, the held fragment is removed and the list's
				// fragment is added under the same tag in one transaction. The flag is then
				// cleared, so the swap happens once per flag. With three flags, position 2 uses
				// index 2.
				if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(result);
					result = list.get(position % list.size());
					ft.add(container.getId(), result, fragmentTag);
					ft.attach(result);
					ft.commit();
					fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are kept; nothing is destroyed
		}
	}

	/**
	 * Sets the back and next button states for the page now showing, then copies the values of the
	 * page just left into the fields.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				last_step_btn.setEnabled(false);
				next_step_btn.setText(res.getString(R.string.next_step));
				break;
			case 1:
				// In the add flow page 1 is the last page, so the next button becomes "complete",
				// and next() registers from there instead of moving on.
				if (add) {
					last_step_btn.setEnabled(true);
					next_step_btn.setText(res.getString(R.string.complete));
				} else {
					last_step_btn.setEnabled(true);
					next_step_btn.setText(res.getString(R.string.next_step));
				}
				// toPage1 also runs from next() after setCurrentItem(1); running it twice reads
				// the same text again.
				toPage1();
				break;
			case 2:
				last_step_btn.setEnabled(true);
				next_step_btn.setText(res.getString(R.string.complete));
				toPage2();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the EditText's bounds in window coordinates. The comparisons
	 * are strict, so a touch exactly on an edge counts as outside. For a field at left 100 and
	 * width 200, x = 300 returns true and x = 150 returns false.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			l = new int[] { 0, 0 };
			if (!(event.getX() > left && event.getX() < right && event.getY() > top && event
					.getY() < bottom)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void hideKeyboard(IBinder token) {
		// A view no longer attached to a window gives a null token, and then nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close button ends the screen without sending anything; values already copied into
		// fields are dropped with the activity.
		case R.id.right_btn:
			finish();
			break;
		case R.id.last_step_btn:
			last();
			break;
		case R.id.next_step_btn:
			next();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves back one page; page 0 has nowhere to go. The page listener then updates the buttons
	 * and copies the page's values.
	 */
	private void last() {
		int current = container.getCurrentItem();
		switch (current) {
		case 1:
			container.setCurrentItem(0);
			break;
		case 2:
			container.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the values of the page before index 1 into the fields, and in each flow keeps an
	 * existing value when the new text is empty.
	 */
	private void toPage1() {
		// In the add flow index 0 is the height/weight page, so height and weight are read here
		// rather than in toPage2.
		if (add) {
			WritePersonHWeightFragment f2 = (WritePersonHWeightFragment) fragmentList.get(0);

			if (f2.getHeight_edit() != null
					&& !TextUtils.isEmpty(f2.getHeight_edit().getText().toString())) {
				height = f2.getHeight_edit().getText().toString();
			}

			if (f2.getWeight_edit() != null
					&& !TextUtils.isEmpty(f2.getWeight_edit().getText().toString())) {
				weight = f2.getWeight_edit().getText().toString();
				//体重单位改变后提交还是用公斤
				if (unit.contains(res.getString(R.string.lb))) {
					try {
						weight = String.valueOf(DataUtil.getkgByBound(weight));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// In the three-page flow index 0 is the info page; the photo URL is the one that page
			// reports as uploaded.
			WritePersonInfoFragment f1 = (WritePersonInfoFragment) fragmentList.get(0);

			if (!TextUtils.isEmpty(f1.getNickname())) {
				nickname = f1.getNickname();
			}

			if (!TextUtils.isEmpty(f1.getAge_())) {
				// 写入age
				age_ = f1.getAge_();
			}

			if (!TextUtils.isEmpty(f1.getGender())) {
				gender = f1.getGender();
			}

			if (!TextUtils.isEmpty(f1.getUploadImageUrl())) {
				imageUrl = f1.getUploadImageUrl();
			}

			if (!TextUtils.isEmpty(f1.getBirthday())) {
				birthday = f1.getBirthday();
			}
		}
	}

	/**
	 * Reaching page 2 in the add flow sends register; otherwise it copies height and weight from
	 * the height/weight page, which is index 1 in the three-page flow.
	 */
	private void toPage2() {
		if (add) {
			register();
		} else {
			// save last page`s data
			WritePersonHWeightFragment f2 = (WritePersonHWeightFragment) fragmentList.get(1);

			if (f2.getHeight_edit() != null
					&& !TextUtils.isEmpty(f2.getHeight_edit().getText().toString())) {
				height = f2.getHeight_edit().getText().toString();
			}

			if (f2.getWeight_edit() != null
					&& !TextUtils.isEmpty(f2.getWeight_edit().getText().toString())) {
				weight = f2.getWeight_edit().getText().toString();
				//体重单位改变后提交还是用公斤
				if (unit.contains(res.getString(R.string.lb))) {
					try {
						weight = String.valueOf(DataUtil.getkgByBound(weight));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Moves the wizard forward. The last page of each flow sends a request instead of moving:
	 * register on page 1 in the add flow, or the field checks and then editUserInfo on page 2.
	 */
	private void next() {
		int current = container.getCurrentItem();
		switch (current) {
		case 0:
			container.setCurrentItem(1);
			toPage1();
			break;
		case 1:
			if (add) {
				register();
			} else {
				container.setCurrentItem(2);
				toPage2();
			}
			break;
		case 2:
			// Page 2 exists only in the three-page flow, so index 2 is always the tags page here.
			WritePersonTagFragment f3 = (WritePersonTagFragment) fragmentList.get(2);

			if (f3.getWaist_edit() != null
					&& !TextUtils.isEmpty(f3.getWaist_edit().getText().toString())) {
				waistline = f3.getWaist_edit().getText().toString();
			}

			if (f3.getHipline_edit() != null
					&& !TextUtils.isEmpty(f3.getHipline_edit().getText().toString())) {
				hipline = f3.getHipline_edit().getText().toString();
			}

			// The target weight is optional: it is never required by checkInfo and is sent only
			// when entered.
			if (f3.getTarget_edit() != null
					&& !TextUtils.isEmpty(f3.getTarget_edit().getText().toString())) {
				targetweight = f3.getTarget_edit().getText().toString();
				if (unit.contains(res.getString(R.string.lb))) {
					try {
						targetweight = String.valueOf(DataUtil.getkgByBound(targetweight));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			checkInfo();

			break;
		default:
			break;
		}
	}

	/**
	 * In edit mode it sends at once without checks. Otherwise it checks in page order and jumps to
	 * the first page with a missing value: nickname and age on page 0, height and weight on page
	 * 1, waist and hip on page 2. It shows one message per call and sends only when all six are
	 * present and the add flow is off.
	 */
	private void checkInfo() {

		if (edit) {
			editUserInfo();
		} else {

			if (TextUtils.isEmpty(nickname)) {
				container.setCurrentItem(0, false);
				HLog.showToast(WritePersonInfoActivity.this, R.string.name_not_null, 0);
			} else if (TextUtils.isEmpty(age_)) {
				container.setCurrentItem(0, false);
				HLog.showToast(WritePersonInfoActivity.this, R.string.age_not_null, 0);
			} else if (TextUtils.isEmpty(height)) {
				container.setCurrentItem(1, false);
				HLog.showToast(WritePersonInfoActivity.this, R.string.height_not_null, 0);
			} else if (TextUtils.isEmpty(weight)) {
				container.setCurrentItem(1, false);
				HLog.showToast(WritePersonInfoActivity.this, R.string.weight_not_null, 0);
			} else if (TextUtils.isEmpty(waistline)) {
				container.setCurrentItem(2, false);
				HLog.showToast(WritePersonInfoActivity.this, R.string.waist_not_null, 0);
			} else if (TextUtils.isEmpty(hipline)) {
				container.setCurrentItem(2, false);
				HLog.showToast(WritePersonInfoActivity.this, R.string.hipline_not_null, 0);
			} else if (!add) {
				editUserInfo();
			}
		}
	}

	/**
	 * Set during editUserInfo when the weight is added to the request, and read in the response
	 * callback so the stored weight is replaced only by a weight that was actually sent.
	 */
	boolean isChangeWeight = false;

	/**
	 * Posts the current fields with the editUserInfo method while a loading dialog blocks the
	 * screen. Each optional field is sent only when non-empty, so a field is left out rather than
	 * cleared. The callback stores the sent values and then, on the UI thread, closes the dialog
	 * and leaves the screen or shows the server's error.
	 */
	private void editUserInfo() {

		final LoadingDialog dialog = new LoadingDialog(this, res.getString(R.string.upload));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = HkApplication.getIMEI(this);
		isChangeWeight = false;
		// editUserInfo signs the request with the user's own stored token, whereas register uses
		// the main account's token.
		token = PreferenceUtil.getString(WritePersonInfoActivity.this,
				"key_token", "");

		builder.add("requestId", requestId);
		builder.add("msgToken", token);
		builder.add("deviceId", deviceId);

		builder.add("method", "editUserInfo");
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());

		if (!TextUtils.isEmpty(imageUrl)) {
			builder.add("userImg", imageUrl);
		}
		if (!TextUtils.isEmpty(nickname)) {
			builder.add("nickName", nickname);
		}
		if (!TextUtils.isEmpty(age_)) {
			builder.add("age", age_);
		}
		//签名可为空
		if (!TextUtils.isEmpty(userSignature)){
			builder.add("userSignature", userSignature);
		}
		
		if (!TextUtils.isEmpty(height)) {
			builder.add("height", height);
		}
		if (!TextUtils.isEmpty(weight)) {
			// 如果体重变化值小于1kg，则认为没有变化
			try {
				String last = PreferenceUtil.getString(this, "user_weight", "0");
				float lastWeight = TextUtils.isEmpty(last) ? 0 : Float.parseFloat(last);
				float currentWeight = Float.parseFloat(weight);
				// A nonzero weight is sent, and later saved, when no weight is stored yet (empty
				// or 0, as after registering) or when it differs from the stored one by at least
				// 1. With a stored 60.0, an entry of 60.8 is dropped and 61.0 is sent.
				// Unparsable text skips it.
				if (currentWeight != 0
						&& (lastWeight == 0 || Math.abs(lastWeight - currentWeight) >= 1)) {
					builder.add("weight", weight);
					isChangeWeight = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(gender)) {
			builder.add("gender", gender);
		}
		if (!TextUtils.isEmpty(waistline)) {
			builder.add("waistline", waistline);
		}
		if (!TextUtils.isEmpty(hipline)) {
			builder.add("hipline", hipline);
		}
		if (!TextUtils.isEmpty(targetweight)) {
			builder.add("targetWeight", targetweight);
		}
		if (!TextUtils.isEmpty(birthday)) {
			builder.add("birthday", birthday);
		}

		// Both requests post the form to the same Urls.address; the method field tells the server
		// which action to take.
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());

		Callback requestCallback = new Callback() {

			@Override
			public void onFailure(Request failedRequest, IOException exception) {
				HLog.v(TAG, "request", failedRequest.urlString());
				exception.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							HLog.showToast(WritePersonInfoActivity.this,
									R.string.getinfo_failed_check_network, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog != null) {
							dialog.cancel();
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// The body is read as one JSON object. Any failure while reading or parsing
					// falls through to the catch, which reports it as a network failure.
					final JSONObject jsonObject = new JSONObject(response.body().string());

					// Preferences are written on the callback thread only when the error field
					// does not report 500.
					if (TextUtils.isEmpty(jsonObject.optString("error"))
							|| !jsonObject.optString("error").contains("500")) {
					if (!TextUtils.isEmpty(imageUrl)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_image", imageUrl);

						// When GVariable.currentFBPosition is 0, the new image is also saved under
						// MAIN_USER_IMAGE.
						if (GVariable.currentFBPosition == 0)
							PreferenceUtil.setString(WritePersonInfoActivity.this,
									"MAIN_USER_IMAGE", imageUrl);
					}
					if (!TextUtils.isEmpty(nickname)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"username", nickname);
					}
					if (!TextUtils.isEmpty(age_)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_age", age_);
					}
					if (!TextUtils.isEmpty(userSignature)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"USER_Signature", userSignature);
					}
					if (!TextUtils.isEmpty(height)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_height", height);
					}
					// A weight dropped by the at-least-1 check is not stored either, so the stored
					// weight remains the last one sent.
					if (!TextUtils.isEmpty(weight) && isChangeWeight) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_weight", weight);
					}
					if (!TextUtils.isEmpty(gender)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_sex", gender);
					}
					if (!TextUtils.isEmpty(waistline)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_waist", waistline);
					}
					if (!TextUtils.isEmpty(hipline)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_hipline", hipline);
					}
					if (!TextUtils.isEmpty(targetweight)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"target_weight", targetweight);
					}
					if (!TextUtils.isEmpty(birthday)) {
						PreferenceUtil.setString(WritePersonInfoActivity.this,
								"user_birthday", birthday);
					}
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (dialog != null) {
								dialog.cancel();
							}
							// The error test is the same as the one used for the preference
							// writes; an error string without "500", such as any other text, still
							// counts as success.
							String error = jsonObject.optString("error");
							if (TextUtils.isEmpty(error) || !error.contains("500")) {
								JSONObject jo = jsonObject.optJSONObject("result");

								// Success also needs a "result" object; without one the dialog
								// closes and the user stays on the current page.
								if (jo != null) {
									if (edit) {
										// The update message is queued on the main looper, so it
										// still fires 1.5 seconds after this activity has
										// finished.
										sendUpdateHandler.sendEmptyMessageDelayed(0, 1500);
										finish();
										overridePendingTransition(
												R.anim.splash_screen_fade,
												R.anim.splash_screen_hold);
									}
									// Neither edit nor add: clears first_login and opens the
									// main screen of the app's language after a successful save.
									if (!edit && !add) {
										PreferenceUtil.setBoolean(
												WritePersonInfoActivity.this,
												"first_login", false);
										Intent intent = new Intent(
												WritePersonInfoActivity.this, HkApplication.isZh(WritePersonInfoActivity.this) ? MainActivity.class : MainEnActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(
												R.anim.splash_screen_fade,
												R.anim.splash_screen_hold);
									}
								}
							} else {
								// The server's error text is shown to the user exactly as
								// received.
								HLog.i(TAG, "editUserInfo/setRequestURI", error);
								HLog.showToast(WritePersonInfoActivity.this, error, 0);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					// Parse and read errors go through the same onFailure path, so the dialog
					// closes and the network message is shown.
					onFailure(response.request(), new IOException(e));
				}

			}
		};
		OkHttpUtil.post(request, requestCallback);
	}

	/**
	 * Registers a family member using the parent account's token. It sends every non-empty field,
	 * including the membership type from the Intent. Unlike editUserInfo it applies no weight
	 * threshold and stores nothing locally; on success it only sends the update broadcasts and
	 * closes.
	 */
	private void register() {

		final LoadingDialog dialog = new LoadingDialog(this, res.getString(R.string.upload));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = HkApplication.getIMEI(this);

		// 获取父账户的token
		String mainMemberToken = PreferenceUtil.getString(WritePersonInfoActivity.this,
				"main_token", "");

		builder.add("requestId", requestId);
		builder.add("msgToken", mainMemberToken);
		builder.add("deviceId", deviceId);

		builder.add("method", "register");
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());

		if (!TextUtils.isEmpty(imageUrl)) {
			builder.add("userImg", imageUrl);
		}
		if (!TextUtils.isEmpty(nickname)) {
			builder.add("nickName", nickname);
		}
		if (!TextUtils.isEmpty(age_)) {
			builder.add("age", age_);
		}
		if (!TextUtils.isEmpty(height)) {
			builder.add("height", height);
		}
		if (!TextUtils.isEmpty(weight)) {
			builder.add("weight", weight);
		}
		if (!TextUtils.isEmpty(gender)) {
			builder.add("gender", gender);
		}
		if (!TextUtils.isEmpty(waistline)) {
			builder.add("waistline", waistline);
		}
		if (!TextUtils.isEmpty(hipline)) {
			builder.add("hipline", hipline);
		}
		if (!TextUtils.isEmpty(targetweight)) {
			builder.add("targetWeight", targetweight);
		}
		if (!TextUtils.isEmpty(meb_type)) {
			builder.add("membership", meb_type);
		}
		if (!TextUtils.isEmpty(birthday)) {
			builder.add("birthday", birthday);
		}

		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());

		Callback requestCallback = new Callback() {

			@Override
			public void onFailure(Request failedRequest, IOException exception) {
				HLog.v(TAG, "request", failedRequest.urlString());
				exception.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							HLog.showToast(WritePersonInfoActivity.this,
									R.string.getinfo_failed_check_network, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog != null) {
							dialog.cancel();
						}

					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (dialog != null) {
								dialog.cancel();
							}
							String error = jsonObject.optString("error");
							// Any response whose error field doesn't contain "500" counts as
							// success here, even without a result object.
							if (TextUtils.isEmpty(error) || !error.contains("500")) {
								// The short 200 ms delay queues the broadcasts on the main looper;
								// they are sent even though finish() runs right after.
								sendUpdateHandler.sendEmptyMessageDelayed(0, 200);
								finish();
							} else {
								HLog.i(TAG, "register/setRequestURI", error);
								// A failed registration clears key_token, so the next editUserInfo
								// request is sent with the default empty token unless the token is
								// stored again.
								PreferenceUtil.setString(WritePersonInfoActivity.this,
										"key_token", null);
								HLog.showToast(WritePersonInfoActivity.this, error, 0);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				}

			}
		};
		OkHttpUtil.post(request, requestCallback);
	}

	/**
	 * Handles message 0, queued after a successful save or registration. It broadcasts update
	 * actions to the family-member and mine screens and sets MainActivity.ifChangeFB. Receivers
	 * must use these exact action strings, which differ in their package part.
	 */
	private Handler sendUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent4 = new Intent(
						"com.zalvavex.bodyscale.UPDATE_ACTION.FamliyMemberActivity");
				sendBroadcast(intent4);
				Intent intent3 = new Intent("com.zalvavex.scale.UPDATE_ACTION.MenuMineFragment");
				sendBroadcast(intent3);
				MainActivity.ifChangeFB = true;
				break;

			default:
				break;
			}
		}

	};

	/**
	 * These accessors read and write the same fields the requests send. A value set through them
	 * is kept unless a later page copy finds non-empty text for that field.
	 */
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWaistline() {
		return waistline;
	}

	public void setWaistline(String waistline) {
		this.waistline = waistline;
	}

	public String getHipline() {
		return hipline;
	}

	public void setHipline(String hipline) {
		this.hipline = hipline;
	}

	public String getTargetweight() {
		return targetweight;
	}

	public void setTargetweight(String targetweight) {
		this.targetweight = targetweight;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired by TAG in onResume and onPause so the analytics
		// record the time this screen is visible.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

}
