/*
 * Shows the signed-in user's profile screen (name, avatar, height, weight, age, sex, place and
 * signature) and its menu entries. Views are bound in onCreateView, which also registers a
 * broadcast receiver and starts a silent profile request. initFragment runs once to fill labels
 * from cached preferences and ask for the new-message count. my sends the profile request: a
 * parsed reply goes through analysisData, which fills the views and replaces the stored MyInfo
 * rows, while a network or parse failure falls back to the stored row through analysisDataFromDB.
 * Pull-to-refresh and the update broadcast both run the profile request again, and the refresh
 * gesture also repeats the message count request.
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
import com.zalvavex.scale.activity.FamliyMemberActivity;
import com.zalvavex.scale.activity.HealthyReportActivity;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own clickable rows and to the pull-to-refresh gesture; every click and refresh
 * handler checks getActivity() first, because network replies and broadcasts can arrive after the
 * fragment is detached.
 */
@SuppressLint("NewApi")
public class MenuMineEnFragment extends Fragment implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Uses the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();
	private RefreshLayout swipeRefreshLayout;
	private View middle_line_view;
	/**
	 * Compared with the stored user_id at the start of my and guestbookRemind; when they are equal
	 * both methods return without sending a request.
	 */
	private String selectedUserId = null;
	private TextView age_lab, address, height_lab, weight_lab,
			personalized_signature_lab, personalized_signature,sex_lab,nickname;
	private ImageView head_icon;
	private TrapezoidView head_bg;
	/**
	 * Badge that guestbookRemind makes VISIBLE when there are unread messages, and that a
	 * SuggestionSaw broadcast hides again.
	 */
	private TextView flag_new_app;
	/**
	 * Set by initFragment after its first run, so later calls do nothing.
	 */
	private boolean initThis=false;
 
	/**
	 * Broadcast action that hides the new-message badge.
	 */
	public static final String SuggestionSaw = "com.zalvavex.scale.SuggestionSaw.MenuMineFragment";

	/**
	 * Broadcast action that updates the divider line and reloads the profile without a spinner.
	 */
	public static final String UPDATE_ACTION = "com.zalvavex.scale.UPDATE_ACTION.MenuMineFragment";

	/**
	 * Bound to the hosting activity; it stays null when onCreateView runs without an activity, and
	 * the Glide calls that use it are each wrapped in try/catch.
	 */
	private RequestManager glideRequest;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getActivity() != null) {
			glideRequest = Glide.with(getActivity());
			IntentFilter updateFilter = new IntentFilter();
			updateFilter.addAction(SuggestionSaw);
			updateFilter.addAction(UPDATE_ACTION);
			// Registered here and unregistered in onDestroyView, so the receiver only lives as
			// long as the view.
			getActivity().registerReceiver(updateReceiver, updateFilter);
			// Keeps the exact instance that was registered, so unregistering still works after
			// setUpdateReceiver has swapped the field.
			registeredReceiver = updateReceiver;
		}

		View view = inflater.inflate(R.layout.fragment_menu_mine_en,
				container, false);
		// Must be set before initView, which reads a colour and strings from it.
		res = getResources();
		initView(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Null when nothing is registered; onDestroyView clears it after unregistering.
	 */
	private BroadcastReceiver registeredReceiver;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Setting it to null after unregistering keeps a second onDestroyView from calling
		// unregisterReceiver again, which throws for a receiver that is not registered.
		if (registeredReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(registeredReceiver);
			registeredReceiver = null;
		}
	}

	/**
	 * Cached Resources used to build the label texts (cm, kg, age suffix) and to read the
	 * instructions URL.
	 */
	private Resources res;

	private void initView(View view) {
		if (getActivity() != null) {
			swipeRefreshLayout = (RefreshLayout) view
					.findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setColorSchemeColors(res
					.getColor(R.color.btn_analysis_color));
			swipeRefreshLayout.setOnRefreshListener(this);

			this.middle_line_view = view.findViewById(R.id.middle_line_view);
			TextView right_btn = (TextView) view.findViewById(R.id.right_btn);

			flag_new_app = (TextView) view.findViewById(R.id.flag_new_app);
			
			// Applies the icon font to the badge; the arrow and edit labels below are set up the
			// same way.
			AliIconUtil.initIcon(getActivity(), flag_new_app);
			
			this.age_lab = (TextView) view.findViewById(R.id.age_lab);
			this.address = (TextView) view.findViewById(R.id.address);
			
			this.height_lab = (TextView) view.findViewById(R.id.height_lab);
			this.weight_lab = (TextView) view.findViewById(R.id.weight_lab);
			this.personalized_signature_lab = (TextView) view
					.findViewById(R.id.personalized_signature_lab);
			this.personalized_signature = (TextView) view
					.findViewById(R.id.personalized_signature);
			LinearLayout edit_btn = (LinearLayout) view
					.findViewById(R.id.edit_btn);
			edit_btn.setOnClickListener(this);

			head_icon = (ImageView) view.findViewById(R.id.head_icon);
			
			head_bg = (TrapezoidView) view.findViewById(R.id.head_bg);
			
			sex_lab = (TextView) view.findViewById(R.id.sex_lab);

			nickname=(TextView) view.findViewById(R.id.nickname);

			TextView fb_left_arrow = (TextView) view
					.findViewById(R.id.fb_left_arrow);
			TextView report_left_arrow = (TextView) view
					.findViewById(R.id.report_left_arrow);
			TextView instructions_left_arrow = (TextView) view
					.findViewById(R.id.instructions_left_arrow);
			TextView suggestions_left_arrow = (TextView) view
					.findViewById(R.id.suggestions_left_arrow);

			RelativeLayout fb_left_arrow_layout = (RelativeLayout) view
					.findViewById(R.id.fb_left_arrow_layout);
			RelativeLayout report_left_arrow_layout = (RelativeLayout) view
					.findViewById(R.id.report_left_arrow_layout);
			RelativeLayout instructions_left_arrow_layout = (RelativeLayout) view
					.findViewById(R.id.instructions_left_arrow_layout);
			RelativeLayout suggestions_left_arrow_layout = (RelativeLayout) view
					.findViewById(R.id.suggestions_left_arrow_layout);

			fb_left_arrow_layout.setOnClickListener(this);

			TextView edit_text = (TextView) view.findViewById(R.id.edit_text);

			AliIconUtil.initIcon(getActivity(), edit_text);
			AliIconUtil.initIcon(getActivity(), fb_left_arrow);
			AliIconUtil.initIcon(getActivity(), report_left_arrow);
			AliIconUtil.initIcon(getActivity(), instructions_left_arrow);
			AliIconUtil.initIcon(getActivity(), suggestions_left_arrow);

			right_btn.setOnClickListener(this);
			fb_left_arrow_layout.setOnClickListener(this);
			report_left_arrow_layout.setOnClickListener(this);
			instructions_left_arrow_layout.setOnClickListener(this);
			suggestions_left_arrow_layout.setOnClickListener(this);

			// Sends the profile request with loading false, so no spinner is shown and a failure
			// shows no toast.
			my(false);
		}

	}

    /**
     * Meant to be called by the host once the page is shown; the initThis flag limits it to one
     * run. The badge request is sent first and the cached labels are filled at once, while both
     * network replies arrive later.
     */
    public void initFragment()
	{
		if (!initThis)
		{
			guestbookRemind();
			initData();
			initThis=true;
		}
	}
	
	
	/**
	 * Shows cached preference values until the network reply arrives. Each field has its own try,
	 * so one failure leaves the others filled. A null or empty height, weight or age is skipped.
	 */
	private void initData()
	{
		try {
			this.nickname.setText(PreferenceUtil.getString(getActivity(),
					"username", null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try
		{
			// The same image goes into two views: a circle-cropped avatar with the default-user
			// fallback, and an uncropped background with a different fallback drawable.
			String userImg=PreferenceUtil.getString(getActivity(),
							"user_image", null);

			if (!TextUtils.isEmpty(userImg))
			{
				try {
					glideRequest.load(userImg).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.error(R.drawable.user_default)
							.transform(new GlideCircleTransform(getActivity()))
							.into(head_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try
				{

					glideRequest.load(userImg).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.error(R.drawable.site).into(head_bg);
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

		try {

			String userHeight = PreferenceUtil.getString(getActivity(),
					"user_height", null);
			if (!TextUtils.isEmpty(userHeight)) {
				// For example "170" becomes "170" followed by the cm string resource.
				this.height_lab.setText(userHeight + res.getString(R.string.cm));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			String userWeight = PreferenceUtil.getString(getActivity(),
					"user_weight", null);
			if (!TextUtils.isEmpty(userWeight)) {
				// For example "65" becomes the weight string, then ":", then "65", then the kg
				// string.
				this.weight_lab.setText(res.getString(R.string.weight)+":"+userWeight +
						res.getString(R.string.kg));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String userAge = PreferenceUtil.getString(getActivity(),
					"user_age", null);
			if (!TextUtils.isEmpty(userAge)) {
				this.age_lab.setText(userAge + res.getString(R.string.age_year));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// A new Intent is built for each click; each case only gives it a target class when an
		// activity is attached.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.right_btn:
			if (getActivity() != null) {
				intent.setClass(getActivity(), SettingActivityNew.class);
				startActivity(intent);
			}
			break;

		case R.id.edit_btn:
			if (getActivity() != null) {
				try {

					Intent frame = new Intent(getActivity(),
							WritePersonInfoActivity.class).putExtra("edit", true);

					startActivity(frame);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

		case R.id.fb_left_arrow_layout:
			if (getActivity() != null) {
				// A guest account (isTourist set to true) gets a toast, and break leaves the
				// switch without opening the family-member screen.
				if (getActivity() != null
						&& PreferenceUtil.getBoolean(getActivity(),
								"isTourist", false)) {
					HLog.showToast(getActivity(),
							R.string.you_can_not_user_before_login,
							Toast.LENGTH_LONG);
					break;
				}
				intent.setClass(getActivity(), FamliyMemberActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.report_left_arrow_layout:
			if (getActivity() != null) {
				intent.setClass(getActivity(), HealthyReportActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.instructions_left_arrow_layout:
			if (getActivity() != null) {
				try
				{
					// The URL comes from a string resource, so it can differ between locales.
					HkApplication.toWebView(res.getString(R.string.instructions_url),getActivity());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				} 
			}

			break;

		case R.id.suggestions_left_arrow_layout:
			if (getActivity() != null) {
				intent.setClass(getActivity(), SuggestionsListNewActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	

	/**
	 * loading is true only when the pull gesture started the request; it decides whether the
	 * spinner is started and whether a network failure shows a toast. The key_token preference is
	 * the session token, and USER_ID is captured here so the callbacks use the id that was current
	 * when the request was sent.
	 */
	private void my(final boolean loading) {
		if (getActivity() != null) {
			final String USER_ID = PreferenceUtil.getString(getActivity(),
					"user_id", null);
			if (selectedUserId != null
					&& selectedUserId.equals(USER_ID)) {
				return;
			}

			final String msgToken = PreferenceUtil.getString(getActivity(),
					"key_token", null);
			// Without a token no request is sent, and a spinner started by the gesture is stopped.
			if (TextUtils.isEmpty(msgToken)) {
				if (loading && swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				return;
			}
			if (loading) {
				swipeRefreshLayout.measure(0, 0);
				swipeRefreshLayout.setRefreshing(true);
			}
			// A LinkedHashMap keeps insertion order, so the helper receives the query parameters
			// in exactly this order; "method" picks the server operation.
			String requestId = HkApplication.application.getAppId();
			String deviceId = HkApplication.getIMEI(getActivity());
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", deviceId);
			params.put("method", "my");
			params.put("platType", "Android");
			params.put("platDesc", PhoneInfo.getBrand() + " "
					+ PhoneInfo.getModel());

			String requestUrl = OkHttpUtil.attachHttpGetParams(
					Urls.address, params);

			Request request = new Request.Builder().url(requestUrl).build();
			// View updates in the callbacks are posted with runOnUiThread, and each one is skipped
			// once the fragment has no activity.
			Callback callback = new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The toast only appears for a user-started refresh; a silent load
							// fails quietly and still falls back to the stored row.
							if (getActivity() != null && loading) {

								HLog.showToast(getActivity(),
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_LONG);
							}
							if (swipeRefreshLayout != null) {
								swipeRefreshLayout.setRefreshing(false);
							}

							analysisDataFromDB(USER_ID);
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// Reads the whole body as one string; an IOException here is passed on to the
					// caller of onResponse.
					String result_string = response.body().string();
					try {
						final JSONObject jsonObject = new JSONObject(
								result_string);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (swipeRefreshLayout != null) {
										swipeRefreshLayout.setRefreshing(false);
									}

									String error = jsonObject
											.optString("error");
									// A reply whose error field contains "500" is only logged; the
									// views and stored data stay as they are, with no fallback to
									// the database.
									if (!TextUtils.isEmpty(error)
											&& error.contains("500")) {
										HLog.i(TAG, "my/setRequestURI", error);
									} else {
										JSONObject result = jsonObject
												.optJSONObject("result");
										// A reply with no result object changes nothing more, but
										// the spinner has already been stopped above.
										if (result == null)
											return;
										analysisData(result, USER_ID, msgToken);


									}
								}
							});
						}
					} catch (JSONException e) {
						// A body that is not valid JSON is treated like a network failure: the
						// spinner stops and the stored row is shown.
						e.printStackTrace();
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (swipeRefreshLayout != null) {
										swipeRefreshLayout.setRefreshing(false);
									}
									analysisDataFromDB(USER_ID);
								}
							});
						}
					}

				}
			};

			OkHttpUtil.get(request, callback);
		}
	}

	/**
	 * Asks the server how many unread messages there are and shows or hides the badge. It uses the
	 * main_token preference instead of key_token, and it never touches the refresh spinner.
	 */
	public void guestbookRemind() {
		if (getActivity() != null) {
			final String USER_ID = PreferenceUtil.getString(getActivity(),
					"user_id", null);
			if (selectedUserId != null
					&& selectedUserId.equals(USER_ID)) {
				return;
			}

			final String msgToken = PreferenceUtil.getString(getActivity(),
					"main_token", null);
			if (TextUtils.isEmpty(msgToken))
				return;

			String requestId = HkApplication.application.getAppId();
			String deviceId = HkApplication.getIMEI(getActivity());
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", deviceId);
			params.put("method", "guestbookRemind");
			params.put("platType", "Android");
			params.put("platDesc", PhoneInfo.getBrand() + " "
					+ PhoneInfo.getModel());

			String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address,
					params);

			Request request = new Request.Builder().url(requestUrl).build();
			Callback callback = new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (getActivity() != null) {

								HLog.showToast(getActivity(),
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_LONG);
							}
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					String result_string = response.body().string();
					try {
						final JSONObject jsonObject = new JSONObject(
								result_string);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									String error = jsonObject
											.optString("error");
									if (!TextUtils.isEmpty(error)
											&& error.contains("500")) {
										HLog.i(TAG, "guestbookRemind/setRequestURI", error);
									} else {
										JSONObject result = jsonObject
												.optJSONObject("result");
										if (result == null)
											return;
										try {

											int guestBookNum = Integer.parseInt(result
													.optString("guestBookNum"));

											// For example "3" shows the badge and "0" hides it;
											// INVISIBLE keeps the badge's space in the layout. A
											// missing or non-numeric value makes parseInt throw,
											// the catch logs it, and the badge keeps its current
											// state.
											if (guestBookNum > 0) {
												flag_new_app
														.setVisibility(View.VISIBLE);

											} else {
												flag_new_app
														.setVisibility(View.INVISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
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

	/**
	 * Fills the views from the MyInfo row stored for this user id, used when the server cannot be
	 * reached or its reply cannot be parsed. An empty list makes get(0) throw, the outer catch
	 * logs it, and the views are left unchanged.
	 */
	private void analysisDataFromDB(String userid) {

		try {
			List<MyInfo> list = MyInfo.find(MyInfo.class, "userid=?", userid);
			MyInfo mMyInfo = list.get(0);
			if (mMyInfo == null) {
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				return;
			} else {
				// Empty stored values for nickname, image, gender, height, weight and age leave
				// the current text in place, while an empty place or signature clears its label.
				if (!TextUtils.isEmpty(mMyInfo.getNickName())) {
					nickname.setText(mMyInfo.getNickName());
				}
				if (!TextUtils.isEmpty(mMyInfo.getUserImg())) {
					try {
						glideRequest
								.load(mMyInfo.getUserImg())
								.dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.error(R.drawable.user_default)
								.transform(
										new GlideCircleTransform(getActivity()))
								.into(head_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						glideRequest
								.load(mMyInfo.getUserImg())
								.dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.error(R.drawable.site)
								.into(head_bg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!TextUtils.isEmpty(mMyInfo.getGender())) {
					sex_lab.setText(mMyInfo.getGender());
				}
				if (!TextUtils.isEmpty(mMyInfo.getComeFrom())) {
					address.setText(mMyInfo.getComeFrom());
					// The place, signature and birthday are also copied into preferences, under
					// the same keys that analysisData writes.
					PreferenceUtil.setString(getActivity(),
							"USER_CITY",
							mMyInfo.getComeFrom());
				} else {
					address.setText("");
				}
				if (!TextUtils.isEmpty(mMyInfo.getUserSignature())) {
					personalized_signature_lab.setText(mMyInfo
							.getUserSignature());
					PreferenceUtil.setString(getActivity(),
							"USER_Signature",
							mMyInfo.getUserSignature());
				} else {
					personalized_signature_lab.setText("");
				}
				if (!TextUtils.isEmpty(mMyInfo.getHeight())) {
					height_lab.setText(mMyInfo.getHeight() + res.getString(R.string.cm));
				}
				if (!TextUtils.isEmpty(mMyInfo.getWeight())) {
					weight_lab.setText(res.getString(R.string.weight)+":"+mMyInfo.getWeight()
							+ res.getString(R.string.kg));
				}
				if (!TextUtils.isEmpty(mMyInfo.getAge())) {
					age_lab.setText(mMyInfo.getAge() + res.getString(R.string.age_year));
				}
				if (!TextUtils.isEmpty(mMyInfo.getBirthday())) {
					PreferenceUtil.setString(getActivity(),
							"user_birthday",
							mMyInfo.getBirthday());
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
	 * Replaces the stored profile with the server reply and fills the views from it. deleteAll
	 * removes every MyInfo row, not just this user's, and then one new row is built with the user
	 * id and token used for the request, which is the row analysisDataFromDB looks up later.
	 */
	private void analysisData(JSONObject jsonObject, String userid,
			String msgtoken) {
		if (jsonObject != null) {
			try

			{
				MyInfo.deleteAll(MyInfo.class);
			} catch (Exception e) {

				e.printStackTrace();
			}

			MyInfo mMyInfo = new MyInfo();
			mMyInfo.setUserid(userid);
			mMyInfo.setMsgToken(msgtoken);

			// optString returns an empty string for a missing key. Such a field is then shown and
			// stored as empty, except height, weight and age, which are skipped.
			if (jsonObject.optString("nickName") != null) {
				String nickName=jsonObject.optString("nickName");
				nickname.setText(nickName);
				mMyInfo.setNickName(nickName);
			}
			if (jsonObject.optString("userImg") != null) {
				String userImg=jsonObject.optString("userImg");
				mMyInfo.setUserImg(userImg);
				try {
					glideRequest.load(userImg).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.error(R.drawable.user_default)
							.transform(new GlideCircleTransform(getActivity()))
							.into(head_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					
					glideRequest.load(userImg).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.error(R.drawable.site).into(head_bg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (jsonObject.optString("gender") != null) {
				sex_lab.setText(jsonObject.optString("gender"));
				mMyInfo.setGender(jsonObject.optString("gender"));
			}
			if (jsonObject.optString("comeFrom") != null) {
				// For a JSON null, optString returns the text "null". That case and the other
				// literal here clear the address and are neither saved nor written to USER_CITY.
				if (!jsonObject.optString("comeFrom").equals("null")
						&& !jsonObject.optString("comeFrom").equals("未知")) {
					address.setText(jsonObject.optString("comeFrom"));
					mMyInfo.setComeFrom(jsonObject.optString("comeFrom"));
					PreferenceUtil.setString(getActivity(),
							"USER_CITY",
							jsonObject.optString("comeFrom"));
				} else {
					address.setText("");
				}
			}
			if (jsonObject.optString("userSignature") != null) {
				personalized_signature_lab.setText(jsonObject
						.optString("userSignature"));
				mMyInfo.setUserSignature(jsonObject.optString("userSignature"));
				PreferenceUtil.setString(getActivity(),
						"USER_Signature",
						jsonObject.optString("userSignature"));
			} else {
				personalized_signature_lab.setText("");
			}
			// Unlike the fields above, an empty height, weight or age leaves the label and the
			// stored field as they were. For example {"height":"175","weight":"","age":"30"}
			// updates height and age and leaves weight untouched.
			if (!TextUtils.isEmpty(jsonObject.optString("height"))) {
				height_lab.setText(jsonObject.optString("height") +res.getString(R.string.cm));
				mMyInfo.setHeight(jsonObject.optString("height"));
			}
			if (!TextUtils.isEmpty(jsonObject.optString("weight"))) {
				mMyInfo.setWeight(jsonObject.optString("weight"));
				weight_lab.setText(res.getString(R.string.weight)+":"+jsonObject.optString("weight")
						+ res.getString(R.string.kg));
			}
			if (!TextUtils.isEmpty(jsonObject.optString("age"))) {
				mMyInfo.setAge(jsonObject.optString("age"));
				age_lab.setText(jsonObject.optString("age") +res.getString(R.string.age_year));
			}
			if (jsonObject.optString("birthday") != null) {
				// The birthday is only stored when an activity is attached, because PreferenceUtil
				// needs it as the Context.
				if (getActivity() != null) {
					mMyInfo.setBirthday(jsonObject.optString("birthday"));
					PreferenceUtil.setString(getActivity(),
							"user_birthday",
							jsonObject.optString("birthday"));
				}
			}

			try {
				// The new row is saved after deleteAll; if save fails, the table stays empty and a
				// later fallback shows nothing.
				mMyInfo.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The spinner is stopped only while the layout is on screen; the callback in my has
			// already stopped it before this method is called.
			if (swipeRefreshLayout != null && swipeRefreshLayout.isShown()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MenuMineEnFragment.UPDATE_ACTION)) {
				// 更新整个页面
				if (GVariable.currentFBPosition != 0) {
					middle_line_view.setVisibility(View.GONE);
				} else {
					middle_line_view.setVisibility(View.VISIBLE);
				}
				my(false);
			} else if (action.equals(MenuMineEnFragment.SuggestionSaw)) {
				flag_new_app.setVisibility(View.INVISIBLE);
			}

		}

	};

	/**
	 * Same work as the UPDATE_ACTION branch of the receiver, for callers that hold the fragment
	 * directly.
	 */
	public void refresh() {
		if (GVariable.currentFBPosition != 0) {
			middle_line_view.setVisibility(View.GONE);
		} else {
			middle_line_view.setVisibility(View.VISIBLE);
		}
		my(false);
	}
	public BroadcastReceiver getUpdateReceiver() {
		return updateReceiver;
	}

	/**
	 * Replacing the field does not change what was registered; onDestroyView still unregisters the
	 * instance saved in registeredReceiver.
	 */
	public void setUpdateReceiver(BroadcastReceiver updateReceiver) {
		this.updateReceiver = updateReceiver;
	}

	/**
	 * Updates only the divider line and sends no request.
	 */
	public void update_my_discovery_layout() {
		if (GVariable.currentFBPosition != 0) {
			middle_line_view.setVisibility(View.GONE);
		} else {
			middle_line_view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// The pull gesture reloads the profile with the spinner and a failure toast, and also
		// refreshes the badge count.
		my(true);
		guestbookRemind();
	}

}
