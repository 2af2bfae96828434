/*
 * Shows the users who liked one piece of content, whose id arrives as the "contentId" intent
 * extra, in a paged list with pull-to-refresh, load-more and a follow toggle on each row.
 * onRefresh and onLoad set the shared page counter and call listOtherPraiseDiscoverUser, whose
 * OkHttp callback hands the parsed JSON to the UI thread. analysisData then parses the rows on a
 * worker thread and gives the finished list to ListAdapter through setList. A failed or empty
 * later page steps page back, so the next load-more asks for the same page again. Row taps open
 * DiscoveryPersonalActivity, and follow buttons call addAttentionUser or removeAttentionUser.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.GlideCircleTransform;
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

public class DiscoveryLikesListActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	/**
	 * Serves both as the log tag and as the page name reported to MobclickAgent in onResume and
	 * onPause.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	private RequestManager glideRequest;
	private Resources res;
	private TextView no_lab;// 无数据提示
	private LinearLayout no_lab_layout;
	private RefreshLayout swipeRefreshLayout;// 下拉刷新
	private ListView listview;
	private ListAdapter listAdapter = new ListAdapter();
	/**
	 * One-based page number sent as the "page" query parameter. onRefresh resets it to 1 and
	 * onLoad adds one. It is stepped back when a later page fails, errors or comes back empty. For
	 * example, a failed page 2 sets it back to 1, so the next load-more requests page 2 again.
	 */
	private int page = 1;
	boolean outTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PushAgent.getInstance(this).onAppStart(); // 推送统计
		
		res = this.getResources();
		glideRequest = Glide.with(this);
		// Window features must be requested before setContentView adds content, or Android throws
		// an AndroidRuntimeException, so this call stays above the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_fans_list);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// 刷新动画的颜色
		swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
		// 设置下拉刷新监听
		swipeRefreshLayout.setOnRefreshListener(this);
		// This activity's onLoad raises page and fetches the next page, appending its rows to the
		// list.
		swipeRefreshLayout.setOnLoadListener(this);
		
		no_lab = (TextView) findViewById(R.id.no_lab);
		no_lab_layout = (LinearLayout) findViewById(R.id.no_lab_layout);
		
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(res.getString(R.string.who_likes));
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(listAdapter);
		// The position indexes the adapter's current list directly, and "userid" is the liker's
		// account id taken from appUserInfoResult, sent on as the "id" extra.
		AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listAdapter != null){
					try{
						ArrayList<HashMap> list = listAdapter.getList();
						HashMap map = list.get(position);
						if(map.get("userid") != null){
							String userid = map.get("userid").toString();
							Intent intent = new Intent(DiscoveryLikesListActivity.this, DiscoveryPersonalActivity.class);
							intent.putExtra("id", userid);
							startActivity(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		listview.setOnItemClickListener(item_listener);
		
		// Runs with page still at its initial 1, so this first fetch replaces the list rather than
		// appending to it.
		listOtherPraiseDiscoverUser();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_btn:// 返回
				finish();
				break;
		}
	}

	// 点击关注接口
	String msgToken;
	/**
	 * Does nothing when the id is empty or no login token is stored. Otherwise it POSTs the common
	 * device fields with method "addAttentionUser", and a reply without a "500" error triggers a
	 * broadcast.
	 */
	private void addAttentionUser(String userID) {
		if(TextUtils.isEmpty(userID))
			return;
		
		// 判断有无用户登录，没有登录的话停留在当前界面
		msgToken = PreferenceUtil.getString(DiscoveryLikesListActivity.this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			return ;
		} 
		
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();//appId
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
		String deviceId = HkApplication.getIMEI(this);
		msgToken = PreferenceUtil.getString(this, "main_token", "");
		
		builder.add("requestId", requestId);
		builder.add("msgToken", msgToken);
		builder.add("deviceId", deviceId);
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		builder.add("method", "addAttentionUser");
		builder.add("id", userID);
		
		// Every call goes to the single Urls.address endpoint, and the form's "method" field
		// selects the server action.
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback = new Callback(){
			@Override
			public void onFailure(final Request request, IOException e) {
				HLog.v(TAG, "request", request.urlString());
				e.printStackTrace();
				
				// OkHttp delivers callbacks on a background thread, so the toast is posted to the
				// UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try{
							HLog.showToast(DiscoveryLikesListActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// A body that is not valid JSON throws here, and the catch below only prints
					// it, so the user sees no toast in that case.
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject data = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							// Only an error string containing "500" counts as failure, so an empty
							// error or any other error text takes the broadcast branch.
							if (!TextUtils.isEmpty(error)
									&& error.contains("500")){
								HLog.i(TAG, "addAttentionUser/setRequestURI", error);
							} else {
								// 更新关注内容
								Intent intentBroadcast = new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment");
								sendBroadcast(intentBroadcast);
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
	
	// 取消关注接口
	private void removeAttentionUser(String userID) {
		if(TextUtils.isEmpty(userID))
			return;
		
		FormEncodingBuilder builder = new FormEncodingBuilder();
		String requestId = HkApplication.application.getAppId();//appId
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
		String deviceId = HkApplication.getIMEI(this);
		msgToken = PreferenceUtil.getString(this, "main_token", "");
		
		builder.add("requestId", requestId);
		builder.add("msgToken", msgToken);
		builder.add("deviceId", deviceId);
		builder.add("platType", "Android");
		builder.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		builder.add("method", "removeAttentionUser");
		builder.add("id", userID);
		
		Request request = new Request.Builder().url(Urls.address).post(builder.build()).build();
		HLog.v(TAG, "request", request.urlString());
		Callback callback = new Callback(){
			@Override
			public void onFailure(final Request request, IOException e) {
				HLog.v(TAG, "request", request.urlString());
				e.printStackTrace();
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try{
							HLog.showToast(DiscoveryLikesListActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						}catch(Exception e){
							e.printStackTrace();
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
							JSONObject data = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							if (!TextUtils.isEmpty(error)
									&& error.contains("500")){
								HLog.i(TAG, "removeAttentionUser/setRequestURI", error);
							} else {
								// 更新关注内容
								Intent intentBroadcast = new Intent("com.zalvavex.scale.fragment.UPDATE_ACTION.MenuDiscoveryFragment");
								sendBroadcast(intentBroadcast);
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

	/**
	 * Builds a GET request whose query carries the common device fields, the logged-in user's
	 * "user_main_id", the content id and the page. An empty token stops both spinners and sends
	 * nothing.
	 */
	private void listOtherPraiseDiscoverUser(){
		msgToken = PreferenceUtil.getString(DiscoveryLikesListActivity.this, "main_token", null);
		// Without a login token no request is sent and the spinners are stopped.
		if (TextUtils.isEmpty(msgToken)) {
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setLoading(false);
			return ;
		} else {
			// Only the first page shows the pull spinner; later pages rely on the RefreshLayout
			// loading state that onResponse and onFailure clear.
			if(1 == page){
				swipeRefreshLayout.measure(0, 0);
				swipeRefreshLayout.setRefreshing(true);
			}
		}
		
		String requestId = HkApplication.application.getAppId();// appId
		String deviceId = HkApplication.getIMEI(this);
		msgToken = PreferenceUtil.getString(this, "main_token", "");
		
		// A LinkedHashMap keeps insertion order, so the parameters are attached to the URL in the
		// order they are put here.
		LinkedHashMap<String ,String> params = new LinkedHashMap<String, String>();  
		params.put("requestId", requestId);
		params.put("msgToken", msgToken);
		params.put("deviceId", deviceId);
		params.put("platType", "Android");
		params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
		params.put("method", "listOtherPraiseDiscoverUser");
		params.put("id", PreferenceUtil.getString(this, "user_main_id", null));
		// Holds null when the activity was started without a "contentId" extra.
		params.put("contentId", getIntent().getStringExtra("contentId"));
		params.put("page", String.valueOf(page));
		final String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);
		
		Request request = new Request.Builder().url(requestUrl).build();
		Callback callback = new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(DiscoveryLikesListActivity.this != null)
							HLog.showToast(DiscoveryLikesListActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
						// Undoes the increment made by onLoad so the failed page is requested
						// again; page 1 is never lowered.
						if(page > 1)
							page--;
						
						if(swipeRefreshLayout != null){
							try{
								swipeRefreshLayout.setRefreshing(false);
							}catch(Exception e){
								e.printStackTrace();
							}
							
							try{
								swipeRefreshLayout.setLoading(false);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				});
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// A JSONException is routed to onFailure below, so a malformed body gives the
					// same toast, page rollback and spinner reset as a network error.
					final JSONObject jsonObject = new JSONObject(response.body().string());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(swipeRefreshLayout != null){
								try{
									swipeRefreshLayout.setRefreshing(false);
								}catch(Exception e){
									e.printStackTrace();
								}
								
								try{
									swipeRefreshLayout.setLoading(false);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							
							// Three outcomes follow: an error containing "500" shows that text, a
							// missing "result" shows the no-likes message, and otherwise the
							// "praises" array is parsed.
							JSONObject data = jsonObject.optJSONObject("result");
							String error = jsonObject.optString("error");
							// In this branch the list is left as it was; only the message layout
							// is shown over it.
							if (!TextUtils.isEmpty(error)
									&& error.contains("500")){
								HLog.i(TAG, "listOtherPraiseDiscoverUser/setRequestURI", error);
								if(page > 1)
									page--;
								no_lab_layout.setVisibility(View.VISIBLE);
								no_lab.setText(error);
							}else if(data == null){
								if(page > 1)
									page--;
								no_lab_layout.setVisibility(View.VISIBLE);
								no_lab.setText( res.getString(R.string.no_praise) );
								if(listAdapter != null)
									listAdapter.clearData();
							}else {
								JSONArray jsonArr = data.optJSONArray("praises");
								// When "praises" is absent, page 1 keeps its current rows and
								// message state, and later pages step page back.
								if(jsonArr != null){
									analysisData(jsonArr);
									if(1 == page)
										no_lab_layout.setVisibility(View.GONE);
								}else if(page > 1){
									page--;
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				}
			}
		};

		OkHttpUtil.get(request, callback);
	}
	
	/**
	 * Page 1 with no rows shows the no-likes message and clears the list. A later page with no
	 * rows only steps page back. Any other array is parsed on a new worker thread, and the result
	 * is published to the adapter on the UI thread.
	 */
	private void analysisData(JSONArray jsonArr){
		if(jsonArr == null)
			return;
		
		final int jsonArrLen = jsonArr.length();
		if(1 == page){
			if(jsonArrLen == 0){
				no_lab_layout.setVisibility(View.VISIBLE);
				no_lab.setText( res.getString(R.string.no_praise) );
				if(listAdapter != null)
					listAdapter.clearData();
				
				return;
			}
			
			no_lab_layout.setVisibility(View.GONE);
		}else if(jsonArrLen == 0){
			page--;
			return;
		}
		
		// The rows are parsed off the main thread, but each change to the list is posted
		// back with runOnUiThread. Posts from one thread run in order, so the setList post below
		// runs after every row post before it.
		final int curPage = page;
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(listAdapter != null){
					// A first page starts from a new, empty list, so rows from an earlier load are
					// dropped and not merged, and the rows on screen stay until setList.
					final ArrayList<HashMap> list = 1 == curPage ? new ArrayList<HashMap>() : new ArrayList<HashMap>(listAdapter.getList());
						
					for(int i=0;i<jsonArrLen;i++){
						final HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject json = (JSONObject)jsonArr.opt(i);
						
						JSONObject article = json.optJSONObject("article");
						JSONObject appUserInfoResult = json.optJSONObject("appUserInfoResult");
						// Entries missing either the article or the user info object are dropped,
						// so a page can yield fewer rows than the array holds.
						if(article == null || appUserInfoResult == null)
							continue;
						JSONArray contentPictures = article.optJSONArray("contentPictures");
						// Only the first picture's path is kept, and only when the article has at
						// least one picture.
						if(contentPictures != null && contentPictures.length() > 0){
							JSONObject jsonone = (JSONObject)contentPictures.opt(0);
							map.put("imgPath", jsonone.optString("imgPath"));
						}
						
						// This is the praise record's own id, used below for de-duplication; it
						// differs from "userid", which identifies the liker.
						final String id = json.optString("id");
						map.put("id", id);
						map.put("createDate", article.optString("createDate"));
						map.put("nickName", appUserInfoResult.optString("nickName"));
						map.put("userImg", appUserInfoResult.optString("userImg"));
						map.put("msgToken", appUserInfoResult.optString("msgToken"));
						map.put("userid", appUserInfoResult.optString("id"));
						
						map.put("isAttention", appUserInfoResult.optString("isAttention"));
						
						// 已存在相同 id 的条目则替换，否则追加
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								int size = list.size();
								boolean hasMap = false;
								for(int p=0;p<size;p++){
									// optString never returns null, so every map built above holds
									// a non-null "id" value.
									String id_ = list.get(p).get("id").toString();
									if(TextUtils.isEmpty(id_) || TextUtils.isEmpty(id))
										continue;
									
									if(id.equals(id_)){
										list.set(p, map);
										hasMap = true;
										break;
									}
								}
								
								if(!hasMap)
									list.add(map);
							}
						});
					}
					
					// Posted from the same thread after all the row posts, so it runs once every
					// row has been merged.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try{
								listAdapter.setList(list);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
		// Reloads page 1 on every return to the foreground. Because onCreate has already fetched
		// once through initView, the first display sends two page-1 requests.
		onRefresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onLoad() {
		// Advanced before the request; the callbacks step it back if this page fails or is empty.
		page++;
		listOtherPraiseDiscoverUser();
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		listOtherPraiseDiscoverUser();
	}
	
	/**
	 * Each row is a HashMap filled by analysisData, with keys such as "id", "userid", "nickName",
	 * "userImg" and "isAttention".
	 */
	private class ListAdapter extends BaseAdapter{
		private ArrayList<HashMap> list = new ArrayList<HashMap>();
		/**
		 * Empties the current list object in place, which is the same object last passed to
		 * setList, and refreshes only when rows existed.
		 */
		public void clearData(){
			if(list != null && list.size() > 0){
				list.clear();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Keeps the given reference rather than copying it, so later changes to that list object
		 * show on the next refresh.
		 */
		public void setList(ArrayList<HashMap> list){
			this.list = list;
			notifyDataSetChanged();
		}
		
		public ArrayList<HashMap> getList(){
			return list;
		}
		
		@Override
		public int getCount() {
			return list != null?list.size():0;
		}
		@Override
		public HashMap getItem(int position) {
			return (list != null)?list.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when rows are inserted or replaced.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, which avoids repeated
			// findViewById lookups; fields not reset below keep the values from the recycled row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DiscoveryLikesListActivity.this).inflate(R.layout.item_discovery_fans_list, parent, false);
				holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				holder.personalized_signature = (TextView) convertView.findViewById(R.id.personalized_signature);
				
				holder.concern_btn = (LinearLayout) convertView.findViewById(R.id.concern_btn);
				holder.concern_icon = (TextView) convertView.findViewById(R.id.concern_icon);
				holder.concern_text = (TextView) convertView.findViewById(R.id.concern_text);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			final HashMap map = getItem(position);
			if(map != null){
				if(map.get("userImg") != null){
					String userImg = map.get("userImg").toString();
					try{
						// The avatar is loaded as a circle with all variants disk-cached, and
						// user_default is shown when loading fails.
						glideRequest.load(userImg).dontAnimate()  
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.error(R.drawable.user_default)
							.transform(new GlideCircleTransform(DiscoveryLikesListActivity.this))
							.into(holder.head_icon);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(map.get("nickName") != null){
					String nickName = map.get("nickName").toString();
					holder.nickname.setText(nickName);
				}
				// analysisData never puts this key, so for rows it builds this branch does not
				// run.
				if(map.get("personalized_signature") != null){
					String personalized_signature = map.get("personalized_signature").toString();
					holder.personalized_signature.setText(personalized_signature);
				}
				AliIconUtil.initIcon(DiscoveryLikesListActivity.this, holder.concern_icon);
				if(map.get("userid") != null){
					final String id = map.get("userid").toString();
					// The branch is chosen from the button's current label, not from the map.
					// Updating "isAttention" in the map keeps the new state when the row is
					// rebound. A failed request does not revert the label or the map.
					final View.OnClickListener listener = new View.OnClickListener(){
						public void onClick(View v) {
							// The view passed here is concern_btn, whose tag holds the ViewHolder
							// stored below, so the listener changes the holder of the row being
							// tapped.
							ViewHolder holder = (ViewHolder) v.getTag();
							if(holder.concern_text.getText().toString().equals(res.getString(R.string.concern))){
								addAttentionUser(id);
								map.put("isAttention", "true");
								
								holder.concern_text.setText(res.getString(R.string.concerned));
								holder.concern_icon.setText(res.getString(R.string.al_queding));
								
								holder.concern_text.setTextColor(res.getColor(R.color.white));
								holder.concern_icon.setTextColor(res.getColor(R.color.white));
								AliIconUtil.initIcon(DiscoveryLikesListActivity.this, holder.concern_icon);
								
								holder.concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
							}else{
								removeAttentionUser(id);
								map.put("isAttention", "false");
								
								holder.concern_text.setText(res.getString(R.string.concern));
								holder.concern_icon.setText(res.getString(R.string.al_add));
								
								holder.concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));
								holder.concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
								AliIconUtil.initIcon(DiscoveryLikesListActivity.this, holder.concern_icon);
								
								holder.concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
							}
						}
					};
					// Set before the listener so onClick can recover this row's holder from the
					// clicked view.
					holder.concern_btn.setTag(holder);
					holder.concern_btn.setOnClickListener(listener);
				}
				if(map.get("isAttention") != null){
					String isAttention_ = map.get("isAttention").toString();
					// parseBoolean gives true only for "true" in any letter case, so an empty or
					// unknown value shows the not-followed style.
					boolean isAttention = Boolean.parseBoolean(isAttention_);
					if(isAttention){
						holder.concern_text.setText(res.getString(R.string.concerned));
						holder.concern_icon.setText(res.getString(R.string.al_queding));
						
						holder.concern_text.setTextColor(res.getColor(R.color.white));
						holder.concern_icon.setTextColor(res.getColor(R.color.white));
						AliIconUtil.initIcon(DiscoveryLikesListActivity.this, holder.concern_icon);
						
						holder.concern_btn.setBackgroundResource(R.drawable.concerned_shape_bg);
					}else{
						holder.concern_text.setText(res.getString(R.string.concern));
						holder.concern_icon.setText(res.getString(R.string.al_add));
						
						holder.concern_text.setTextColor(res.getColor(R.color.checked_radio_font_color));
						holder.concern_icon.setTextColor(res.getColor(R.color.checked_radio_font_color));
						AliIconUtil.initIcon(DiscoveryLikesListActivity.this, holder.concern_icon);
						
						holder.concern_btn.setBackgroundResource(R.drawable.concern_shape_bg);
					}
				}
			}
			return convertView;
		}
		/**
		 * Caches the views of one inflated row so a recycled view can be rebound without further
		 * lookups.
		 */
		public class ViewHolder{
			public ImageView head_icon;
			public TextView nickname;
			public TextView personalized_signature;
			public LinearLayout concern_btn;
			public TextView concern_icon;
			public TextView concern_text;
		}
	}
}
