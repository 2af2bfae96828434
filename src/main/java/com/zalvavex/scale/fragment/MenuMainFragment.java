/*
 * Drives the main scale screen: a rotating dial of weight labels, a BMI pointer and seek bar,
 * connection and battery indicators, and a dropdown of the account's users. Weight readings arrive
 * through updateWeight or the updateWeightFormBroadCast overloads. Each one updates the weight
 * label and checks whether the last three readings match; once they do, it turns the dial and
 * moves the BMI pointer. Users are fetched by index(), stored by analysisData, and shown from
 * storage by analysisFromDBIndex. selected() makes one user current by writing
 * GVariable.currentFBPosition and the per-user preference keys that recordWeight and signIn read
 * back. Network callbacks run off the main thread and post view work with runOnUiThread, mostly
 * after checking getActivity() so late replies after detach are skipped.
 */
package com.zalvavex.scale.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.TypeEvaluator.ColorEvaluator;
import com.zalvavex.scale.TypeEvaluator.FloatEvaluator;
import com.zalvavex.scale.TypeEvaluator.RotateEvaluator;
import com.zalvavex.scale.activity.HealthyReportActivity;
import com.zalvavex.scale.activity.MainEnActivity;
import com.zalvavex.scale.activity.SignActivity;
import com.zalvavex.scale.bean.Indexuser;
import com.zalvavex.scale.config.GVariable;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.LoginDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.BitmapUtil;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.ArcLayout;
import com.zalvavex.scale.view.CircleSeekBar;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.RoundRingView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * selected() expects its host to be a MainEnActivity so it can refresh the other screen.
 * analysisData's worker thread writes preferences and GVariable.currentFBPosition alongside the
 * main thread.
 */
@SuppressLint("NewApi")
public class MenuMainFragment extends Fragment implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();
	private Button analysis_btn;
	private LinearLayout spinner_listView_layout;
	private ListView spinner_listView;
	private TextView nickname, kg_lab, bmi_lab, state_lab, sign_in_text;
	private RequestManager glideRequest;

	private ScrollView main_scrollview;

	private ArcLayout circle_layout;
	private CircleSeekBar bmi_seekbar;
	private ImageView bmi_pointer, chosed_label, connect_img, battery_image;
	private RelativeLayout connect_layout, analysis_layout;
	private Resources res;
	private int width;
	/**
	 * Indices into labList: lastPosition is the highlighted label and currentPosition is the
	 * target of the latest rotation; both stay within 0..35.
	 */
	private int lastPosition = 0, currentPosition = 0;
	/**
	 * All users of the account in server order. selected() looks users up here, and the weight
	 * handlers compute BMI only once it is non-empty.
	 */
	private ArrayList<Indexuser> fb_all_list = new ArrayList<Indexuser>();;
	private ArrayList<TextView> labList;
	private HeadSpinnerAdapter listAdapter;
	private float density;//屏幕密度
	// 是否稳定体重。
	private boolean weightStable = false;

	// 滚动到底部并屏蔽手动滑动
	private Handler mHandler = new Handler() {

		// Ignores the message contents and does the same as the layout listener in initView.
		@Override
		public void handleMessage(Message msg) {
			main_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			main_scrollview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	};

	/**
	 * res and glideRequest must be set before initView, which reads res throughout and whose
	 * adapter loads avatars through glideRequest. initBle then re-applies the connection layout
	 * from GVariable.bleConnected.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_main, container, false);
		res = getResources();
		if (getActivity() != null) {
			glideRequest = Glide.with(getActivity());
		}
		initView(view);
		initBle();
		return view;
	}

	/**
	 * The first lengthW characters get the large style and the two characters after them, the unit
	 * text, get the small style. Example: "62.3" gets the large style on characters 0..4 and the
	 * small style on 4..6. A null argument, or a unit string shorter than two characters, makes
	 * setSpan throw; the catch then leaves the label unchanged.
	 */
	private void setkgLabel(String weights) {

		try {
			int lengthW = weights.length();
			SpannableString styledText = new SpannableString(weights + res.getString(R.string.kg));
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.weight_font_big_style), 0, lengthW, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.kg_font_small_style), lengthW, lengthW + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			kg_lab.setText(styledText, TextView.BufferType.SPANNABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same visibility switch as connectedUIState and disconnectedUIState, but any
	 * exception, such as views not yet bound, is caught and printed. Clearing weightList on
	 * disconnect makes the next reading start a fresh stability window.
	 */
	public void initBle() {
		if (GVariable.bleConnected) {
			try {
				stopTwinkle();
				connect_layout.setVisibility(View.INVISIBLE);
				analysis_layout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				analysis_layout.setVisibility(View.INVISIBLE);
				connect_layout.setVisibility(View.VISIBLE);
				state_lab.setText(res.getString(R.string.searching_device));
				twinkle(connect_layout);
				weightList = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The animator's update listener holds the old connect_layout. Nulling it makes the next
	 * twinkle call build a new animator for the new view instead of restarting the old one.
	 */
	@Override
	public void onDestroyView() {
		if (connectingAnim != null) {
			connectingAnim.cancel();
			connectingAnim = null;
		}
		super.onDestroyView();
	}

	/**
	 * Binds the views, sizes the dial from the screen width, builds the labels and starts loading
	 * users. When detached or given no view it returns at once and leaves every view field null.
	 */
	private void initView(View view) {
		if (getActivity() == null) {
			return;
		}
		if (view == null) {
			return;
		}
		battery_image = (ImageView) view.findViewById(R.id.battery_image);
		spinner_listView_layout = (LinearLayout) view.findViewById(R.id.spinner_listView_layout);
		spinner_listView = (ListView) view.findViewById(R.id.spinner_listView);

		chosed_label = (ImageView) view.findViewById(R.id.chosed_label);
		chosed_label.setOnClickListener(this);

		listAdapter = new HeadSpinnerAdapter(getActivity());
		spinner_listView.setAdapter(listAdapter);

		// Picking a row closes the dropdown and makes that row's user current. The Indexuser comes
		// from the tag getView stored on name_lab; a missing tag ends in a caught exception.
		spinner_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (spinner_listView_layout.getVisibility() == View.VISIBLE) {
					spinner_listView_layout.setVisibility(View.INVISIBLE);
				}
				try {
					HeadSpinnerAdapter.ViewHolder mViewHolder = (HeadSpinnerAdapter.ViewHolder) view.getTag();
					Indexuser mIndexuser = (Indexuser) mViewHolder.name_lab.getTag();
					selected(mIndexuser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		sign_in_text = (TextView) view.findViewById(R.id.sign_in_text);

		main_scrollview = (ScrollView) view.findViewById(R.id.main_scrollview);
		main_scrollview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		RelativeLayout main_relativelayout = (RelativeLayout) view.findViewById(R.id.main_relativelayout);
		circle_layout = (ArcLayout) view.findViewById(R.id.circle_layout);
		RoundRingView circle_bg = (RoundRingView) view.findViewById(R.id.circle_bg);
		bmi_seekbar = (CircleSeekBar) view.findViewById(R.id.bmi_seekbar);
		bmi_pointer = (ImageView) view.findViewById(R.id.bmi_pointer);

		nickname = (TextView) view.findViewById(R.id.nickname);
		connect_img = (ImageView) view.findViewById(R.id.connect_img);

		kg_lab = (TextView) view.findViewById(R.id.kg_lab);
		setkgLabel("0.0");

		bmi_lab = (TextView) view.findViewById(R.id.bmi_lab);
		state_lab = (TextView) view.findViewById(R.id.state_lab);
		connect_layout = (RelativeLayout) view.findViewById(R.id.connect_layout);
		analysis_layout = (RelativeLayout) view.findViewById(R.id.analysis_layout);
		analysis_btn = (Button) view.findViewById(R.id.analysis_btn);
		LinearLayout sign_in_btn = (LinearLayout) view.findViewById(R.id.sign_in_btn);
		sign_in_btn.setOnClickListener(this);
		analysis_btn.setOnClickListener(this);
		// 获得默认显示
		DisplayMetrics dm = res.getDisplayMetrics();
		// 获得屏幕密度
		density = dm.density;
		// //获得屏幕宽度
		width = dm.widthPixels;
		// Worked example for a 1080 px wide screen at density 3: inside_width is 840 and the
		// scroll view is 540 high. The dial containers are 1080 high, bmi_layout is 870 square,
		// the seek bar is 810 square and the BMI caption sits 540 down.
		int inside_width = width * 7 / 9;
		
		LinearLayout.LayoutParams lpS = (LinearLayout.LayoutParams) main_scrollview.getLayoutParams();
		lpS.height = width / 2;
		main_scrollview.setLayoutParams(lpS);

		ViewGroup.LayoutParams lpl = main_relativelayout.getLayoutParams();
		lpl.height = width;
		main_relativelayout.setLayoutParams(lpl);

		View circle_shape = view.findViewById(R.id.circle_shape);
		android.view.ViewGroup.LayoutParams lp_circle_shape = circle_shape.getLayoutParams();
		lp_circle_shape.height = inside_width;
		lp_circle_shape.width = inside_width;
		circle_shape.setLayoutParams(lp_circle_shape);

		RelativeLayout bmi_layout = (RelativeLayout) view.findViewById(R.id.bmi_layout);
		android.view.ViewGroup.LayoutParams lp_bmi_layout = bmi_layout.getLayoutParams();
		lp_bmi_layout.height = (int) (inside_width + (10 * density));
		lp_bmi_layout.width = (int) (inside_width + (10 * density));
		bmi_layout.setLayoutParams(lp_bmi_layout);

		android.view.ViewGroup.LayoutParams lp_bmi_seekbar = bmi_seekbar.getLayoutParams();
		lp_bmi_seekbar.height = width * 3 / 4;
		lp_bmi_seekbar.width = width * 3 / 4;
		bmi_seekbar.setLayoutParams(lp_bmi_seekbar);

		android.view.ViewGroup.LayoutParams lp_bmi_pointer = bmi_pointer.getLayoutParams();
		lp_bmi_pointer.height = inside_width;
		lp_bmi_pointer.width = inside_width;
		bmi_pointer.setLayoutParams(lp_bmi_pointer);

		TextView bim_lab_in_circle = (TextView) view.findViewById(R.id.bim_lab_in_circle);
		RelativeLayout.LayoutParams lp_bim_lab_in_circle = (RelativeLayout.LayoutParams) bim_lab_in_circle.getLayoutParams();
		lp_bim_lab_in_circle.topMargin = width / 2;
		bim_lab_in_circle.setLayoutParams(lp_bim_lab_in_circle);

		ViewGroup.LayoutParams lp1 = circle_layout.getLayoutParams();
		lp1.height = width;
		circle_layout.setLayoutParams(lp1);

		ViewGroup.LayoutParams lp = circle_bg.getLayoutParams();
		lp.height = width;
		circle_bg.setLayoutParams(lp);

		// setLabel needs circle_layout found above, and the labels must exist before any
		// rotateAnim call reads labList.
		setLabel();
		// 布局完成后滚动到底部并屏蔽手动滑动
		main_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// The listener is never removed, so after every layout pass it posts a scroll to the
			// bottom, keeping the view pinned. Posting waits until the current pass ends so
			// fullScroll sees final sizes. Each pass also installs a touch listener that consumes
			// every event.
			@Override
			public void onGlobalLayout() {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						main_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
						main_scrollview.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
					}
				});
			}
		});
		// 20 is the seek bar's resting value; setBMI uses it for a BMI of 0 and offsets real
		// values from it.
		bmi_seekbar.setProgress(20);
		// unit decides kg or lb display in every weight handler. Those handlers call contains on
		// it, so they rely on this line having run.
		unit = PreferenceUtil.getString(getActivity(), "key_unit", res.getString(R.string.kg));
		if (GVariable.bleConnected) {
			connectedUIState();
		} else {
			disconnectedUIState();
		}
		// analysisFromDBIndex shows the stored users right away while index() fetches fresh ones;
		// the network result later replaces them through analysisData.
		index();
		analysisFromDBIndex();
	}

	/**
	 * Adds 36 labels reading 0, 5, up to 175, one for every 10 degrees of rotation as rotateAnim
	 * counts them, and highlights label 0.
	 */
	private void setLabel() {
		labList = new ArrayList<TextView>();
		for (int l = 0; l < 36; l++) {
			TextView lab = new TextView(getActivity());
			lab.setTextColor(res.getColor(R.color.circle_font_color));
			lab.setTextSize(10);
			lab.setText(String.valueOf(l * 5));
			circle_layout.addView(lab);
			labList.add(lab);
		}
		lastPosition = 0;
		TextView lastLab = labList.get(lastPosition);
		lastLab.setTextColor(res.getColor(R.color.yellow));
	}

	/**
	 * Callers pass the BMI times 3. Example: BMI 22 arrives as 66, giving a rotation of 176
	 * degrees and progress 86; 0 resets to rotation 0 and progress 20. The work is posted to the
	 * UI thread, so it may be called from any thread.
	 */
	private void setBMI(final int bmi) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (bmi == 0) {
					bmi_pointer.setRotation(0);
					bmi_seekbar.setProgress(20);
				} else {
					bmi_pointer.setRotation((bmi + 110));
					bmi_seekbar.setProgress(bmi + 20);
				}
			}
		});
	}

	/**
	 * Turns the dial from 0 to toangle over 1.5 s and moves the highlight to label toangle/10. It
	 * does so only when the weight is stable and no earlier rotation is running. Callers pass
	 * kilograms times 2 or the pound value. Example: 62.3 kg gives 124.6 degrees and label index
	 * round(12.46) = 12, whose text is 60.
	 */
	private void rotateAnim(final float toangle) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!weightStable) {
					return;
				}
				// A set that is still running is left alone, so readings that arrive mid-animation
				// are dropped rather than queued.
				if (rotateAnimSet == null || !rotateAnimSet.isRunning() || !rotateAnimSet.isStarted()) {
					rotateAnimSet = new AnimatorSet();
					RotateEvaluator rotateEvaluator = new RotateEvaluator();
					ValueAnimator anim = ValueAnimator.ofObject(rotateEvaluator, 0, toangle);
					ValueAnimator.AnimatorUpdateListener animUpdate = new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float rotation = (Float) animation.getAnimatedValue();
							circle_layout.setRotation(rotation);
						}
					};

					anim.addUpdateListener(animUpdate);
					// 360 degrees maps to label 0, the same place as 0 degrees. Larger angles wrap
					// with % 36; for example, 380 gives 38 % 36 = 2.
					if (toangle == 360) {
						currentPosition = 0;
					} else {
						currentPosition = Math.round(toangle / 10) % 36;
					}
					// When the target label is already highlighted, the new set is never started,
					// so the dial does not turn for that reading.
					if (currentPosition != lastPosition) {
						final TextView last_lab = labList.get(lastPosition);
						ColorEvaluator colorEvaluator = new ColorEvaluator();
						ValueAnimator anim1 = ValueAnimator.ofObject(colorEvaluator, "#FFFF00", "#007971");
						anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								String color = (String) animation.getAnimatedValue();
								last_lab.setTextColor(Color.parseColor(color));
							}
						});

						// Both colour animators set lastPosition when they end; until then, a
						// later call still sees the old lastPosition.
						anim1.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								last_lab.getPaint().setFakeBoldText(false);
								lastPosition = currentPosition;
							}

						});
						final TextView lab = labList.get(currentPosition);
						ValueAnimator anim2 = ValueAnimator.ofObject(new ColorEvaluator(), "#007971", "#FFFF00");
						anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								String color = (String) animation.getAnimatedValue();
								lab.setTextColor(Color.parseColor(color));
							}
						});
						anim2.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								lab.getPaint().setFakeBoldText(true);
								lastPosition = currentPosition;
							}

						});
						// The rotation and both colour fades (#FFFF00 to #007971 for the old label
						// and the reverse for the new one) share the 1500 ms duration and start
						// together.
						rotateAnimSet.play(anim).with(anim1).with(anim2);
						rotateAnimSet.setDuration((long) 1500);
						rotateAnimSet.start();
					}
				}
			}
		});
	}

	/**
	 * The single pulse animator for the connecting indicator; it is null until the first twinkle
	 * call and again after onDestroyView.
	 */
	private ValueAnimator connectingAnim = null;

	/**
	 * Pulses the view between 80% and 100% scale and alpha every 2.5 s, reversing forever. An
	 * existing animator is restarted only if stopped and keeps the view it was first built with.
	 * The view argument is therefore used only when the animator is created.
	 */
	private void twinkle(final View view) {
		// Coolpad 机型不播放闪烁动画
		if (PhoneInfo.getBrand().contains("Coolpad")) {
			return;
		}

		if (connectingAnim != null) {
			if (!connectingAnim.isStarted()) {
				connectingAnim.start();
			}
		} else {
			FloatEvaluator evaluator = new FloatEvaluator();
			connectingAnim = ValueAnimator.ofObject(evaluator, 0.8f, 1f);
			ValueAnimator.AnimatorUpdateListener animupdatelistener = new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					view.setScaleX(value);
					view.setScaleY(value);
					view.setAlpha(value);
				}
			};

			connectingAnim.addUpdateListener(animupdatelistener);

			connectingAnim.setDuration(2500);
			connectingAnim.setRepeatCount(ValueAnimator.INFINITE);
			connectingAnim.setRepeatMode(ValueAnimator.REVERSE);
			connectingAnim.start();
		}

	}

	/**
	 * Cancels without discarding, so a later twinkle call restarts the same animator.
	 */
	private void stopTwinkle() {
		if (connectingAnim != null) {

			if (connectingAnim.isStarted()) {
				connectingAnim.cancel();
			}

		}

	}

	/**
	 * Backs the user dropdown with the users other than the current one, as filtered by
	 * selected(). The context argument is not stored; rows are inflated through getActivity().
	 */
	public class HeadSpinnerAdapter extends BaseAdapter {

		private ArrayList<Indexuser> fb_list = new ArrayList<Indexuser>();

		public HeadSpinnerAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return fb_list != null ? fb_list.size() : 0;
		}

		public void clearData() {
			if (fb_list != null) {
				fb_list.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public Indexuser getItem(int position) {
			Indexuser map = null;
			try {
				if (fb_list != null) {
					map = fb_list.get(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;

		}

		public ArrayList<Indexuser> getFb_list() {
			return fb_list;
		}

		/**
		 * Keeps the given list itself rather than a copy, so later changes to it appear on the
		 * next redraw. A null argument is ignored and the old list stays.
		 */
		public void setFb_list(ArrayList<Indexuser> fb_list) {
			if (fb_list != null) {
				try {
					this.fb_list = fb_list;
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When detached, returns the recycled view, or null if there is none.
			if (getActivity() == null) {
				return convertView;
			}
			try {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.myspinner_dropdown_items, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.name_lab = (TextView) convertView.findViewById(R.id.name_lab);
					viewHolder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				Indexuser map = getItem(position);
				if (map != null) {
					if (!TextUtils.isEmpty(map.getNickName())) {
						viewHolder.name_lab.setText(map.getNickName());
					}

					// The default avatar serves both while loading and on error, and rows with no
					// image URL skip the load.
					if (!TextUtils.isEmpty(map.getUserImg())) {
						try {
							glideRequest.load(map.getUserImg())
									// 不使用动画
									.dontAnimate()
									// 设置磁盘缓存策略（ALL 代表原始大小、处理过大小。NONE
									// 不做磁盘缓存。RESULT处理过大小。 ）
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									// 设置占位符
									.placeholder(R.drawable.user_default)
									// 设置错误时候显示的图片
									.error(R.drawable.user_default)
									// 圆形头像
									.transform(new GlideCircleTransform(getActivity()))
									// 显示到ImageView
									.into(viewHolder.head_icon);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					viewHolder.name_lab.setTag(map);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			TextView name_lab;
			ImageView head_icon;
		}

	}

	/**
	 * Requests the account's users with the token under "main_token", a different key from the
	 * per-user "key_token" that selected() writes. With no token it only shows the login-invalid
	 * toast. On success, result.appUserInfoResults goes to analysisData on the UI thread; on
	 * network failure a toast is shown and the screen is redrawn from the stored users.
	 */
	public void index() {
		if (getActivity() == null) {
			return;
		}
		String msgToken = PreferenceUtil.getString(getActivity(), "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(getActivity(), R.string.login_invalid, Toast.LENGTH_LONG);
			return;
		}
		String requestId = HkApplication.application.getAppId();
		String imei = HkApplication.getIMEI(getActivity());
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestId", requestId);
		params.put("msgToken", msgToken);
		params.put("deviceId", imei);
		params.put("method", "index");
		params.put("platType", "Android");
		params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		// Parameters go into the query string in insertion order, which the LinkedHashMap
		// preserves.
		String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
		Request request = new Request.Builder().url(requestUrl).build();
		HLog.e(TAG, "index()", Urls.address);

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
							analysisFromDBIndex();
						}
					});
				}

			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// The body is read and parsed on OkHttp's callback thread; only the view work
					// is posted to the UI thread.
					final JSONObject jsonObject = new JSONObject(response.body().string());
					if (getActivity() != null) {

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A reply without a result object changes nothing, and a missing
								// array reaches analysisData as null, where it returns at once.
								JSONObject result = jsonObject.optJSONObject("result");
								if (result != null) {
									if (getActivity() != null) {

										JSONArray jsonArr = result.optJSONArray("appUserInfoResults");
										analysisData(jsonArr);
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

	/**
	 * Shows the stored Indexuser at GVariable.currentFBPosition and copies that user's fields into
	 * preferences. An empty table or an out-of-range position throws inside the try, leaving the
	 * screen and preferences as they were.
	 */
	public void analysisFromDBIndex() {
		try {
			// fb_all_list is replaced before selected() runs, because selected builds the dropdown
			// from it.
			fb_all_list = (ArrayList<Indexuser>) Indexuser.listAll(Indexuser.class);
			Indexuser mIndexuser = fb_all_list.get(GVariable.currentFBPosition);
			selected(mIndexuser);
			nickname.setText(mIndexuser.getNickName());
			if (mIndexuser.isSign()) {
				sign_in_text.setText(res.getString(R.string.signed_in));
			} else {
				sign_in_text.setText(res.getString(R.string.sign_in));
			}

			PreferenceUtil.setString(getActivity(), "key_token", mIndexuser.getMsgToken());
			PreferenceUtil.setString(getActivity(), "username", mIndexuser.getNickName());
			PreferenceUtil.setString(getActivity(), "user_sex", mIndexuser.getGender());
			PreferenceUtil.setString(getActivity(), "user_image", mIndexuser.getUserImg());
			PreferenceUtil.setString(getActivity(), "user_age", mIndexuser.getAge());
			PreferenceUtil.setString(getActivity(), "user_height", mIndexuser.getHeight());
			PreferenceUtil.setString(getActivity(), "user_weight", mIndexuser.getWeight());
			PreferenceUtil.setString(getActivity(), "user_waist", mIndexuser.getWaistline());
			PreferenceUtil.setString(getActivity(), "user_hipline", mIndexuser.getHipline());
			PreferenceUtil.setString(getActivity(), "user_id", String.valueOf(mIndexuser.getUserid()));
			PreferenceUtil.setString(getActivity(), "target_weight", mIndexuser.getTargetWeight());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pWeight is the latest reading in kg as text, the value recordWeight uploads and BMI uses.
	 * mWeight is the same reading in the display unit, and unit is the stored unit string.
	 */
	private String mWeight = null, pWeight = null, unit;

	/**
	 * Uploads pWeight for the current user, then opens the health report. The checks run in order:
	 * attached, network up, weight present, not already recorded, at least 10, token present. A
	 * weight equal to "recorded_weight" skips the upload and opens the report directly. With
	 * nothing stored, the default "0" is compared, so after clearWeightData sets pWeight to "0"
	 * the button opens the report without uploading.
	 */
	private void recordWeight() {
		try {
			if (getActivity() == null) {
				return;
			}
			if (!HkApplication.application.isNetworkConnected()) {
				HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_LONG);
				return;
			}
			if (TextUtils.isEmpty(pWeight)) {
				HLog.showToast(getActivity(), R.string.error_weight_data, Toast.LENGTH_LONG);
				return;
			}

			String recordedWeight = PreferenceUtil.getString(getActivity(), "recorded_weight", "0");
			if (recordedWeight.equals(pWeight)) {
				// 已记录过一次了。
				Intent intent = new Intent(getActivity(), HealthyReportActivity.class);
				startActivityForResult(intent, MainEnActivity.FromHealthyReport);
				return;
			}
			// Non-numeric text throws NumberFormatException here, and the outer catch turns it
			// into the error toast.
			if ((Float.parseFloat(pWeight) < 10)) {
				HLog.showToast(getActivity(), R.string.error_weight_data, Toast.LENGTH_LONG);
				return;
			}
			// Uses the selected user's token, not the account token used by index().
			final String fbmsgToken = PreferenceUtil.getString(getActivity(), "key_token", null);
			if (TextUtils.isEmpty(fbmsgToken)) {
				return;
			}
			final LoginDialog wLoginDialog = new LoginDialog(getActivity(), res.getString(R.string.uploading));
			wLoginDialog.setCanceledOnTouchOutside(false);
			wLoginDialog.show();

			String requestId = HkApplication.application.getAppId();
			String imei = HkApplication.getIMEI(getActivity());
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("requestId", requestId);
			builder.add("msgToken", fbmsgToken);
			builder.add("deviceId", imei);
			builder.add("platType", "Android");
			builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
			builder.add("method", "recordWeight");
			builder.add("weight", pWeight);

			// Sent as a form POST, unlike the GET requests in index and signIn.
			Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
			HLog.v(TAG, "request", request.urlString());
			Callback callback = new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getActivity() != null) {
									HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
								}
								if (wLoginDialog != null) {
									if (wLoginDialog.isShowing()) {
										wLoginDialog.dismiss();
									}
								}
							}
						});

						// On network failure the weight and token are kept under "record_weight"
						// and "record_weight_user_token". These keys are separate from
						// "recorded_weight" checked above, and they are written from the callback
						// thread.
						PreferenceUtil.setString(getActivity(), "record_weight", pWeight);
						PreferenceUtil.setString(getActivity(), "record_weight_user_token", fbmsgToken);

					}
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						final JSONObject responseobj = new JSONObject(response.body().string());
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (wLoginDialog != null) {
										if (wLoginDialog.isShowing()) {
											wLoginDialog.dismiss();
										}
									}
									// An error text containing 500 is only logged. The report does
									// not open and recorded_weight is not updated, so the same
									// weight can be sent again.
									String error = responseobj.optString("error");
									if (!TextUtils.isEmpty(error)) {
										if (error.contains("500")) {
											HLog.i(TAG, "index/setRequestURI", error);
											return;
										}
									}

									try {
										// Storing recorded_weight makes the next press with the
										// same weight skip the upload.
										PreferenceUtil.setString(getActivity(), "recorded_weight", pWeight);
										PreferenceUtil.setString(getActivity(), "user_weight", pWeight);
									} catch (Exception e) {
										e.printStackTrace();
									}

									Intent intent = new Intent(getActivity(), HealthyReportActivity.class);
									startActivityForResult(intent, MainEnActivity.FromHealthyReport);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (getActivity() != null) {
										HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
									}
									if (wLoginDialog != null) {
										if (wLoginDialog.isShowing()) {
											wLoginDialog.dismiss();
										}
									}
								}
							});
						}
					}

				}
			};
			OkHttpUtil.post(request, callback);

			// Runs right after the request is queued, without waiting for its reply. The label
			// shows pWeight converted to pounds when the unit string contains the lb text.
			if (unit.contains(res.getString(R.string.lb))) {
				float weighttran = Float.parseFloat(pWeight);
				weighttran = DataUtil.getPound(weighttran);
				Log.w("ct--", "1018------>");
				setkgLabel(String.valueOf(weighttran));
			} else {
				Log.w("ct--", "1024------>");
				setkgLabel(pWeight);
			}
			// Dismisses the dialog after 2.5 s whether or not the reply has arrived; the callbacks
			// check isShowing before dismissing it themselves.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					wLoginDialog.dismiss();
				}
			}, 2500);
		} catch (Exception e) {
			// Any exception in the steps above shows the error toast and saves the weight under
			// the same keys as a network failure.
			HLog.showToast(getActivity(), R.string.error_weight_data, Toast.LENGTH_LONG);
			PreferenceUtil.setString(getActivity(), "record_weight", pWeight);
			PreferenceUtil.setString(getActivity(), "record_weight_user_token", PreferenceUtil.getString(getActivity(), "key_token", null));
			e.printStackTrace();
		}
	}

	/**
	 * Resets the weight label, BMI label and pointer to zero and sets pWeight to "0".
	 * rotateAnim(0) turns the dial back only when the last readings were stable. A null
	 * getActivity() throws here and is caught.
	 */
	public void clearWeightData() {
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setkgLabel("0.0");
					rotateAnim(0);
					bmi_lab.setText("0");
					setBMI(0);
					pWeight = "0";
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies scale and alpha at once, with no animation.
	 */
	public void startScaleAnimator(View view, float value, float alpha) {
		view.setAlpha(alpha);
		view.setScaleX(value);
		view.setScaleY(value);
	}

	/**
	 * Rebuilds the stored users from the server array on a background thread and picks the current
	 * one. A non-empty array first deletes every stored Indexuser, so the table ends up holding
	 * only this response; an empty array leaves the table and fb_all_list untouched. The current
	 * user is the first entry when no "user_id" is stored, otherwise the entry whose id equals it.
	 * Example: three users and a stored id matching the third give currentFBPosition 2.
	 */
	public void analysisData(final JSONArray jsonArr) {

		HLog.e(TAG, "analysisData", jsonArr == null ? "null" : String.valueOf(jsonArr.length()));
		if (jsonArr == null) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		Thread analysisThread = new Thread(new Runnable() {

			@Override
			public void run() {
				final int jsonArrLength = jsonArr.length();
				if (jsonArrLength > 0) {
					try {
						Indexuser.deleteAll(Indexuser.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Read once before the loop. The loop later rewrites "user_id" when it finds the
				// match, which does not affect this comparison.
				final String id = PreferenceUtil.getString(getActivity(), "user_id", null);
				final ArrayList<Indexuser> fb_list = new ArrayList<Indexuser>();
				for (int i = 0; i < jsonArrLength; i++) {
					final JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
					final String jsonObjectid = jsonObject.optString("id");
					Indexuser map = new Indexuser();
					// The first entry's image is always stored as MAIN_USER_IMAGE, whichever user
					// becomes current.
					if (i == 0) {
						PreferenceUtil.setString(getActivity(), "MAIN_USER_IMAGE", jsonObject.optString("userImg"));
					}
					try {

						map.setUserid(jsonObjectid);
						map.setUsername(jsonObject.optString("username"));
						map.setUserImg(jsonObject.optString("userImg"));
						map.setBmi(jsonObject.optString("bmi"));
						map.setHeight(jsonObject.optString("height"));
						map.setHipline(jsonObject.optString("hipline"));
						map.setNickName(jsonObject.optString("nickName"));
						map.setMsgToken(jsonObject.optString("msgToken"));
						map.setWeight(jsonObject.optString("weight"));
						map.setWaistline(jsonObject.optString("waistline"));
						map.setAge(jsonObject.optString("age"));
						map.setGender(jsonObject.optString("gender"));
						map.setLastWeight(jsonObject.optString("lastWeight"));
						map.setTargetWeight(jsonObject.optString("targetWeight"));
						// parseBoolean is true only for the text "true" in any letter case; a
						// missing isSign gives false.
						map.setSign(Boolean.parseBoolean(jsonObject.optString("isSign")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// A failed save is printed and the user still joins fb_list, so the screen
						// can list users that were not stored.
						map.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
					fb_list.add(map);
					// With no stored id, the first entry becomes current, its id is kept as
					// user_main_id, and its fields fill the per-user keys.
					if ((id == null || "".equals(id)) && i == 0) {
						PreferenceUtil.setString(getActivity(), "user_main_id", jsonObject.optString("id"));
						GVariable.currentFBPosition = i;
						try {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {

										if (jsonObject.optString("isSign") != null) {
											if (Boolean.parseBoolean(jsonObject.optString("isSign"))) {
												sign_in_text.setText(res.getString(R.string.signed_in));
											} else {
												sign_in_text.setText(res.getString(R.string.sign_in));
											}

										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						PreferenceUtil.setString(getActivity(), "key_token", map.getMsgToken());
						PreferenceUtil.setString(getActivity(), "username", map.getNickName());
						PreferenceUtil.setString(getActivity(), "user_sex", map.getGender());
						PreferenceUtil.setString(getActivity(), "user_image", map.getUserImg());

						PreferenceUtil.setString(getActivity(), "user_age", map.getAge());
						PreferenceUtil.setString(getActivity(), "user_height", map.getHeight());
						PreferenceUtil.setString(getActivity(), "user_weight", map.getWeight());
						PreferenceUtil.setString(getActivity(), "user_waist", map.getWaistline());
						PreferenceUtil.setString(getActivity(), "user_hipline", map.getHipline());
						PreferenceUtil.setString(getActivity(), "user_id", String.valueOf(map.getUserid()));
						PreferenceUtil.setString(getActivity(), "target_weight", map.getTargetWeight());

					} else {

						// If no entry matches the stored id, currentFBPosition keeps its previous
						// value; the UI step below resets it to 0 when it falls outside the new
						// list.
						if (jsonObjectid != null && jsonObjectid.equals(id)) {
							PreferenceUtil.setString(getActivity(), "user_main_id", jsonObjectid);
							GVariable.currentFBPosition = i;
							try {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {

											if (jsonObject.optString("isSign") != null) {
												if (Boolean.parseBoolean(jsonObject.optString("isSign"))) {
													sign_in_text.setText(res.getString(R.string.signed_in));
												} else {
													sign_in_text.setText(res.getString(R.string.sign_in));
												}

											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
							PreferenceUtil.setString(getActivity(), "key_token", map.getMsgToken());
							PreferenceUtil.setString(getActivity(), "username", map.getNickName());
							PreferenceUtil.setString(getActivity(), "user_sex", map.getGender());
							PreferenceUtil.setString(getActivity(), "user_image", map.getUserImg());
							PreferenceUtil.setString(getActivity(), "user_age", map.getAge());
							PreferenceUtil.setString(getActivity(), "user_height", map.getHeight());
							PreferenceUtil.setString(getActivity(), "user_weight", map.getWeight());
							PreferenceUtil.setString(getActivity(), "user_waist", map.getWaistline());
							PreferenceUtil.setString(getActivity(), "user_hipline", map.getHipline());
							PreferenceUtil.setString(getActivity(), "user_id", String.valueOf(map.getUserid()));
							PreferenceUtil.setString(getActivity(), "target_weight", map.getTargetWeight());

						}
					}
				}
				// The UI step runs after all preferences are written, so selected() works on this
				// response's data and rewrites the same keys for the chosen user.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (fb_list.isEmpty()) {
								return;
							}
							fb_all_list = fb_list;
							// Example: a leftover position of 4 with 3 users becomes 0.
							if (GVariable.currentFBPosition >= fb_all_list.size()) {
								GVariable.currentFBPosition = 0;
							}
							selected(fb_all_list.get(GVariable.currentFBPosition));
						}
					});
				}
			}

		});
		analysisThread.setPriority(Thread.MAX_PRIORITY);
		analysisThread.start();
	}

	/**
	 * Returns a new filter for the four GATT broadcasts under the app's package prefix plus the
	 * platform's device UUID action.
	 */
	private static IntentFilter gattUpdateIntentFilter() {

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvavex.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.zalvavex.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.zalvavex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.zalvavex.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("android.bluetooth.device.action.UUID");
		return intentFilter;
	}

	/**
	 * Holds the most recent dial animation; rotateAnim checks it so only one runs at a time.
	 */
	private AnimatorSet rotateAnimSet;

	/**
	 * Hides the reading panel, shows the pulsing search text and drops weightList, so stability
	 * starts over with the next reading.
	 */
	public void disconnectedUIState() {
		analysis_layout.setVisibility(View.INVISIBLE);
		connect_layout.setVisibility(View.VISIBLE);
		state_lab.setText(res.getString(R.string.searching_device));
		twinkle(connect_layout);
		weightList = null;
	}

	/**
	 * Uses the connecting layout with the services-discovery text and keeps weightList.
	 */
	public void findServices() {
		analysis_layout.setVisibility(View.INVISIBLE);
		connect_layout.setVisibility(View.VISIBLE);
		state_lab.setText(res.getString(R.string.find_services));
		twinkle(connect_layout);
	}

	/**
	 * Shows the pulsing indicator with the connecting text; the reading panel stays hidden until
	 * connectedUIState.
	 */
	public void connectingUIState() {
		analysis_layout.setVisibility(View.INVISIBLE);
		connect_layout.setVisibility(View.VISIBLE);
		state_lab.setText(res.getString(R.string.connecting));
		twinkle(connect_layout);
	}

	/**
	 * Stops the pulse and shows the reading panel; state_lab keeps whatever text it had.
	 */
	public void connectedUIState() {
		stopTwinkle();
		connect_layout.setVisibility(View.INVISIBLE);
		analysis_layout.setVisibility(View.VISIBLE);

	}

	/**
	 * Accepts only 20-byte packets that start with 0x03, 0x06, and returns 0 otherwise. Byte 11 is
	 * the low byte, masked to 0..255, and byte 12 is the high byte. Example: byte 12 = 0x18 and
	 * byte 11 = 0x9C give 0x189C = 6300, so 63.0.
	 */
	public float parseALiWeight(byte[] input) {
		int result;
		if (input == null || input.length != 20 || input[0] != 0x03 || input[1] != 0x06) {
			return 0.0f;
		}

		// 第 12、11 字节为体重（单位 0.01kg）
		result = (input[12] << 8) | (input[11] & 0xFF);

		return result / 100.0f;
	}

	/**
	 * Recent readings for the stability test. It is null after a disconnect, created by the first
	 * reading afterwards, and only ever appended to.
	 */
	private ArrayList<Float> weightList;

	/**
	 * Handles a raw weight packet: shows the reading, tests stability, turns the dial and updates
	 * BMI. A packet that fails parseALiWeight yields weight 0 and leaves pWeight at its previous
	 * value, while 0 is still shown and added to weightList.
	 */
	public void updateWeight(byte[] data) {
		float weight = 0.0f;
		if (parseALiWeight(data) > 0.0) {
			weight = parseALiWeight(data);
			pWeight = String.valueOf(weight);
		}

		float weighttran = DataUtil.getWeight(data);
		if (unit.contains(res.getString(R.string.lb))) {
			weighttran = DataUtil.getPound(weight);
			mWeight = String.valueOf(weighttran);
		} else {

			mWeight = String.valueOf(weight);
		}
		if (TextUtils.isEmpty(mWeight)) {
			setkgLabel("0.0");
		} else {
			Log.w("ct--", "1450------>");
			setkgLabel(mWeight);
		}

		// Reset before each test, so stability holds only while the newest three readings are
		// exactly equal. Example: 62.3, 62.3, 62.3 sets it; a following 62.4 clears it until two
		// more 62.4 readings arrive.
		weightStable = false;
		// The first reading after weightList is null only starts the list, so it can never be
		// stable by itself.
		if (weightList != null) {
			weightList.add(weight);
			int size = weightList.size();
			if (size >= 3) {
				float a1 = weightList.get(size - 1);
				float a2 = weightList.get(size - 2);
				float a3 = weightList.get(size - 3);

				if (a1 == a2 && a2 == a3) {
					weightStable = true;
				}
			}

		} else {
			weightList = new ArrayList<Float>();
			weightList.add(weight);
		}

		// Pound values are used directly as degrees, and kilograms are doubled. Example: 70 kg
		// gives 140 degrees, label 14, which reads 70.
		if (unit.contains(res.getString(R.string.lb))) {
			rotateAnim(weighttran);
		} else {
			rotateAnim(weight * 2);
		}
		// Before the users are loaded, BMI shows 0.
		if (fb_all_list != null && fb_all_list.size() > 0) {
			// BMI uses the current user's stored height, or 170 when none is stored, and pWeight
			// in kg; the result is tripled for the scale setBMI expects.
			String height = "170";
			try {
				height = PreferenceUtil.getString(getActivity(), "user_height", "170");
			} catch (Exception e) {
				e.printStackTrace();
			}
			int bmi = DataUtil.getBMI(height, pWeight);
			bmi_lab.setText(String.valueOf(bmi));
			setBMI(bmi * 3);
		} else {
			bmi_lab.setText("0");
			setBMI(0);
		}

	}

	/**
	 * Shows one of five battery icons in 20-point bands: 0 hides the icon, 1–20 shows the first
	 * icon, and so on up to 81–100 for the fifth. Any other value leaves the icon as it was.
	 * Example: 55 shows the third icon.
	 */
	public void updateBattery(byte[] data) {
		try {
			int battery = DataUtil.getBattery(data);
			if (battery == 0) {
				battery_image.setVisibility(View.INVISIBLE);
			} else if (battery > 0 && battery <= 20) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_1));
			} else if (battery > 20 && battery <= 40) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_2));
			} else if (battery > 40 && battery <= 60) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_3));
			} else if (battery > 60 && battery <= 80) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_4));
			} else if (battery > 80 && battery <= 100) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_5));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same bands as updateBattery, with the level read by DataUtil.getBatteryNew.
	 */
	public void updateBatteryNew(byte[] data) {
		try {
			int battery = DataUtil.getBatteryNew(data);
			HLog.v(TAG, "battery", "" + battery);
			if (battery == 0) {
				battery_image.setVisibility(View.INVISIBLE);
			} else if (battery > 0 && battery <= 20) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_1));
			} else if (battery > 20 && battery <= 40) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_2));
			} else if (battery > 40 && battery <= 60) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_3));
			} else if (battery > 60 && battery <= 80) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_4));
			} else if (battery > 80 && battery <= 100) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_5));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same bands for a level the caller has already decoded.
	 */
	public void updateBatteryNew(int battery) {
		try {
			HLog.v(TAG, "battery", "" + battery);
			if (battery == 0) {
				battery_image.setVisibility(View.INVISIBLE);
			} else if (battery > 0 && battery <= 20) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_1));
			} else if (battery > 20 && battery <= 40) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_2));
			} else if (battery > 40 && battery <= 60) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_3));
			} else if (battery > 60 && battery <= 80) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_4));
			} else if (battery > 80 && battery <= 100) {
				battery_image.setVisibility(View.VISIBLE);
				battery_image.setImageBitmap(BitmapUtil.readBitMap(getActivity(), R.drawable.battery_icon_5));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as updateWeight for packets decoded by DataUtil.getWeightNew. Unlike updateWeight,
	 * pWeight always takes the decoded value, even 0.
	 */
	public void updateWeightFormBroadCast(byte[] data) {
		float weight = DataUtil.getWeightNew(data);
		float weighttran = DataUtil.getWeightNew(data);
		HLog.v(TAG, "updateWeightFormBroadCast", "weight=" + weight);
		pWeight = String.valueOf(weight);

		if (unit.contains(res.getString(R.string.lb))) {
			weighttran = DataUtil.getPound(weight);
			mWeight = String.valueOf(weighttran);
		} else {

			mWeight = String.valueOf(weight);
		}
		if (TextUtils.isEmpty(mWeight)) {
			setkgLabel("0.0");
		} else {
			Log.w("ct--", "1660------>");
			setkgLabel(mWeight);
		}

		weightStable = false;
		if (weightList != null) {
			weightList.add(weight);
			int size = weightList.size();
			if (size >= 3) {
				float a1 = weightList.get(size - 1);
				float a2 = weightList.get(size - 2);
				float a3 = weightList.get(size - 3);

				if (a1 == a2 && a2 == a3) {
					weightStable = true;
				}
			}

		} else {
			weightList = new ArrayList<Float>();
			weightList.add(weight);
		}
		if (unit.contains(res.getString(R.string.lb))) {
			rotateAnim(weighttran);
		} else {
			rotateAnim(weight * 2);
		}
		if (fb_all_list != null && fb_all_list.size() > 0) {
			String height = "170";
			try {
				height = PreferenceUtil.getString(getActivity(), "user_height", "170");
			} catch (Exception e) {
				e.printStackTrace();
			}
			int bmi = DataUtil.getBMI(height, pWeight);
			bmi_lab.setText(String.valueOf(bmi));
			setBMI(bmi * 3);
		} else {
			bmi_lab.setText("0");
			setBMI(0);
		}

	}

	/**
	 * Same flow for a weight in kg that the caller has already decoded; pWeight always takes it.
	 */
	public void updateWeightFormBroadCast(float weight) {
		float weighttran = weight;
		HLog.v(TAG, "updateWeightFormBroadCast", "weight=" + weight);
		pWeight = String.valueOf(weight);

		if (unit.contains(res.getString(R.string.lb))) {
			weighttran = DataUtil.getPound(weight);
			mWeight = String.valueOf(weighttran);
		} else {

			mWeight = String.valueOf(weight);
		}
		if (TextUtils.isEmpty(mWeight)) {
			setkgLabel("0.0");
		} else {
			Log.w("ct--", "1742------>");
			setkgLabel(mWeight);
		}

		weightStable = false;
		if (weightList != null) {
			weightList.add(weight);
			int size = weightList.size();
			if (size >= 3) {
				float a1 = weightList.get(size - 1);
				float a2 = weightList.get(size - 2);
				float a3 = weightList.get(size - 3);

				if (a1 == a2 && a2 == a3) {
					weightStable = true;
				}
			}

		} else {
			weightList = new ArrayList<Float>();
			weightList.add(weight);
		}
		if (unit.contains(res.getString(R.string.lb))) {
			rotateAnim(weighttran);
		} else {
			rotateAnim(weight * 2);
		}
		if (fb_all_list != null && fb_all_list.size() > 0) {
			String height = "170";
			try {
				height = PreferenceUtil.getString(getActivity(), "user_height", "170");
			} catch (Exception e) {
				e.printStackTrace();
			}
			int bmi = DataUtil.getBMI(height, pWeight);
			bmi_lab.setText(String.valueOf(bmi));
			setBMI(bmi * 3);
		} else {
			bmi_lab.setText("0");
			setBMI(0);
		}

	}

	/**
	 * Sends a sign-in request with the selected user's "key_token"; with no token nothing happens.
	 * A reply with a result object switches the label to signed-in. An error containing 500 is
	 * only logged, and a network failure shows a toast.
	 */
	private void signIn() {
		String msgToken = PreferenceUtil.getString(getActivity(), "key_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			return;
		}

		String requestId = HkApplication.application.getAppId();
		TelephonyManager systemService = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = HkApplication.getIMEI(getActivity());
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestId", requestId);
		params.put("msgToken", msgToken);
		params.put("deviceId", imei);
		params.put("method", "signIn");
		params.put("platType", "Android");
		params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
		Request request = new Request.Builder().url(requestUrl).build();
		HLog.e(TAG, "signIn", Urls.address);

		Callback callback = new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				HLog.v(TAG, "request", Urls.address);
				e.printStackTrace();
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {

							HLog.showToast(getActivity(), R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});

			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					final JSONObject jsonObject = new JSONObject(response.body().string());
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String error = jsonObject.optString("error");
								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									HLog.i(TAG, "signIn/setRequestURI", error);
								} else {
									JSONObject result = jsonObject.optJSONObject("result");
									if (result != null) {
										HLog.e(TAG, "signIn", result.toString());
										sign_in_text.setText(res.getString(R.string.signed_in));
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		OkHttpUtil.get(request, callback);
	}

	/**
	 * Routes the three clickable views: the weight upload, sign-in, and the avatar that toggles
	 * the user dropdown.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.analysis_btn:
			recordWeight();
			break;
		case R.id.sign_in_btn:
			intent = new Intent();
			if (getActivity() != null) {
				// Tourist accounts get a toast and the switch ends here.
				if (PreferenceUtil.getBoolean(getActivity(), "isTourist", false)) {
					HLog.showToast(getActivity(), R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
					break;

				}
			}
			// The label text decides the action: while it reads sign-in, the press sends the
			// request; once signed in, it opens SignActivity.
			if (sign_in_text.getText().equals(res.getString(R.string.sign_in))) {
				signIn();
				break;
			}
			intent.setClass(getActivity(), SignActivity.class);
			startActivity(intent);
			break;
		case R.id.chosed_label:
			// Opens the dropdown only when there are other users to list; pressing while it is
			// open closes it.
			if (spinner_listView_layout.getVisibility() == View.INVISIBLE) {
				if (listAdapter.getFb_list() != null && listAdapter.getFb_list().size() > 0) {
					spinner_listView_layout.setVisibility(View.VISIBLE);
				} else {
					spinner_listView_layout.setVisibility(View.INVISIBLE);
				}
			} else {
				spinner_listView_layout.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Makes map the current user: its index in fb_all_list becomes GVariable.currentFBPosition and
	 * the dropdown gets every other user. Matching is by userid; if map is not in fb_all_list, the
	 * position is unchanged and all users are listed. The header, avatar, sign-in label and
	 * per-user preferences are then refreshed, and the host activity and weight-history receivers
	 * are notified.
	 */
	public void selected(Indexuser map) {
		if (getActivity() == null) {
			return;
		}
		int size = fb_all_list.size();
		ArrayList<Indexuser> fb_list = new ArrayList<Indexuser>();
		for (int i = 0; i < size; i++) {

			// Example: for users A, B and C with B chosen, the position becomes 1 and the dropdown
			// lists A and C.
			if (map.getUserid().equals(fb_all_list.get(i).getUserid())) {
				GVariable.currentFBPosition = i;
			} else {
				fb_list.add(fb_all_list.get(i));
			}
		}
		HLog.v(TAG, "selected", "fb_list=" + fb_list);
		listAdapter.setFb_list(fb_list);
		if (!TextUtils.isEmpty(map.getNickName())) {
			nickname.setText(map.getNickName());
		}
		if (!TextUtils.isEmpty(map.getUserImg())) {

			try {
				glideRequest.load(map.getUserImg())
						// 不使用动画
						.dontAnimate()
						// 设置磁盘缓存策略（ALL 代表原始大小、处理过大小。NONE 不做磁盘缓存。RESULT处理过大小。 ）
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						// 设置错误时候显示的图片
						.error(R.drawable.user_default)
						// 圆形头像
						.transform(new GlideCircleTransform(getActivity()))
						// 显示到ImageView
						.into(chosed_label);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (map.isSign()) {
				sign_in_text.setText(res.getString(R.string.signed_in));
			} else {
				sign_in_text.setText(res.getString(R.string.sign_in));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferenceUtil.setString(getActivity(), "key_token", map.getMsgToken());
		PreferenceUtil.setString(getActivity(), "username", map.getNickName());
		PreferenceUtil.setString(getActivity(), "user_sex", map.getGender());
		PreferenceUtil.setString(getActivity(), "user_image", map.getUserImg());
		PreferenceUtil.setString(getActivity(), "user_age", map.getAge());
		PreferenceUtil.setString(getActivity(), "user_height", map.getHeight());
		PreferenceUtil.setString(getActivity(), "user_weight", map.getWeight());
		PreferenceUtil.setString(getActivity(), "user_waist", map.getWaistline());
		PreferenceUtil.setString(getActivity(), "user_hipline", map.getHipline());
		PreferenceUtil.setString(getActivity(), "user_id", String.valueOf(map.getUserid()));
		PreferenceUtil.setString(getActivity(), "target_weight", map.getTargetWeight());
		try {
			// The cast fails inside the try when the host is not MainEnActivity, and the broadcast
			// below is still sent.
			MainEnActivity mMainActivity = (MainEnActivity) getActivity();
			mMainActivity.updateMine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.zalvavex.bodyscale.UPDATE_ACTION.WeightHistoryFragment");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Ignores null or empty text, and calls made before the view exists.
	 */
	public void setState_lab(String text) {
		try {
			if (state_lab != null && !TextUtils.isEmpty(text)) {
				state_lab.setText(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
