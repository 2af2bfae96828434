/*
 * Shows the user's feedback messages and the replies to them as a chat list, and sends new
 * messages. On creation a local greeting row is added; then myguestbook fetches the history with a
 * GET to Urls.address. A successful result is flattened by analysisData on a worker thread and
 * handed to ListAdapter.setList on the UI thread. It is also saved as a Jsonresutlstring keyed by
 * method, so analysisFromDB can replay it when the request or parsing fails. guestbook posts the
 * EditText text and, when a result object comes back, appends the sent row locally. Both requests
 * go out only when the "main_token" preference is non-empty, and their callbacks use runOnUiThread
 * before touching views or the adapter.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.bean.Jsonresutlstring;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.dialog.ContentDialog;
import com.zalvavex.scale.dialog.LoadingDialog;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.util.TimeUtil;
import com.zalvavex.scale.view.RefreshLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback chat screen. Each row is a map with "date", "content" and "from"; a true "from" selects
 * the reply layout and false selects the customer layout. A customer row also holds "replay", the
 * replies to it, shown when the row is tapped.
 */
public class SuggestionsListNewActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
	private TextView send_btn,notice_lab;
	private EditText edit_problem;
	private ListView listview;
	private final String TAG = "SuggestionsListNewActivity";
	/**
	 * Created with the field, so it is never null. Its list is the single source of rows for the
	 * ListView.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	private RefreshLayout swipeRefreshLayout;
	private Resources res;
	/**
	 * Serves both as the "method" request parameter and as the methodname key for the cached
	 * Jsonresutlstring row, so changing it also stops analysisFromDB from finding rows saved under
	 * the old value.
	 */
	private final String method = "myguestbook";
	private EditText contact_edit;
	private TextView surplus_lab;
	private String surplus,words;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// res is read by initView, so it has to be set before that call.
		res = this.getResources();
		setContentView(R.layout.activity_suggestion_list_new);
		initView();
	}

	private void initView() {
		notice_lab = (TextView) findViewById(R.id.notice_lab);
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));

		edit_problem = (EditText) findViewById(R.id.edit_problem);

		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(listAdapter);
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		// A tap shows the replies stored on a customer row. Only rows built by analysisData carry
		// replies in "replay"; rows added locally carry an empty string.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listAdapter != null){
					try {
						ArrayList<HashMap> list = listAdapter.getList();
						if(list != null && list.size() > position && list.get(position) != null){
							// The greeting row and reply rows have no "replay" key, so get returns
							// null, toString throws and the catch below ends the tap without a
							// dialog.
							String replayStr = list.get(position).get("replay").toString();
							if(!TextUtils.isEmpty(replayStr)){
								ContentDialog mContentDialog = new ContentDialog(SuggestionsListNewActivity.this,replayStr);
								mContentDialog.show();

								// The window attributes are changed after show(), which widens the
								// dialog to the display width.
								WindowManager windowManager = getWindowManager();  
								Display display = windowManager.getDefaultDisplay();  
								WindowManager.LayoutParams lp = mContentDialog.getWindow().getAttributes();  
								lp.width = display.getWidth(); //设置宽度  
								mContentDialog.getWindow().setAttributes(lp);

							}else{
								HLog.showToast(SuggestionsListNewActivity.this, R.string.not_reply_your_question_sorry, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

		// The greeting row is built locally and uses "from" true, so it renders with the reply
		// layout. It lasts only until a successful load replaces the whole list through setList.
		HashMap<String,Object> mapReply = new HashMap<String, Object>();
		String dateReply = TimeUtil.getNowTime();
		String contentReply = res.getString(R.string.please_leave_your_problem_we_will_call_back);
		String dateNewReply = TimeUtil.transformDate(dateReply, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
		mapReply.put("date", res.getString(R.string.app_name)+" "+dateNewReply);
		mapReply.put("content", contentReply);
		mapReply.put("from", true);
		listAdapter.getList().add(mapReply);
		listAdapter.notifyDataSetChanged();

		myguestbook();

		// A long press copies the row's text to the clipboard. Returning false reports the long
		// press as not consumed.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					HashMap map = listAdapter.getList().get(position);
					if(map.get("content")!= null){
						String content = map.get("content").toString();
						ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
						cm.setText(content);
						HLog.showToast(SuggestionsListNewActivity.this, R.string.copy_success_, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		});
	}
	/**
	 * 显示提醒动画之后的文字
	 */
	private void showNotice() {
		Animation animSet = AnimationUtils.loadAnimation(this, R.anim.fade_down_up_anim);
		notice_lab.setAnimation(animSet);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.send_btn:
			guestbook();
			break;
		default:
			break;
		}
	}
	private void guestbook() {
		// With no stored token the method returns without any message, and nothing is sent.
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if(!TextUtils.isEmpty(msgToken)){
			String contentStr = null;
			try {
				contentStr = edit_problem.getText().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// TextUtils.isEmpty only rejects null or zero-length text, so a message of spaces is
			// still sent.
			if(TextUtils.isEmpty(contentStr)){
				HLog.showToast(SuggestionsListNewActivity.this, R.string.please_enter_your_suggestion, 0);
				return ;
			}
			final LoadingDialog loadingDialog = new LoadingDialog(this, res.getString(R.string.sending));
			loadingDialog.show();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			String requestId = HkApplication.application.getAppId();
			TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = HkApplication.getIMEI(this);
			// The default is irrelevant here because the earlier check already proved the token
			// non-empty.
			msgToken = PreferenceUtil.getString(this, "main_token", "");
			builder.add("requestId", requestId);
			builder.add("msgToken", msgToken);
			builder.add("deviceId", imei);
			builder.add("method", "guestbook");
			builder.add("platType", "Android");
			String platDesc = PhoneInfo.getBrand() + " "
					+ PhoneInfo.getModel();
			builder.add("platDesc", platDesc);
			builder.add("content", contentStr);
			// This final copy lets the callback add the sent text to the list after edit_problem
			// has been cleared.
			final String contentToShow = contentStr;
			Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
			HLog.v(TAG, "request", request.urlString());
			com.squareup.okhttp.Callback callback = new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					HLog.v(TAG, "request", request.urlString());
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								HLog.showToast(
										SuggestionsListNewActivity.this,
										R.string.getinfo_failed_check_network,
										0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (loadingDialog.isShowing()) {
								loadingDialog.cancel();
							}
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						// The body is read and parsed on the HTTP callback thread. Any failure
						// there falls to the catch below, which only closes the dialog.
						String string = response.body().string();
						final JSONObject jsonObject = new JSONObject(string);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog.isShowing()) {
									loadingDialog.cancel();
								}
								String error = jsonObject.optString("error");
								// An "error" text containing "500" is shown to the user as-is.
								// Without such an error, the row is added only when a "result"
								// object exists; otherwise the dialog just closes.
								if(!TextUtils.isEmpty(error) && error.contains("500")){
									HLog.i(TAG, "guestbook/setRequestURI", error);
									HLog.showToast(SuggestionsListNewActivity.this, error, 0);
								}else{
									JSONObject result = jsonObject
											.optJSONObject("result");
									if (result != null) {
										edit_problem.setText("");
										if (loadingDialog.isShowing()) {
											loadingDialog.cancel();
										}

										// The sent message is appended locally instead of
										// reloading, with an empty "replay" so tapping it shows
										// the no-reply toast.
										HashMap<String,Object> map = new HashMap<String, Object>();
										String date = TimeUtil.getNowTime();
										String dateNew = TimeUtil.transformDate(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
										map.put("date", res.getString(R.string.me)+" "+dateNew);
										map.put("content", contentToShow);
										map.put("from", false);
										map.put("replay", "");
										listAdapter.getList().add(map);
										listAdapter.notifyDataSetChanged();

										showNotice();
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog.isShowing()) {
									loadingDialog.cancel();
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
	 *	获取我的建议
	 */
	private void myguestbook() {
		// Loads the message history. The spinner is stopped on every path, and failures fall back
		// to the cached copy.
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if(!TextUtils.isEmpty(msgToken)){
			swipeRefreshLayout.measure(0, 0);
			swipeRefreshLayout.setRefreshing(true);
			String requestId = HkApplication.application.getAppId();
			String imei = HkApplication.getIMEI(this);
			msgToken = PreferenceUtil.getString(this, "main_token", "");
			// A LinkedHashMap keeps the parameters in insertion order.
			LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();	
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", imei);
			params.put("method", method);
			params.put("platType", "Android");
			String platDesc = PhoneInfo.getBrand() + " " + PhoneInfo.getModel();
			params.put("platDesc", platDesc);

			String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
			Request request = new Request.Builder()
					.url(requestUrl)
					.build();
			Callback responseCallback = new Callback() {
				@Override
				public void onFailure(Request request, final IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HLog.showToast(SuggestionsListNewActivity.this, R.string.getinfo_failed_check_network, 0);
							if(swipeRefreshLayout != null){
								try {
									swipeRefreshLayout.setRefreshing(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// On network failure the last saved result, if any, is shown instead.
							analysisFromDB();
						}
					});
				}
				@Override
				public void onResponse(final Response response) throws IOException {
					final JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(swipeRefreshLayout != null){
									try {
										swipeRefreshLayout.setRefreshing(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										swipeRefreshLayout.setLoading(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								String error = jsonObject.optString("error");
								if(!TextUtils.isEmpty(error) && error.contains("500")){
									HLog.i(TAG, "myguestbook/setRequestURI", error);
									// Unlike guestbook, the error string is passed straight to
									// HLog.toast.
									HLog.toast(SuggestionsListNewActivity.this, error);
								}else{
									JSONObject result = jsonObject.optJSONObject("result");
									if(result != null){
										analysisData(result);
										try {
											// Removing older rows before saving keeps one cached
											// result per method, which is what analysisFromDB
											// reads with get(0).
											Jsonresutlstring.deleteAll(Jsonresutlstring.class, "methodname=?", method);
										} catch (Exception e) {
											e.printStackTrace();
										}
										Jsonresutlstring jsonresutlstring = null;
										try {
											jsonresutlstring = new Jsonresutlstring();
											jsonresutlstring.setMethodname(method);
											jsonresutlstring.setJsonobject(result.toString());
											jsonresutlstring.save();
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Sent only after a result object arrived and was cached.
										Intent intent = new Intent("com.zalvavex.scale.SuggestionSaw.MenuMineFragment");
										sendBroadcast(intent);
									}
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(swipeRefreshLayout != null){
									swipeRefreshLayout.setRefreshing(false);
								}
								analysisFromDB();
							}
						});
					}
				}
			};
			OkHttpUtil.get(request, responseCallback);
		}else{
			// Needed because a pull-to-refresh may already have started the spinner before this
			// check.
			swipeRefreshLayout.setRefreshing(false);
		}
	}



	/**
	 * 解析数据
	 * @param result 
	 */
	private void analysisData(final JSONObject result) {
		// Flattens a result into rows off the UI thread. Only result and res are read there; the
		// adapter is touched only through runOnUiThread.
		new Thread(new Runnable(){

			@Override
			public void run() {
				final JSONArray jsonArr = result.optJSONArray("listGuestBook"); 
				if(listAdapter != null){
					final ArrayList<HashMap> list = new ArrayList<HashMap>();
					// A missing "listGuestBook" array gives zero rows, so the list is replaced
					// with an empty one.
					int jsonArrLength = jsonArr != null ? jsonArr.length() : 0;
					// Each message row is followed by its reply rows. For example, one message
					// with two replies yields three rows: the message and then both replies in
					// order.
					for(int i = 0 ; i < jsonArrLength ; i++){
						/* 对象 */
						JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
						JSONArray replies = jsonObject.optJSONArray("replies");
						HashMap<String,Object> map = new HashMap<String, Object>();
						String date = jsonObject.optString("date");
						String content = jsonObject.optString("content");
						String dateNew = TimeUtil.transformDate(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
						map.put("date", res.getString(R.string.me)+" "+dateNew);
						map.put("content", content);
						map.put("from", false);
						map.put("replay", "");
						int repliesLen = replies != null ? replies.length() : 0;
						list.add(map);
						for(int j = 0 ; j < repliesLen ; j++){
							JSONObject jsonObjectReply = (JSONObject) replies.opt(j);

							HashMap<String,Object> mapReply = new HashMap<String, Object>();
							String dateReply = jsonObjectReply.optString("date");
							String contentReply = jsonObjectReply.optString("reply");
							String dateNewReply = TimeUtil.transformDate(dateReply, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
							mapReply.put("date", res.getString(R.string.app_name)+" "+dateNewReply);
							mapReply.put("content", contentReply);
							mapReply.put("from", true);
							// Builds the reply text shown on tap. With replies "A" and "B", the
							// first pass stores "A" and the second stores "A\nB".
							map.put("replay", (j == 0 ? "" : map.get("replay") + "\n") + contentReply);

							list.add(mapReply);
						}
					}
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try {
								listAdapter.setList(list);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).start();
	};

	/**
	 * Rows are HashMaps rather than typed objects; getView reads "from", "date" and "content" from
	 * each, tolerating missing keys.
	 */
	private class ListAdapter extends BaseAdapter{
		private ArrayList<HashMap> list = new ArrayList<HashMap>();

		/**
		 * Also removes the greeting row, which is not added back by a later load.
		 */
		public void clearData() {
			if(list != null && list.size() > 0){
				list.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Keeps the given list itself, not a copy, so later changes through getList act on that
		 * same list.
		 */
		public void setList(ArrayList<HashMap> dataList){
			list = dataList;
			notifyDataSetChanged();
			listview.setSelection(listview.getBottom());
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			listview.setSelection(listview.getBottom());
		}
		public ArrayList<HashMap> getList() {
			return list;
		}
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
		@Override
		public HashMap getItem(int position) {
			HashMap map = null;
			if(list != null){
				 map = list.get(position);
			}
			return map;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap map = getItem(position);
			boolean from = false;
			try {
				// A missing or null "from" throws here and leaves from false, so the row uses the
				// customer layout.
				from = Boolean.parseBoolean(map.get("from").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String date = null;
			try {
				if(map.get("date")!= null){
					date = map.get("date").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String content = null;
			try {
				if(map.get("content")!= null){
					content = map.get("content").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			View view;
			if(from){
				view = LayoutInflater.from(SuggestionsListNewActivity.this).inflate(R.layout.item_from_server_chat, parent, false);
			}else{
				view = LayoutInflater.from(SuggestionsListNewActivity.this).inflate(R.layout.item_from_customer_chat, parent, false);
			}
			TextView time_label = (TextView) view.findViewById(R.id.time_label);
			TextView content_label = (TextView) view.findViewById(R.id.content_label);
			// Empty values leave the layout's own text in place.
			if(!TextUtils.isEmpty(date)){
				time_label.setText(date);
			}
			if(!TextUtils.isEmpty(content)){
				content_label.setText(content);
			}
			return view;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Page tracking for TAG starts here and ends in onPause, keeping the two calls paired.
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
	public void onRefresh() {
		if(listAdapter != null){
			listAdapter.clearData();
		}
		myguestbook();
	}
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
	 * Hit-tests against the focused view's window bounds with strict comparisons. For an EditText
	 * at left 10, top 100, size 200 by 50, a touch at (50, 120) lies inside and returns false,
	 * while (50, 300) returns true. A touch exactly on an edge, such as x 10, counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			int[] is = { 0, 0 };
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reads the cached result for method and hands it to analysisData. It returns true once the
	 * stored text parses, before the worker thread has rebuilt the list. With no cached row,
	 * get(0) throws, the catch runs and the result is false.
	 */
	public boolean analysisFromDB() {
		boolean hasData = false;
		try {
			Jsonresutlstring jsonresutlstring = Jsonresutlstring.find(Jsonresutlstring.class,
					"methodname=?", method).get(0);
			JSONObject jsonObject = new JSONObject(jsonresutlstring.getJsonobject());
			if(jsonObject != null){
				analysisData(jsonObject);
				hasData = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasData;
	}

}
