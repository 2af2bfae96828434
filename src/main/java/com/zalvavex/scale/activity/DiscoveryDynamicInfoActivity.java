/*
 * Shows one discovery post in detail, with its picture, text, author, relative time, like count,
 * up to six liker avatars and its comments, and lets the user comment, like, collect, follow the
 * author, share or delete. onCreate binds the views, fills the header from intent extras through
 * initData, and replays any cached result through analysisFromDB. It then fetches the live detail
 * with detailDiscover, and onResume fetches again without the spinner. analysisData is the one
 * place that turns a result object into views and into the fields id, userID, ups, likesnum,
 * imgPath and txtContent that later clicks read. Each write action posts the same device and token
 * form to Urls.address and changes the screen or the flags isPraise, isFollower and isCollection
 * on the main thread, but only when the reply's "error" text does not contain "500".
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.zalvavex.scale.bean.Articles;
import com.zalvavex.scale.bean.Articlesconcern;
import com.zalvavex.scale.bean.Jsonresutlstring;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.AlertDialog;
import com.zalvavex.scale.dialog.ItemMenuDialog;
import com.zalvavex.scale.dialog.ItemMenuDialog.ItemMenuDialogListener;
import com.zalvavex.scale.dialog.LoginDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.BitmapUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.ShareUtil;
import com.zalvavex.scale.util.TimeUtil;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.NoScrollListView;
import com.zalvavex.scale.view.RefreshLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and pull-to-refresh listener. onClick dispatches on the view id, and
 * onRefresh reloads the detail with the spinner shown.
 */
public class DiscoveryDynamicInfoActivity extends Activity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Used as the log tag and as the page name given to MobclickAgent in onResume and onPause.
	 */
	private final String TAG = getClass().getSimpleName();
	private RefreshLayout swipeRefreshLayout;
	private LinearLayout no_lab_layout;
	private TextView no_lab;
	private NoScrollListView listview;
	/**
	 * Created with the activity. Its backing list is replaced as a whole by setList each time the
	 * comments are parsed.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	/**
	 * Sent as the "method" parameter of the detail GET. With id appended it also forms the cache
	 * key for Jsonresutlstring rows, so id "42" gives the key "detailDiscover42".
	 */
	private final String method = "detailDiscover";
	private int page = 1;
	private Resources res;
	/**
	 * id starts as the "id" extra and is overwritten by the article id each time analysisData
	 * runs. ups holds the like count as text, defaults to "0", and forms the title of the likers
	 * list.
	 */
	private String id, ups;
	private TextView likes;
	private ImageView likes_click_btn_image, likes_click_btn_image_show;
	private RelativeLayout likes_click_btn;
	private TextView comments;
	private LinearLayout more_likes_btn, share_click_btn;
	private ImageView delete_btn, head_icon, head_icon1, head_icon2,
			head_icon3, head_icon4, head_icon5, head_icon6, content_image,
			collect_image;
	private LinearLayout collect_layout, right_layout;
	private LinearLayout concern_btn;
	private LinearLayout city_layout;
	private TextView city_lab;
	private TextView send_btn;
	private TextView time_lab;
	private TextView nickname;
	private TextView content, concern_text;
	/**
	 * The only message code mHandler handles. It is sent delayed after a detail load when the
	 * "comment" extra is true.
	 */
	private final int UPDATE = 0;
	private EditText edit_comment;
	/**
	 * These flags mirror the server's state for this viewer. analysisData sets them from the
	 * response, and the success branches of the add and remove requests flip them. The like,
	 * follow and collect clicks read them to choose which request to send.
	 */
	private boolean isPraise = false, isFollower = false;
	/**
	 * Chooses between addDiscoverCollection and removeDiscoverCollection. It changes only after
	 * the server accepts the request, not when the button is tapped.
	 */
	private boolean isCollection = false;
	private RequestManager glideRequest;
	private String imgPath;
	/**
	 * Focuses the comment box and asks for the soft keyboard. It runs on the main thread because
	 * the Handler is created with the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				edit_comment.setFocusable(true);
				edit_comment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Show flags are 0; showing again keeps the keyboard open when this runs twice.
				inputManager.showSoftInput(edit_comment, 0);
				break;
			}
		};
	};
	/**
	 * The "txt" extra. When it is non-empty, analysisData shows it instead of the response's text.
	 */
	private String txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		res = getResources();
		glideRequest = Glide.with(this);
		// requestWindowFeature has to be called before setContentView, or the platform throws when
		// the content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_dynamic_info);
		initView();
		detailDiscover(true);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds every view and wires the listeners, reads the "id" and "fromMine" extras, and draws
	 * the header from extras. It then renders any cached detail, so the page shows content before
	 * the network answers.
	 */
	private void initView() {
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// Sets the colour of the pull-to-refresh spinner. The layout cast is the project's
		// RefreshLayout, which is also given this activity as its refresh listener.
		swipeRefreshLayout.setColorSchemeColors(res
				.getColor(R.color.btn_analysis_color));
		swipeRefreshLayout.setOnRefreshListener(this);

		no_lab = (TextView) findViewById(R.id.no_lab);
		no_lab_layout = (LinearLayout) findViewById(R.id.no_lab_layout);

		likes_click_btn_image = (ImageView) findViewById(R.id.likes_click_btn_image);
		delete_btn = (ImageView) findViewById(R.id.delete_btn);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		collect_image = (ImageView) findViewById(R.id.collect_image);
		collect_layout = (LinearLayout) findViewById(R.id.collect_layout);
		collect_layout.setOnClickListener(this);

		comments = (TextView) findViewById(R.id.comments);
		likes_click_btn_image_show = (ImageView) findViewById(R.id.likes_click_btn_image_show);
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);

		head_icon = (ImageView) findViewById(R.id.head_icon);
		head_icon.setOnClickListener(this);
		nickname = (TextView) findViewById(R.id.nickname);
		time_lab = (TextView) findViewById(R.id.time_lab);
		concern_btn = (LinearLayout) findViewById(R.id.concern_btn);
		concern_btn.setOnClickListener(this);
		concern_text = (TextView) findViewById(R.id.concern_text);
		content_image = (ImageView) findViewById(R.id.content_image);
		content = (TextView) findViewById(R.id.content);
		likes = (TextView) findViewById(R.id.likes);

		city_layout = (LinearLayout) findViewById(R.id.city_layout);
		city_lab = (TextView) findViewById(R.id.city_lab);

		head_icon1 = (ImageView) findViewById(R.id.head_icon1);
		head_icon2 = (ImageView) findViewById(R.id.head_icon2);
		head_icon3 = (ImageView) findViewById(R.id.head_icon3);
		head_icon4 = (ImageView) findViewById(R.id.head_icon4);
		head_icon5 = (ImageView) findViewById(R.id.head_icon5);
		head_icon6 = (ImageView) findViewById(R.id.head_icon6);
		more_likes_btn = (LinearLayout) findViewById(R.id.more_likes_btn);
		more_likes_btn.setOnClickListener(this);

		listview = (NoScrollListView) findViewById(R.id.listview);
		listview.setAdapter(listAdapter);
		likes_click_btn = (RelativeLayout) findViewById(R.id.likes_click_btn);
		likes_click_btn.setOnClickListener(this);
		share_click_btn = (LinearLayout) findViewById(R.id.share_click_btn);
		share_click_btn.setOnClickListener(this);
		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);

		// While the comment box has focus, send_btn is shown in place of right_layout. When focus
		// leaves, the two swap back. Each visibility is changed only when it differs from the
		// target.
		OnFocusChangeListener onFocusChange = new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (send_btn.getVisibility() == View.GONE) {
						send_btn.setVisibility(View.VISIBLE);
					}
					if (right_layout.getVisibility() == View.VISIBLE) {
						right_layout.setVisibility(View.GONE);
					}
				} else {
					if (right_layout.getVisibility() == View.GONE) {
						right_layout.setVisibility(View.VISIBLE);
					}
					if (send_btn.getVisibility() == View.VISIBLE) {
						send_btn.setVisibility(View.GONE);
					}
				}
			}
		};
		// The listener is attached before clearFocus is called below, so dropping focus there
		// already runs its not-focused branch.
		edit_comment.setOnFocusChangeListener(onFocusChange);

		// id must be read before analysisFromDB runs at the end of this method, because the cache
		// key is method plus id.
		id = getIntent().getStringExtra("id");

		edit_comment.clearFocus();
		// Opening the screen from the user's own posts shows the delete button instead of the
		// follow button. analysisData does the same whenever the author id matches the stored
		// user_id, even without this extra.
		boolean fromMine = getIntent().getBooleanExtra("fromMine", false);
		if (fromMine) {
			delete_btn.setVisibility(View.VISIBLE);
			concern_btn.setVisibility(View.GONE);
			delete_btn.setOnClickListener(this);
		}
		// Any failure while drawing the header from extras is logged, so the rest of the view
		// setup still runs.
		try {
			initData();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// When the stored isTourist flag is set, the whole comment input row is hidden, so
		// tourists cannot write comments.
		if (PreferenceUtil
				.getBoolean(DiscoveryDynamicInfoActivity.this, "isTourist", false)) {
			LinearLayout write_comment_layout = (LinearLayout) findViewById(R.id.write_comment_layout);
			write_comment_layout.setVisibility(View.GONE);
		}

		// A long press on a comment row opens a menu built from that row's map. If the row's
		// userId equals the stored user_id, the dialog gets mode 2 and a listener that deletes the
		// comment. Otherwise it gets mode 1 and a listener whose delete does nothing. Returning
		// true consumes the long press, so no item click follows it.
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					HashMap map = listAdapter.getList()
							.get(position);
					// Every map comes from analysisData, which stores optString values, so these
					// keys hold strings. Any other failure is caught below and the press shows no
					// menu.
					String userId = map.get("userId").toString();
					final String txt = map.get("txt").toString();
					final String commentId = map.get("id").toString();
					// A missing user_id reads as null, equals then returns false, and the row is
					// treated as another user's comment.
					if (userId.equals(PreferenceUtil.getString(DiscoveryDynamicInfoActivity.this, "user_id", null))) {

						ItemMenuDialogListener listener = new ItemMenuDialog.ItemMenuDialogListener() {
							public void copyContent() {
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setText(txt);
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.copy_success_,
										Toast.LENGTH_LONG);
							}

							public void deleteContent() {
								// An empty comment id skips the delete request entirely.
								if (!TextUtils.isEmpty(commentId)) {
									deleteComment(commentId);
								}
							}
						};
						ItemMenuDialog mItemMenuDialog = new ItemMenuDialog(
								DiscoveryDynamicInfoActivity.this, listener, 2);
						mItemMenuDialog.show();
					} else {

						ItemMenuDialogListener listener = new ItemMenuDialog.ItemMenuDialogListener() {
							public void copyContent() {
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setText(txt);
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.copy_success_,
										Toast.LENGTH_LONG);
							}

							public void deleteContent() {
							}
						};
						ItemMenuDialog mItemMenuDialog = new ItemMenuDialog(
								DiscoveryDynamicInfoActivity.this, listener, 1);
						mItemMenuDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		// A plain tap builds the same two menus as the long press. Change both listeners together.
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					HashMap map = listAdapter.getList()
							.get(position);
					String userId = map.get("userId").toString();
					final String txt = map.get("txt").toString();
					final String commentId = map.get("id").toString();
					if (userId.equals(PreferenceUtil.getString(DiscoveryDynamicInfoActivity.this, "user_id", null))) {

						ItemMenuDialogListener listener = new ItemMenuDialog.ItemMenuDialogListener() {
							public void copyContent() {
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setText(txt);
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.copy_success_,
										Toast.LENGTH_LONG);
							}

							public void deleteContent() {
								if (!TextUtils.isEmpty(commentId)) {
									deleteComment(commentId);
								}
							}
						};
						ItemMenuDialog mItemMenuDialog = new ItemMenuDialog(
								DiscoveryDynamicInfoActivity.this, listener, 2);
						mItemMenuDialog.show();
					} else {

						ItemMenuDialogListener listener = new ItemMenuDialog.ItemMenuDialogListener() {
							public void copyContent() {
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setText(txt);
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.copy_success_,
										Toast.LENGTH_LONG);
							}

							public void deleteContent() {
							}
						};
						ItemMenuDialog mItemMenuDialog = new ItemMenuDialog(
								DiscoveryDynamicInfoActivity.this, listener, 1);
						mItemMenuDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Renders the last cached detail for this id, if there is one, before the network result
		// arrives. When no cached row exists, the call simply returns false and the screen waits
		// for detailDiscover.
		analysisFromDB();
	}

	/**
	 * Draws the header from the launching intent so the page is filled immediately. analysisData
	 * later overwrites these views with server values. The local imgPath here shadows the field,
	 * so the field used for sharing is set only by analysisData.
	 */
	private void initData() {
		Intent intent = getIntent();
		final String imgPath = intent.getStringExtra("imgPath");
		String userImg = intent.getStringExtra("userImg");
		txt = intent.getStringExtra("txt");
		String nickName = intent.getStringExtra("nickName");
		String createDate = intent.getStringExtra("createDate");
		try {
			// Glide shows the site drawable while loading and when the load fails.
			// DiskCacheStrategy.ALL keeps both the source image and the resized result on disk for
			// later loads.
			glideRequest.load(imgPath).dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.site).error(R.drawable.site)
					.into(content_image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or empty "txt" extra shows empty text instead of leaving the layout's default.
		if (TextUtils.isEmpty(txt)) {
			content.setText("");
		} else {
			content.setText(txt);
		}
		nickname.setText(nickName);
		try {
			// The author avatar is drawn round through GlideCircleTransform, with user_default as
			// the placeholder and the error image.
			glideRequest
					.load(userImg)
					.dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.user_default)
					.error(R.drawable.user_default)
					.transform(new GlideCircleTransform(DiscoveryDynamicInfoActivity.this))
					.into(head_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The post time is compared with now. Elements 0, 1 and 2 of
		// the result are read as days, hours and minutes, matching the string resources. Minutes
		// are shown only above 3; anything less reads as "just now". For example, {0, 5, 20} shows
		// "5" plus hours_before, and {0, 0, 3} shows just_now. The same ladder appears in
		// analysisData and in the comment rows, so change all three together.
		Date startTimeDate = TimeUtil.stringToDate(createDate);
		Date now = new Date();
		long[] timeDiff = TimeUtil.compareTimes(now, startTimeDate);
		if (timeDiff[0] > 1) {
			time_lab.setText(timeDiff[0] + res.getString(R.string.days_before));
		} else if (1 == timeDiff[0]) {
			time_lab.setText(timeDiff[0] + res.getString(R.string.day_before));
		} else if (timeDiff[1] > 1) {
			time_lab.setText(timeDiff[1]
					+ res.getString(R.string.hours_before));
		} else if (1 == timeDiff[1]) {
			time_lab.setText(timeDiff[1] + res.getString(R.string.hour_before));
		} else if (timeDiff[2] > 3) {
			time_lab.setText(timeDiff[2]
					+ res.getString(R.string.minutes_before));
		} else {
			time_lab.setText(res.getString(R.string.just_now));
		}
	}

	/**
	 * Routes every registered click by view id. A NotFoundException from a missing resource in any
	 * branch is logged, so a tap never ends the activity.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.collect_layout:
				collection();
				break;
			case R.id.head_icon:
				toPersonal();
				break;
			case R.id.delete_btn:
				deleteThis();
				break;
			case R.id.concern_btn:
				concern();
				break;
			case R.id.send_btn:
				comment();
				break;
			case R.id.more_likes_btn:
				// Opens the likers list for this post. It passes the post id, the author's
				// msgToken and a title such as "12" followed by the people_praise text when ups is
				// "12". tomsgToken and ups are null until analysisData has run once.
				Intent intent = new Intent(DiscoveryDynamicInfoActivity.this,
						DiscoveryLikesListActivity.class);
				intent.putExtra("contentId", id);
				intent.putExtra("msgToken", tomsgToken);
				try {
					intent.putExtra("title", ups
							+ res.getString(R.string.people_praise));
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				startActivity(intent);
				break;
			case R.id.likes_click_btn:
				praiseDiscover();
				break;
			case R.id.share_click_btn:
				// Shares the first picture path and the article text saved by the latest
				// analysisData. Both are null before any data has been parsed.
				ShareUtil.shareTOZh(DiscoveryDynamicInfoActivity.this, imgPath, txtContent);
				break;
			default:
				break;
			}
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses remove or add from the current collected flag. The flag changes only after the
	 * server's reply arrives.
	 */
	private void collection() {
		if (isCollection) {
			removeDiscoverCollection();
		} else {
			addDiscoverCollection();
		}
	}

	/**
	 * Asks for confirmation first. The dialog's callback ignores its int argument and always goes
	 * on to deleteDiscover.
	 */
	private void deleteThis() {
		AlertDialog.AlertListener alertListener = new AlertDialog.AlertListener() {
			public void alert(int i) {
				deleteDiscover();
			}
		};
		String msg = res.getString(R.string.are_you_sure_to_delete) + "?";
		AlertDialog alert = new AlertDialog(this, alertListener, msg,
				res.getString(R.string.delete), 0);
		alert.show();
	}

	/**
	 * Deletes the whole post when id is known and a login token exists. A reply whose error does
	 * not contain "500" counts as success: a broadcast tells the discovery list to update, and the
	 * screen closes with a fade.
	 */
	private void deleteDiscover() {
		if (!TextUtils.isEmpty(id)) {
			String msgToken = PreferenceUtil
					.getString(DiscoveryDynamicInfoActivity.this, "main_token",
							null);
			if (TextUtils.isEmpty(msgToken)) {
				HLog.showToast(DiscoveryDynamicInfoActivity.this,
						R.string.login_invalid, Toast.LENGTH_LONG);
			} else {
				// Each form posted from this screen carries the same fields: requestId, msgToken,
				// deviceId, platType, platDesc as "brand model", then the method name and the
				// target id.
				FormEncodingBuilder builder = new FormEncodingBuilder();
				String requestId = HkApplication.application.getAppId();
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = HkApplication
						.getIMEI(DiscoveryDynamicInfoActivity.this);
				builder.add("requestId", requestId);
				builder.add("msgToken", msgToken);
				builder.add("deviceId", imei);
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " "
						+ PhoneInfo.getModel());
				builder.add("method", "deleteDiscover");
				builder.add("id", id);

				Request request = new Request.Builder().url(Urls.address)
						.post(builder.build()).build();
				HLog.v(TAG, "request", request.urlString());
				Callback callback = new Callback() {
					public void onFailure(Request request, IOException e) {
						HLog.v(TAG, "request", request.urlString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									HLog.showToast(
											DiscoveryDynamicInfoActivity.this,
											R.string.getinfo_failed_check_network,
											Toast.LENGTH_SHORT);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					public void onResponse(Response response)
							throws IOException {
						try {
							// The body is read and parsed inside the network callback. Only the UI
							// work is passed to runOnUiThread. A parse failure is only logged and
							// leaves the screen as it was.
							final JSONObject jsonObject = new JSONObject(
									response.body().string());
							runOnUiThread(new Runnable() {
								public void run() {
									JSONObject result = jsonObject
											.optJSONObject("result");
									String error = jsonObject
											.optString("error");
									if (!TextUtils.isEmpty(error)
											&& error.contains("500")) {
										HLog.i(TAG, "deleteDiscover/setRequestURI", error);
									} else {
										try {
											Intent intent = new Intent(
													"com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment");
											sendBroadcast(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
										finish();
										// Called right after finish so the fade replaces the
										// default closing animation.
										overridePendingTransition(
												R.anim.splash_screen_fade,
												R.anim.splash_screen_hold);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				OkHttpUtil.post(request, callback);
			}
		}

	}

	/**
	 * Opens the author's profile once analysisData has set userID. Until then the tap does
	 * nothing. The avatar, nickname and signature are forwarded from this screen's own launch
	 * extras, not from the response.
	 */
	private void toPersonal() {
		Intent intent = new Intent(DiscoveryDynamicInfoActivity.this,
				DiscoveryPersonalActivity.class);
		if (!TextUtils.isEmpty(userID)) {
			intent.putExtra("id", userID);
			try {
				String userImg = getIntent().getStringExtra("userImg");
				String nickName = getIntent().getStringExtra("nickName");
				String userSignature = getIntent().getStringExtra(
						"userSignature");
				intent.putExtra("userImg", userImg);
				intent.putExtra("nickName", nickName);
				intent.putExtra("userSignature", userSignature);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}
	}

	/**
	 * Chooses unfollow or follow from isFollower. Both requests check the tourist flag and userID
	 * before sending.
	 */
	private void concern() {
		if (isFollower) {
			removeAttentionUser();
		} else {
			addAttentionUser();
		}
	}

	/**
	 * Pass true to show the pull-to-refresh spinner while loading. Without a login token a toast
	 * appears and the spinner is stopped.
	 */
	private void detailDiscover(boolean showRefreshing) {
		// The token is read fresh from preferences on every call, so a logout elsewhere takes
		// effect at the next load.
		String msgToken = PreferenceUtil
				.getString(DiscoveryDynamicInfoActivity.this, "main_token",
						null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.login_invalid, Toast.LENGTH_LONG);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			if (showRefreshing) {
				swipeRefreshLayout.measure(0, 0);
				swipeRefreshLayout.setRefreshing(true);
			}
			String requestId = HkApplication.application.getAppId();
			String imei = HkApplication
					.getIMEI(DiscoveryDynamicInfoActivity.this);
			// LinkedHashMap keeps the parameters in insertion order for attachHttpGetParams,
			// unlike a plain HashMap.
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", imei);
			params.put("platType", "Android");
			params.put("platDesc", PhoneInfo.getBrand() + " "
					+ PhoneInfo.getModel());
			params.put("method", method);
			params.put("id", id);
			String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address,
					params);
			Request request = new Request.Builder().url(requestUrl).build();
			// the full url carries the token, so only the address is logged
			HLog.v(TAG, "detailDiscover requestUrl", Urls.address);
			Callback callback = new Callback() {
				// Network failure stops the spinner and shows a toast. It still applies the
				// "comment" extra, so the keyboard can open over whatever is already on screen.
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							if (DiscoveryDynamicInfoActivity.this != null) {
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_SHORT);
							}
							if (swipeRefreshLayout != null) {
								try {
									swipeRefreshLayout.setRefreshing(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								boolean comment = getIntent()
										.getBooleanExtra("comment", false);
								if (comment) {
									mHandler.sendEmptyMessageDelayed(UPDATE,
											500);
								} else {
									edit_comment.clearFocus();
								}
							}
						}
					});
				}

				// A reply that parses goes through three cases on the main thread. An error
				// containing "500" shows that error in the empty label. A missing "result" shows
				// no_comments_yet. Anything else is rendered by analysisData and cached.
				public void onResponse(Response response) throws IOException {
					try {
						final JSONObject jsonObject = new JSONObject(response
								.body().string());
						runOnUiThread(new Runnable() {
							public void run() {
								if (swipeRefreshLayout != null) {
									try {
										swipeRefreshLayout
												.setRefreshing(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								JSONObject result = jsonObject
										.optJSONObject("result");
								String error = jsonObject.optString("error");
								if (!TextUtils.isEmpty(error)
										&& error.contains("500")) {
									HLog.i(TAG, "detailDiscover/setRequestURI", error);
									no_lab_layout.setVisibility(View.VISIBLE);
									no_lab.setText(error);
								} else if (result == null) {
									no_lab_layout.setVisibility(View.VISIBLE);
									no_lab.setText(res
											.getString(R.string.no_comments_yet));
								} else {
									no_lab_layout.setVisibility(View.GONE);
									try {
										analysisData(result);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// Every row under this post's key is removed before the
										// new one is saved, so at most one cached result exists
										// per key for analysisFromDB to read.
										Jsonresutlstring
												.deleteAll(
														Jsonresutlstring.class,
														"methodname=?",
														method + id);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// The raw result object is stored as text, so the cache
										// can be parsed again through analysisData exactly like a
										// live reply.
										Jsonresutlstring jr = new Jsonresutlstring();
										jr.setMethodname(method + id);
										jr.setJsonobject(result.toString());
										jr.save();
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (swipeRefreshLayout != null) {
										swipeRefreshLayout.setRefreshing(false);
										boolean comment = getIntent()
												.getBooleanExtra("comment",
														false);
										if (comment) {
											mHandler.sendEmptyMessageDelayed(
													UPDATE, 500);
										} else {
											edit_comment.clearFocus();
										}
									}
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								swipeRefreshLayout.setRefreshing(false);
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_SHORT);
							}
						});
					}
				}
			};
			OkHttpUtil.get(request, callback);
		}
	}

	/**
	 * Deletes one comment by its own id, not the post id. A modal "deleting" dialog that outside
	 * taps cannot close is shown first. The failure, error and parse-error paths each cancel it,
	 * and the success path cancels it after starting a refresh.
	 */
	private void deleteComment(String commentid) {
		String msgToken = PreferenceUtil
				.getString(DiscoveryDynamicInfoActivity.this, "main_token",
						null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.login_invalid, Toast.LENGTH_LONG);
		} else {
			final LoginDialog wLoginDialog = new LoginDialog(this,
					res.getString(R.string.deleting));
			wLoginDialog.setCanceledOnTouchOutside(false);
			wLoginDialog.show();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			String requestId = HkApplication.application.getAppId();
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = HkApplication
					.getIMEI(DiscoveryDynamicInfoActivity.this);
			builder.add("requestId", requestId);
			builder.add("msgToken", msgToken);
			builder.add("deviceId", imei);
			builder.add("platType", "Android");
			builder.add("platDesc", PhoneInfo.getBrand() + " "
					+ PhoneInfo.getModel());
			builder.add("method", "deleteComment");
			builder.add("id", commentid);
			Request request = new Request.Builder().url(Urls.address)
					.post(builder.build()).build();
			HLog.v(TAG, "request", request.urlString());
			Callback callback = new Callback() {
				public void onFailure(Request request, IOException e) {
					HLog.v(TAG, "request", request.urlString());
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (wLoginDialog != null) {
								wLoginDialog.cancel();
							}
						}
					});
				}

				public void onResponse(Response response) throws IOException {
					try {
						final JSONObject jsonObject = new JSONObject(response
								.body().string());
						runOnUiThread(new Runnable() {
							public void run() {
								JSONObject result = jsonObject
										.optJSONObject("result");
								String error = jsonObject.optString("error");
								if (!TextUtils.isEmpty(error)
										&& error.contains("500")) {
									HLog.i(TAG, "deleteComment/setRequestURI", error);
									if (wLoginDialog != null) {
										wLoginDialog.cancel();
									}
								} else {
									// The server's "info" text, when present, is shown as a toast.
									// onRefresh then reloads the detail, so the deleted row
									// disappears from the list.
									String info = result.optString("info");
									if (!TextUtils.isEmpty(info)) {
										HLog.showToast(
												DiscoveryDynamicInfoActivity.this,
												info, Toast.LENGTH_LONG);
									}
									onRefresh();
									if (wLoginDialog != null) {
										wLoginDialog.cancel();
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								if (wLoginDialog != null) {
									wLoginDialog.cancel();
								}
							}
						});
					}
				}
			};
			OkHttpUtil.post(request, callback);
		}

	}

	/**
	 * While true, comment() refuses new comments. comment sets it when a request is sent and
	 * clears it 5000 ms later.
	 */
	private boolean isSendComment = false;

	/**
	 * Checks run in this order: login token, five-second lockout, empty text, same text as the
	 * last send. For example, sending "hi" and then "hi" again is refused with the same-comment
	 * toast even after the lockout ends. last_comment is saved before the reply arrives, so an
	 * identical retry after a failed send is refused too.
	 */
	private void comment() {
		String msgToken = PreferenceUtil
				.getString(DiscoveryDynamicInfoActivity.this, "main_token",
						null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.login_invalid, Toast.LENGTH_LONG);
		} else if (isSendComment) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.you_can_comment_after_5_seconds,
					Toast.LENGTH_SHORT);
		} else {
			if (edit_comment.getText() == null
					|| TextUtils.isEmpty(edit_comment.getText().toString())) {
				HLog.showToast(DiscoveryDynamicInfoActivity.this,
						R.string.comment_not_null, Toast.LENGTH_SHORT);
			} else {
				String txt = edit_comment.getText().toString();
				if (!TextUtils.isEmpty(last_comment)
						&& last_comment.equals(txt)) {
					HLog.showToast(DiscoveryDynamicInfoActivity.this,
							R.string.you_can_not_send_the_same_comment,
							Toast.LENGTH_SHORT);
				} else {
					FormEncodingBuilder builder = new FormEncodingBuilder();
					String requestId = HkApplication.application.getAppId();
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imei = HkApplication
							.getIMEI(DiscoveryDynamicInfoActivity.this);
					builder.add("requestId", requestId);
					builder.add("msgToken", msgToken);
					builder.add("deviceId", imei);
					builder.add("platType", "Android");
					builder.add("platDesc", PhoneInfo.getBrand() + " "
							+ PhoneInfo.getModel());
					builder.add("method", "comment");
					builder.add("id", id);
					builder.add("txt", txt);
					// block further comments for five seconds
					isSendComment = true;
					// A Handler created here is bound to the main thread, because comment is
					// reached from onClick. The flag is therefore reset on the same thread that
					// reads it.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							isSendComment = false;
						}
					}, 5000);
					last_comment = txt;
					Request request = new Request.Builder()
							.url(Urls.address).post(builder.build()).build();
					HLog.v(TAG, "request", request.urlString());
					Callback callback = new Callback() {
						public void onFailure(Request request, IOException e) {
							HLog.v(TAG, "request", request.urlString());
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										HLog.showToast(
												DiscoveryDynamicInfoActivity.this,
												R.string.getinfo_failed_check_network,
												Toast.LENGTH_SHORT);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}

						public void onResponse(Response response)
								throws IOException {
							try {
								final JSONObject jsonObject = new JSONObject(
										response.body().string());
								runOnUiThread(new Runnable() {
									public void run() {
										JSONObject result = jsonObject
												.optJSONObject("result");
										String error = jsonObject
												.optString("error");
										if (!TextUtils.isEmpty(error)
												&& error.contains("500")) {
											HLog.i(TAG, "comment/setRequestURI",
													error);
										} else {
											// On success the box is emptied and loses focus, which
											// swaps send_btn back to right_layout through the
											// focus listener. The detail then reloads without the
											// spinner, so the new comment and count appear.
											edit_comment.setText("");
											edit_comment.clearFocus();
											detailDiscover(false);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					OkHttpUtil.post(request, callback);
				}
			}
		}
	}

	/**
	 * Adds this post to the user's collection. Only after a reply without a "500" error does it
	 * broadcast the list update, switch the icon to the collected image and set isCollection.
	 */
	private void addDiscoverCollection() {
		String msgToken = PreferenceUtil
				.getString(DiscoveryDynamicInfoActivity.this, "main_token",
						null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.login_invalid, Toast.LENGTH_LONG);
		} else {
			FormEncodingBuilder builder = new FormEncodingBuilder();
			String requestId = HkApplication.application.getAppId();
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = HkApplication
					.getIMEI(DiscoveryDynamicInfoActivity.this);
			builder.add("requestId", requestId);
			builder.add("msgToken", msgToken);
			builder.add("deviceId", imei);
			builder.add("platType", "Android");
			builder.add("platDesc", PhoneInfo.getBrand() + " "
					+ PhoneInfo.getModel());
			builder.add("method", "addDiscoverCollection");
			builder.add("id", id);
			Request request = new Request.Builder().url(Urls.address)
					.post(builder.build()).build();
			HLog.v(TAG, "request", request.urlString());
			Callback callback = new Callback() {
				public void onFailure(Request request, IOException e) {
					HLog.v(TAG, "request", request.urlString());
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				public void onResponse(Response response) throws IOException {
					try {
						final JSONObject jsonObject = new JSONObject(response
								.body().string());
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject result = jsonObject
											.optJSONObject("result");
									String error = jsonObject
											.optString("error");
									if (!TextUtils.isEmpty(error)
											&& error.contains("500")) {
										HLog.i(TAG,
												"addDiscoverCollection/setRequestURI", error);
									} else {
										Intent intent = new Intent(
												"com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment");
										sendBroadcast(intent);
										collect_image
												.setImageBitmap(BitmapUtil
														.readBitMap(
																DiscoveryDynamicInfoActivity.this,
																R.drawable.white_collected_icon));
										isCollection = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			OkHttpUtil.post(request, callback);
		}
	}

	/**
	 * Mirror of addDiscoverCollection. On success it broadcasts, switches to the uncollected icon
	 * and clears isCollection.
	 */
	private void removeDiscoverCollection() {
		String msgToken = PreferenceUtil
				.getString(DiscoveryDynamicInfoActivity.this, "main_token",
						null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.login_invalid, Toast.LENGTH_LONG);
		} else {
			FormEncodingBuilder builder = new FormEncodingBuilder();
			String requestId = HkApplication.application.getAppId();
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = HkApplication
					.getIMEI(DiscoveryDynamicInfoActivity.this);
			builder.add("requestId", requestId);
			builder.add("msgToken", msgToken);
			builder.add("deviceId", imei);
			builder.add("platType", "Android");
			builder.add("platDesc", PhoneInfo.getBrand() + " "
					+ PhoneInfo.getModel());
			builder.add("method", "removeDiscoverCollection");
			builder.add("id", id);
			Request request = new Request.Builder().url(Urls.address)
					.post(builder.build()).build();
			HLog.v(TAG, "request", request.urlString());
			Callback callback = new Callback() {
				public void onFailure(Request request, IOException e) {
					HLog.v(TAG, "request", request.urlString());
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								HLog.showToast(
										DiscoveryDynamicInfoActivity.this,
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				public void onResponse(Response response) throws IOException {
					try {
						final JSONObject jsonObject = new JSONObject(response
								.body().string());
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject result = jsonObject
											.optJSONObject("result");
									String error = jsonObject
											.optString("error");
									if (!TextUtils.isEmpty(error)
											&& error.contains("500")) {
										HLog.i(TAG,
												"removeDiscoverCollection/setRequestURI", error);
									} else {
										Intent intent = new Intent(
												"com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment");
										sendBroadcast(intent);
										collect_image
												.setImageBitmap(BitmapUtil
														.readBitMap(
																DiscoveryDynamicInfoActivity.this,
																R.drawable.white_uncollect_icon));
										isCollection = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			OkHttpUtil.post(request, callback);
		}
	}

	/**
	 * Follows the post's author, sending userID rather than the post id. Tourists get a toast
	 * instead, and nothing is sent while userID is still empty. On success the button takes the
	 * followed text, shape and white text, and a second broadcast action is sent.
	 */
	private void addAttentionUser() {
		if (PreferenceUtil
				.getBoolean(DiscoveryDynamicInfoActivity.this, "isTourist",
						false)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
		} else if (!TextUtils.isEmpty(userID)) {
			String msgToken = PreferenceUtil
					.getString(DiscoveryDynamicInfoActivity.this, "main_token",
							null);
			if (TextUtils.isEmpty(msgToken)) {
				HLog.showToast(DiscoveryDynamicInfoActivity.this,
						R.string.login_invalid, Toast.LENGTH_LONG);
			} else {
				FormEncodingBuilder builder = new FormEncodingBuilder();
				String requestId = HkApplication.application.getAppId();
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = HkApplication
						.getIMEI(DiscoveryDynamicInfoActivity.this);
				builder.add("requestId", requestId);
				builder.add("msgToken", msgToken);
				builder.add("deviceId", imei);
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " "
						+ PhoneInfo.getModel());
				builder.add("method", "addAttentionUser");
				builder.add("id", userID);
				Request request = new Request.Builder().url(Urls.address)
						.post(builder.build()).build();
				HLog.v(TAG, "request", request.urlString());
				Callback callback = new Callback() {
					public void onFailure(Request request, IOException e) {
						HLog.v(TAG, "request", request.urlString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									HLog.showToast(
											DiscoveryDynamicInfoActivity.this,
											R.string.getinfo_failed_check_network,
											Toast.LENGTH_SHORT);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					public void onResponse(Response response)
							throws IOException {
						try {
							final JSONObject jsonObject = new JSONObject(
									response.body().string());
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										JSONObject result = jsonObject
												.optJSONObject("result");
										String error = jsonObject
												.optString("error");
										if (!TextUtils.isEmpty(error)
												&& error.contains("500")) {
											HLog.i(TAG,
													"addAttentionUser/setRequestURI", error);
										} else {
											concern_text.setText(res
													.getString(R.string.concerned));
											concern_text.setBackgroundResource(R.drawable.concerned_btn_shape);
											concern_text.setTextColor(res
													.getColor(R.color.white));
											isFollower = true;
											sendBroadcast(new Intent(
													"com.zalvavex.scale.fragment.UPDATE_ACTION2.MenuDiscoveryFragment"));
										}
									} catch (NotFoundException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				OkHttpUtil.post(request, callback);
			}
		}
	}

	/**
	 * Mirror of addAttentionUser. On success it restores the add_concern text, shape and
	 * gray_more_5 colour, clears isFollower and sends the same broadcast.
	 */
	private void removeAttentionUser() {
		if (PreferenceUtil
				.getBoolean(DiscoveryDynamicInfoActivity.this, "isTourist",
						false)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
		} else if (!TextUtils.isEmpty(userID)) {
			String msgToken = PreferenceUtil
					.getString(DiscoveryDynamicInfoActivity.this, "main_token",
							null);
			if (TextUtils.isEmpty(msgToken)) {
				HLog.showToast(DiscoveryDynamicInfoActivity.this,
						R.string.login_invalid, Toast.LENGTH_LONG);
			} else {
				FormEncodingBuilder builder = new FormEncodingBuilder();
				String requestId = HkApplication.application.getAppId();
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = HkApplication
						.getIMEI(DiscoveryDynamicInfoActivity.this);
				builder.add("requestId", requestId);
				builder.add("msgToken", msgToken);
				builder.add("deviceId", imei);
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " "
						+ PhoneInfo.getModel());
				builder.add("method", "removeAttentionUser");
				builder.add("id", userID);
				Request request = new Request.Builder().url(Urls.address)
						.post(builder.build()).build();
				HLog.v(TAG, "request", request.urlString());
				Callback callback = new Callback() {
					public void onFailure(Request request, IOException e) {
						HLog.v(TAG, "request", request.urlString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									HLog.showToast(
											DiscoveryDynamicInfoActivity.this,
											R.string.getinfo_failed_check_network,
											Toast.LENGTH_SHORT);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					public void onResponse(Response response)
							throws IOException {
						try {
							final JSONObject jsonObject = new JSONObject(
									response.body().string());
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										JSONObject result = jsonObject
												.optJSONObject("result");
										String error = jsonObject
												.optString("error");
										if (!TextUtils.isEmpty(error)
												&& error.contains("500")) {
											HLog.i(TAG,
													"removeAttentionUser/setRequestURI", error);
										} else {
											concern_text.setText(res
													.getString(R.string.add_concern));
											concern_text.setBackgroundResource(R.drawable.concern_btn_shape);
											concern_text.setTextColor(res
													.getColor(R.color.gray_more_5));
											isFollower = false;
											sendBroadcast(new Intent(
													"com.zalvavex.scale.fragment.UPDATE_ACTION2.MenuDiscoveryFragment"));
										}
									} catch (NotFoundException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				OkHttpUtil.post(request, callback);
			}
		}
	}

	/**
	 * Set true in analysisData when the stored login token ends with a liker's msgToken. Nothing
	 * shown here sets it back to false.
	 */
	private boolean pressedLikes = false;

	/**
	 * Toggles this viewer's like on the post. The local count, the flag and the cached list rows
	 * are changed only after the server accepts. The refresh started afterwards then replaces the
	 * count with the server's value.
	 */
	private void praiseDiscover() {
		if (PreferenceUtil
				.getBoolean(DiscoveryDynamicInfoActivity.this, "isTourist",
						false)) {
			HLog.showToast(DiscoveryDynamicInfoActivity.this,
					R.string.you_can_not_user_before_login, Toast.LENGTH_LONG);
		} else if (!TextUtils.isEmpty(id)) {
			String msgToken = PreferenceUtil
					.getString(DiscoveryDynamicInfoActivity.this, "main_token",
							null);
			if (TextUtils.isEmpty(msgToken)) {
				HLog.showToast(DiscoveryDynamicInfoActivity.this,
						R.string.login_invalid, Toast.LENGTH_LONG);
			} else {
				FormEncodingBuilder builder = new FormEncodingBuilder();
				String requestId = HkApplication.application.getAppId();
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = HkApplication
						.getIMEI(DiscoveryDynamicInfoActivity.this);
				msgToken = PreferenceUtil.getString(
						DiscoveryDynamicInfoActivity.this, "main_token", "");
				builder.add("requestId", requestId);
				builder.add("msgToken", msgToken);
				builder.add("deviceId", imei);
				builder.add("platType", "Android");
				builder.add("platDesc", PhoneInfo.getBrand() + " "
						+ PhoneInfo.getModel());
				builder.add("method", "praiseDiscover");
				builder.add("id", id);
				Request request = new Request.Builder().url(Urls.address)
						.post(builder.build()).build();
				HLog.v(TAG, "request", request.urlString());
				Callback callback = new Callback() {
					public void onFailure(Request request, IOException e) {
						HLog.v(TAG, "request", request.urlString());
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									HLog.showToast(
											DiscoveryDynamicInfoActivity.this,
											R.string.getinfo_failed_check_network,
											Toast.LENGTH_SHORT);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					public void onResponse(Response response)
							throws IOException {
						try {
							final JSONObject jsonObject = new JSONObject(
									response.body().string());
							runOnUiThread(new Runnable() {
								public void run() {
									JSONObject result = jsonObject
											.optJSONObject("result");
									String error = jsonObject
											.optString("error");
									if (!TextUtils.isEmpty(error)
											&& error.contains("500")) {
										HLog.i(TAG,
												"praiseDiscover/setRequestURI", error);
									} else {
										// Example: with isPraise false and likesnum 7, the count
										// becomes 8, toY is -200 and isPraise becomes true.
										// Unliking from 8 gives 7 and toY 200, so the floating
										// icon moves up when liking and down when unliking.
										int toY = 0;
										if (isPraise) {
											likesnum--;
											toY = 200;
										} else {
											likesnum++;
											toY = -200;
										}
										isPraise = !isPraise;
										try {
											// Keeps the locally stored Articles row for this post
											// in step. When no row matches, get(0) throws, the
											// error is logged and the step is skipped. The
											// Articlesconcern row below is handled the same way.
											Articles as = Articles
													.findWithQuery(
															Articles.class,
															"select * from Articles where infoid=?",
															id).get(0);
											as.setPraise(isPraise);
											as.setUps(likesnum);
											as.save();
											HLog.v(TAG, "praiseDiscover", "id=" + id);
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											Articlesconcern as = Articlesconcern
													.findWithQuery(
															Articlesconcern.class,
															"select * from Articlesconcern where infoid=?",
															id).get(0);
											as.setPraise(isPraise);
											as.setUps(likesnum);
											as.save();
										} catch (Exception e) {
											e.printStackTrace();
										}
										likes_click_btn_image
												.setVisibility(View.VISIBLE);

										// Moves the extra like image vertically by toY pixels over
										// 1000 ms. The listener hides it when the animation ends,
										// so it flashes once per successful like or unlike.
										TranslateAnimation animation = new TranslateAnimation(
												0, 0, 0, toY);
										animation.setDuration(1000);
										animation.setRepeatMode(-1);
										AnimationListener animListener = new Animation.AnimationListener() {
											public void onAnimationStart(
													Animation animation) {
											}

											public void onAnimationEnd(
													Animation animation) {
												if (likes_click_btn_image
														.getVisibility() == View.VISIBLE) {
													likes_click_btn_image
															.setVisibility(View.GONE);
												}
											}

											public void onAnimationRepeat(
													Animation animation) {
											}
										};
										animation
												.setAnimationListener(animListener);
										likes_click_btn_image
												.startAnimation(animation);

										// The reload shows the server's like count and avatars.
										// The broadcast asks the discovery list to refresh its
										// stored rows.
										onRefresh();
										sendBroadcast(new Intent(
												"com.zalvavex.scale.fragment.UPDATE_ACTION_TO_DB.MenuDiscoveryFragment"));
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				OkHttpUtil.post(request, callback);
			}
		}
	}

	/**
	 * Filled by analysisData from the response: tomsgToken is the author's msgToken, userID the
	 * author id, likesnum the numeric like count, and txtContent the article text used for
	 * sharing. last_comment is the text of the last comment sent.
	 */
	private String tomsgToken;
	private String userID;
	private int likesnum;
	private String last_comment = null;
	private String txtContent;

	@SuppressLint("NewApi")
	private void analysisData(JSONObject result) {
		if (result != null) {
			JSONObject article = result.optJSONObject("article");
			JSONArray praiseUser = result.optJSONArray("praiseUser");
			final JSONArray commentsList = result.optJSONArray("comments");
			JSONObject appUserInfoResult = article
					.optJSONObject("appUserInfoResult");
			// When the stored user_id matches the author, the delete button replaces the follow
			// button and the collect control is hidden. INVISIBLE keeps its space in the layout.
			String sendUserID = appUserInfoResult.optString("id");
			if (sendUserID.equals(PreferenceUtil
					.getString(DiscoveryDynamicInfoActivity.this, "user_id",
							null))) {
				delete_btn.setVisibility(View.VISIBLE);
				concern_btn.setVisibility(View.GONE);
				delete_btn.setOnClickListener(this);
				collect_layout.setVisibility(View.INVISIBLE);
			}
			JSONArray contentPictures = article
					.optJSONArray("contentPictures");
			String city = article.optString("city");
			// A city is shown only when it is non-empty and does not contain that fixed literal.
			// Otherwise the row is made INVISIBLE so the layout keeps its height.
			if (!TextUtils.isEmpty(city) && !city.contains("未知")) {
				city_layout.setVisibility(View.VISIBLE);
				city_lab.setText(city);
			} else {
				city_layout.setVisibility(View.INVISIBLE);
			}
			String userImg = appUserInfoResult.optString("userImg");
			txtContent = article.optString("txt");
			String nickName = appUserInfoResult.optString("nickName");
			String createDate = article.optString("createDate");
			// Only the first picture is used. Its imgPath is shown and saved for sharing, and its
			// highImgPath is opened full-screen on tap. A first element that is not a JSON object
			// throws a ClassCastException, which is caught, and the picture is skipped.
			if (contentPictures != null) {
				try {
					if (contentPictures.length() > 0) {
						JSONObject contentPicturesOBJ = (JSONObject) contentPictures
								.opt(0);
						imgPath = contentPicturesOBJ.optString("imgPath");
						try {
							glideRequest.load(imgPath).dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.placeholder(R.drawable.site)
									.error(R.drawable.site).into(content_image);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String highTitleImg = contentPicturesOBJ
								.optString("highImgPath");
						OnClickListener imageClickListener = new View.OnClickListener() {
							public void onClick(View v) {
								// The viewer receives the tapped view's screen position and size.
								// overridePendingTransition(0, 0) removes the default activity
								// transition.
								Intent intent = new Intent(
										DiscoveryDynamicInfoActivity.this,
										ShowImageActivity.class);
								intent.putExtra("url", highTitleImg);
								int[] location = new int[2];
								v.getLocationOnScreen(location);
								intent.putExtra("locationX", location[0]);
								intent.putExtra("locationY", location[1]);
								intent.putExtra("width", v.getWidth());
								intent.putExtra("height", v.getHeight());
								startActivity(intent);
								overridePendingTransition(0, 0);
							}
						};
						content_image.setOnClickListener(imageClickListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The body text comes from the "txt" intent extra; without one, from the response's
			// text, which also goes to txtContent for sharing.
			if (TextUtils.isEmpty(txt)) {
				content.setText(txtContent);
			} else {
				content.setText(txt);
			}
			nickname.setText(nickName);
			try {
				glideRequest
						.load(userImg)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.user_default)
						.error(R.drawable.user_default)
						.transform(
								new GlideCircleTransform(
										DiscoveryDynamicInfoActivity.this))
						.into(head_icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Date startTimeDate = TimeUtil.stringToDate(createDate);
			Date now = new Date();
			long[] timeDiff = TimeUtil.compareTimes(now, startTimeDate);
			if (timeDiff[0] > 1) {
				time_lab.setText(timeDiff[0]
						+ res.getString(R.string.days_before));
			} else if (1 == timeDiff[0]) {
				time_lab.setText(timeDiff[0]
						+ res.getString(R.string.day_before));
			} else if (timeDiff[1] > 1) {
				time_lab.setText(timeDiff[1]
						+ res.getString(R.string.hours_before));
			} else if (1 == timeDiff[1]) {
				time_lab.setText(timeDiff[1]
						+ res.getString(R.string.hour_before));
			} else if (timeDiff[2] > 3) {
				time_lab.setText(timeDiff[2]
						+ res.getString(R.string.minutes_before));
			} else {
				time_lab.setText(res.getString(R.string.just_now));
			}
			// optString gives an empty string for a missing key, and parseBoolean reads that as
			// false. A missing "isFollower" therefore shows the not-followed style.
			if (appUserInfoResult.optString("isFollower") != null) {
				try {
					isFollower = Boolean.parseBoolean(appUserInfoResult
							.optString("isFollower"));
					if (isFollower) {
						concern_text.setText(res.getString(R.string.concerned));
						concern_text
								.setBackgroundResource(R.drawable.concerned_btn_shape);
						concern_text.setTextColor(res.getColor(R.color.white));
					} else {
						concern_text.setText(res
								.getString(R.string.add_concern));
						concern_text
								.setBackgroundResource(R.drawable.concern_btn_shape);
						concern_text.setTextColor(res
								.getColor(R.color.gray_more_5));
					}
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
			}
			try {
				// The like flag picks the filled or outline like icon the same way. A missing
				// "isPraise" reads as not liked.
				if (article.optString("isPraise") != null) {
					isPraise = Boolean
							.parseBoolean(article.optString("isPraise"));
					if (isPraise) {
						likes_click_btn_image_show
								.setImageBitmap(BitmapUtil.readBitMap(
										DiscoveryDynamicInfoActivity.this,
										R.drawable.likes_clicked_icon));
					} else {
						likes_click_btn_image_show
								.setImageBitmap(BitmapUtil.readBitMap(
										DiscoveryDynamicInfoActivity.this,
										R.drawable.likes_click_icon));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// From here on, id is the article id from the response. Later likes, collections and
			// deletes send that id, not the launch extra.
			id = article.optString("id");
			String commentCounts = article.optString("commentCounts");
			ups = article.optString("ups");
			tomsgToken = appUserInfoResult.optString("msgToken");
			userID = appUserInfoResult.optString("id");
			try {
				isCollection = Boolean.parseBoolean(article
						.optString("isCollection"));
				if (isCollection) {
					collect_image
							.setImageBitmap(BitmapUtil.readBitMap(
									DiscoveryDynamicInfoActivity.this,
									R.drawable.white_collected_icon));
				} else {
					collect_image
							.setImageBitmap(BitmapUtil.readBitMap(
									DiscoveryDynamicInfoActivity.this,
									R.drawable.white_uncollect_icon));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty like count becomes "0" so the label and the integer parse below have a
			// value.
			if (TextUtils.isEmpty(ups)) {
				ups = "0";
			}
			if ("1".equals(ups) && isPraise) {
				ups = "1";
			}
			// Shows the likes text followed by a space and the count, for example the likes text
			// then " 12".
			likes.setText(res.getString(R.string.likes) + " " + ups);
			try {
				// When ups is not a whole number, likesnum keeps its previous value, which starts
				// at 0.
				likesnum = Integer.parseInt(ups);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(commentCounts)) {
				commentCounts = "0";
			}
			// Shows the comment total in brackets after all_comments, for example "(3)". An empty
			// count shows "(0)".
			comments.setText(res.getString(R.string.all_comments) + "("
					+ commentCounts + ")");
			// All six avatar slots and the more button are hidden first, and then one slot is
			// filled per liker in order. With 8 likers, slots 1 to 6 show and the seventh liker
			// reveals more_likes_btn and stops the loop. With exactly 6, all six show and there is
			// no more button. These avatars use no circle transform, unlike the author's.
			if (praiseUser != null) {
				final int praiseUserLen = praiseUser.length();
				head_icon1.setVisibility(View.GONE);
				head_icon2.setVisibility(View.GONE);
				head_icon3.setVisibility(View.GONE);
				head_icon4.setVisibility(View.GONE);
				head_icon5.setVisibility(View.GONE);
				head_icon6.setVisibility(View.GONE);
				more_likes_btn.setVisibility(View.GONE);
				for (int i = 0; i < praiseUserLen; i++) {
					JSONObject obj = (JSONObject) praiseUser.opt(i);
					userImg = obj.optString("userImg");
					final String usermsgToken = obj.optString("msgToken");
					final String id_this = obj.optString("id");
					String msgToken = PreferenceUtil.getString(DiscoveryDynamicInfoActivity.this, "main_token", null);
					if (msgToken.endsWith(usermsgToken)) {
						pressedLikes = true;
					}
					// Each avatar opens that liker's profile by the liker's own id, with fromMine
					// false.
					OnClickListener headOnClickListener = new View.OnClickListener() {
						public void onClick(View v) {
							try {
								Intent intent = new Intent(DiscoveryDynamicInfoActivity.this, DiscoveryPersonalActivity.class);
								intent.putExtra("id", id_this);
								intent.putExtra("fromMine", false);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					if (i == 0) {
						head_icon1.setVisibility(View.VISIBLE);
						head_icon1.setOnClickListener(headOnClickListener);
						try {
							glideRequest
									.load(userImg)
									.dontAnimate()
									.diskCacheStrategy(
											DiskCacheStrategy.ALL)
									.placeholder(R.drawable.user_default)
									.error(R.drawable.user_default)
									.into(head_icon1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (1 == i) {
						head_icon2.setVisibility(View.VISIBLE);
						head_icon2.setOnClickListener(headOnClickListener);
						try {
							glideRequest
									.load(userImg)
									.dontAnimate()
									.diskCacheStrategy(
											DiskCacheStrategy.ALL)
									.placeholder(R.drawable.user_default)
									.error(R.drawable.user_default)
									.into(head_icon2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (2 == i) {
						head_icon3.setVisibility(View.VISIBLE);
						head_icon3.setOnClickListener(headOnClickListener);
						try {
							glideRequest
									.load(userImg)
									.dontAnimate()
									.diskCacheStrategy(
											DiskCacheStrategy.ALL)
									.placeholder(R.drawable.user_default)
									.error(R.drawable.user_default)
									.into(head_icon3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (3 == i) {
						head_icon4.setVisibility(View.VISIBLE);
						head_icon4.setOnClickListener(headOnClickListener);
						try {
							glideRequest
									.load(userImg)
									.dontAnimate()
									.diskCacheStrategy(
											DiskCacheStrategy.ALL)
									.placeholder(R.drawable.user_default)
									.error(R.drawable.user_default)
									.into(head_icon4);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (4 == i) {
						head_icon5.setVisibility(View.VISIBLE);
						head_icon5.setOnClickListener(headOnClickListener);
						try {
							glideRequest
									.load(userImg)
									.dontAnimate()
									.diskCacheStrategy(
											DiskCacheStrategy.ALL)
									.placeholder(R.drawable.user_default)
									.error(R.drawable.user_default)
									.into(head_icon5);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (5 == i) {
							head_icon6.setVisibility(View.VISIBLE);
							head_icon6.setOnClickListener(headOnClickListener);
							try {
								glideRequest
										.load(userImg)
										.dontAnimate()
										.diskCacheStrategy(
												DiskCacheStrategy.ALL)
										.placeholder(R.drawable.user_default)
										.error(R.drawable.user_default)
										.into(head_icon6);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							more_likes_btn.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			}
			// An empty comments array shows the "no comments yet" label and clears the rows. Otherwise the
			// adapter is cleared and the comments are parsed on a worker thread into a separate
			// list. Each parsed map is merged into that list on the main thread by comment id. A
			// later entry with the same id replaces the earlier one in its original position.
			// Entries whose id is empty are always appended.
			if (commentsList != null) {
				final int commentsListLen = commentsList.length();
				// Zero comments shows the empty label and drops the rows shown before, such as a
				// comment just deleted.
				if (commentsListLen == 0) {
					no_lab_layout.setVisibility(View.VISIBLE);
					no_lab.setText(res.getString(R.string.no_comments_yet));
					listAdapter.clearData();
				} else {
					no_lab_layout.setVisibility(View.GONE);
					if (listAdapter != null) {
						listAdapter.clearData();
					}
					if (listAdapter != null) {
						// The worker thread only builds maps. Every merge into list and the final
						// setList are posted with runOnUiThread from the same thread, so they run
						// on the main thread in the order posted, and setList comes after every
						// merge. Example: ids 5, 6, 5 give two rows, the later 5 at index 0 and 6
						// at index 1. Inside the loop, txt and id are the comment's own values and
						// shadow the activity fields.
						final ArrayList<HashMap> list = new ArrayList<HashMap>();
						new Thread(new Runnable() {
							public void run() {
								for (int i = 0; i < commentsListLen; i++) {
									JSONObject obj = (JSONObject) commentsList
											.opt(i);
									final HashMap map = new HashMap();
									final String txt = obj.optString("txt");
									map.put("txt", txt);
									final String userImg = obj.optString("userImg");
									map.put("userImg", userImg);
									final String nickName = obj.optString("nickName");
									map.put("nickName", nickName);
									String createDate = obj.optString("createDate");
									map.put("createDate", createDate);
									final String userId = obj.optString("userId");
									map.put("userId", userId);
									map.put("replayNickName",
											obj.optString("replayNickName"));
									map.put("replayUserImg",
											obj.optString("replayUserImg"));
									map.put("replayUserId",
											obj.optString("replayUserId"));
									final String id = obj.optString("id");
									map.put("id", id);
									runOnUiThread(new Runnable() {
										public void run() {
											boolean hasMap = false;
											int size = list.size();
											for (int i = 0; i < size; i++) {
												String id_ = list.get(i)
														.get("id")
														.toString();
												if (!TextUtils.isEmpty(id_)
														&& !TextUtils.isEmpty(id)
														&& id.equals(id_)) {
													list.set(i, map);
													hasMap = true;
													break;
												}
											}
											if (!hasMap) {
												list.add(map);
											}
										}
									});
								}
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											listAdapter.setList(list);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}).start();
					}
				}
			}
		}
	}

	/**
	 * Records the page with MobclickAgent and reloads without the spinner each time the screen
	 * returns to the front, so changes made on the likers or profile screens show up.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		detailDiscover(false);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Called by pull-to-refresh and after a comment is deleted or a like is toggled. Each call
	 * reloads with the spinner shown.
	 */
	public void onRefresh() {
		detailDiscover(true);
	}

	/**
	 * Reads the first cached row for method plus the current id and renders it. It returns false
	 * when there is no row, because get(0) throws, and when the stored text is not valid JSON or
	 * analysisData throws. initView ignores the return value.
	 */
	public boolean analysisFromDB() {
		boolean isSuccess = true;
		try {
			Jsonresutlstring jr = Jsonresutlstring.find(
					Jsonresutlstring.class, "methodname=?", method + id).get(0);
			JSONObject jsonObject = new JSONObject(jr.getJsonobject());
			if (jsonObject != null) {
				analysisData(jsonObject);
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Backs the comment list. Each item is a HashMap with the keys txt, userImg, nickName,
	 * createDate, userId, the three replay fields and id, as filled by analysisData. getView reads
	 * only some of these keys.
	 */
	private class ListAdapter extends BaseAdapter {

		private ArrayList<HashMap> list = new ArrayList<HashMap>();

		/**
		 * Empties the current list in place and notifies only when it held rows. The list object
		 * cleared is the one last passed to setList.
		 */
		public void clearData() {
			if ((this.list != null) && (this.list.size() > 0)) {
				this.list.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Keeps the caller's list object itself, so later changes the caller makes to it show up
		 * at the next notify.
		 */
		public void setList(ArrayList<HashMap> dataList) {
			this.list = dataList;
			notifyDataSetChanged();
		}

		public ArrayList<HashMap> getList() {
			return this.list;
		}

		public int getCount() {
			return this.list != null ? this.list.size() : 0;
		}

		/**
		 * A null list yields null. A position outside the list throws from ArrayList.get.
		 */
		public HashMap getItem(int position) {
			HashMap map = null;
			if (this.list != null) {
				map = this.list.get(position);
			}
			return map;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the holder pattern. A row view is inflated only when no recycled view is offered,
		 * and its child views are cached in the tag. The avatar's click handler is replaced for
		 * every bind, so a recycled row opens the profile of the comment it now shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						DiscoveryDynamicInfoActivity.this).inflate(
						R.layout.item_discovery_dynamicinfo_comment, parent,
						false);
				holder.head_icon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap map = getItem(position);
			if (map != null) {
				String userImg;
				// The avatar and its profile link are set only when the map has userImg.
				// analysisData always stores that key, even as an empty string.
				if (map.get("userImg") != null) {
					userImg = map.get("userImg").toString();
					try {
						glideRequest.load(userImg).dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.user_default)
								.error(R.drawable.user_default)
								.into(holder.head_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						final String userId = map.get("userId").toString();
						holder.head_icon
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										try {
											Intent intent = new Intent(
													DiscoveryDynamicInfoActivity.this,
													DiscoveryPersonalActivity.class);
											intent.putExtra("id", userId);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (map.get("nickName") != null) {
					String nickName = map.get("nickName").toString();
					holder.nickname.setText(nickName);
				}
				// Each comment's time goes through the same day, hour and minute ladder as the
				// header, with minutes shown only above 3.
				if (map.get("createDate") != null) {
					Date startTimeDate = TimeUtil.stringToDate(map.get(
							"createDate").toString());
					Date now = new Date();
					long[] timeDiff = TimeUtil.compareTimes(now, startTimeDate);
					if (timeDiff[0] > 1) {
						holder.time.setText(timeDiff[0]
								+ res.getString(R.string.days_before));
					} else if (1 == timeDiff[0]) {
						holder.time.setText(timeDiff[0]
								+ res.getString(R.string.day_before));
					} else if (timeDiff[1] > 1) {
						holder.time.setText(timeDiff[1]
								+ res.getString(R.string.hours_before));
					} else if (1 == timeDiff[1]) {
						holder.time.setText(timeDiff[1]
								+ res.getString(R.string.hour_before));
					} else if (timeDiff[2] > 3) {
						holder.time.setText(timeDiff[2]
								+ res.getString(R.string.minutes_before));
					} else {
						holder.time.setText(res.getString(R.string.just_now));
					}
				}
				if (map.get("txt") != null) {
					String txt = map.get("txt").toString();
					holder.comment_content.setText(txt);
				}
			}
			return convertView;
		}

		/**
		 * Holds the four child views of one comment row, so binding a recycled row needs no
		 * further view lookups.
		 */
		public class ViewHolder {
			public ImageView head_icon;
			public TextView nickname;
			public TextView time;
			public TextView comment_content;

			public ViewHolder() {
			}
		}
	}
}
