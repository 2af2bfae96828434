/*
 * Shows a paged list of the users who liked the signed-in user's posts, and opens a user's
 * personal page when their row is tapped. Pull-down refresh sets `page` to 1 and pull-up load adds
 * one; both then call listPraiseDiscoverUser, which sends a GET request carrying the stored token
 * and the page number. The OkHttp callback parses the JSON and moves to the UI thread.
 * analysisData then builds the rows on a worker thread and hands the finished list to ListAdapter
 * through setList. The `page` field is shared by all of these steps, and the callbacks read it
 * again when they run.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zalvavex.scale.util.TimeUtil;
import com.zalvavex.scale.view.GlideCircleTransform;
import com.zalvavex.scale.view.RefreshLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现列表-查看动态-谁赞了
 * 
 */
@SuppressLint("SimpleDateFormat") public class DiscoveryNotiLikesListActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	/**
	 * Serves as both the log tag and the page name reported to the analytics agent in onResume and
	 * onPause.
	 */
	private final String TAG = getClass().getSimpleName();
	private Resources res;
	private RequestManager glideRequest;
	
	private RefreshLayout swipeRefreshLayout;
	private TextView no_lab;
	private LinearLayout no_lab_layout;
	/**
	 * Created once together with the activity. setList swaps the list behind the adapter, not the
	 * adapter itself.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	private ListView listview;
	
	/**
	 * One-based page number sent to the server. onRefresh resets it to 1, onLoad raises it before
	 * the request, and a failed load-more steps it back.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		
		res = getResources();
		glideRequest = Glide.with(this);
		
		// Must run before setContentView, because Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is shared with another screen, so every id looked up in initView must exist
		// in it.
		setContentView(R.layout.activity_discovery_fans_list);

		initView();
	}
	
	/**
	 * 界面销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(res.getColor(R.color.btn_analysis_color));
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);
		
		no_lab = (TextView) findViewById(R.id.no_lab);
		no_lab_layout = (LinearLayout) findViewById(R.id.no_lab_layout);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(res.getString(R.string.who_likes));
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(listAdapter);
		// Maps the tapped position into the adapter's current list. Rows without a userid do
		// nothing, and any exception, such as a stale position after the list was swapped, is
		// caught.
		AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listAdapter != null) {
					try {
						ArrayList<HashMap> list = listAdapter.getList();
						HashMap map = list.get(position);
						if (map.get("userid") != null) {
							String userid = map.get("userid").toString();
							Intent intent = new Intent(DiscoveryNotiLikesListActivity.this, DiscoveryPersonalActivity.class);
							intent.putExtra("id", userid);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		listview.setOnItemClickListener(item_listener);
		
		// 获取赞的列表
		listPraiseDiscoverUser(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取赞的列表
	 * @param showRefreshing 第一页时是否显示刷新动画
	 */
	private void listPraiseDiscoverUser(boolean showRefreshing) {
		// Without a token, no request is sent and both the refresh and load indicators are
		// stopped.
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setLoading(false);
		} else {
			// The spinner is shown only for a first-page load that asked for it. The layout is
			// measured first so the indicator has a size even before the first layout pass.
			if (1 == page && showRefreshing) {
				swipeRefreshLayout.measure(0, 0);
				swipeRefreshLayout.setRefreshing(true);
			}
			String requestId = HkApplication.application.getAppId();
			String imei = HkApplication.getIMEI(this);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", imei);
			params.put("platType", "Android");
			params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
			params.put("method", "listPraiseDiscoverUser");
			params.put("page", String.valueOf(page));
			String requestUrl = OkHttpUtil.attachHttpGetParams(Urls.address, params);

			// Captures the page this request was for. If page 3 fails while `page` is still 3, it
			// rolls back to 2. If a refresh has reset `page` to 1 in the meantime, `page` is left
			// alone.
			final int reqPage = page;
			Request request = new Request.Builder().url(requestUrl).build();
			Callback callback = new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							HLog.showToast(DiscoveryNotiLikesListActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
							if (page == reqPage && page > 1) {
								page = page - 1;
							}
							
							if (swipeRefreshLayout != null) {
								try {
									swipeRefreshLayout.setRefreshing(false);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								try {
									swipeRefreshLayout.setLoading(false);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						// The body is read and parsed on the OkHttp thread. All view work is
						// posted to the UI thread.
						final JSONObject jsonObject = new JSONObject(response.body().string());
						runOnUiThread(new Runnable() {
							public void run() {
								if (swipeRefreshLayout != null) {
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
								
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");
								// A server error containing "500" is logged, and on the first page
								// its text is shown in the empty label. Any other response without
								// a result only stops the indicators.
								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									HLog.i(TAG, "listPraiseDiscoverUser/setRequestURI", error);
									if (1 == page) {
										no_lab_layout.setVisibility(View.VISIBLE);
										no_lab.setText(error);
									}
								} else if (result != null) {
									JSONArray jsonArr = result.optJSONArray("praises");
									if (jsonArr != null) {
										analysisData(jsonArr);
										
										// An empty first page is handled inside analysisData,
										// which shows the label again. Here the label is only
										// hidden once an array has arrived.
										if (1 == page) {
											no_lab_layout.setVisibility(View.GONE);
										}
									}
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								HLog.showToast(DiscoveryNotiLikesListActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
								if (swipeRefreshLayout != null) {
									swipeRefreshLayout.setRefreshing(false);
									swipeRefreshLayout.setLoading(false);
								}
							}
						});
					}
				}
			};
			OkHttpUtil.get(request, callback);
		}
	}

	/**
	 * 分析返回的json
	 * @param jsonArr 赞的列表
	 */
	private void analysisData(final JSONArray jsonArr) {
		if (jsonArr != null) {
			// Snapshots `page` so the worker thread decides between replacing and appending by the
			// page at call time.
			final int curPage = page;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final int jsonArrLen = jsonArr.length();
					// An empty first page shows the no-likes message, clears the adapter and
					// returns. An empty later page falls through and re-sets the current rows
					// unchanged.
					if (1 == curPage) {
						if (0 == jsonArrLen) {
							runOnUiThread(new Runnable() {
								public void run() {
									no_lab_layout.setVisibility(View.VISIBLE);
									no_lab.setText(res.getString(R.string.no_praise));
									
									if (listAdapter != null) {
										listAdapter.clearData();
									}
								}
							});
							return;
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									no_lab_layout.setVisibility(View.GONE);
								}
							});
						}
					}
					if (listAdapter != null) {
						// Each page is built in a new list; the rows on screen stay until setList.
						final ArrayList<HashMap> list = 1 == curPage ? new ArrayList<HashMap>() : new ArrayList<HashMap>(listAdapter.getList());
						for (int i = 0; i < jsonArrLen; i++) {
							final HashMap<String, Object> map = new HashMap<String, Object>();
							final JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
							JSONObject article = jsonObject.optJSONObject("article");
							JSONObject appUserInfoResult = jsonObject.optJSONObject("appUserInfoResult");
							// Entries missing either the post or the user object are skipped
							// entirely.
							if (article == null || appUserInfoResult == null) {
								continue;
							}
							
							JSONArray contentPictures = article.optJSONArray("contentPictures");
							if (contentPictures != null && contentPictures.length() > 0) {
								// Only the first picture of the post is kept, as the row
								// thumbnail.
								map.put("imgPath", ((JSONObject)contentPictures.opt(0)).optString("imgPath"));
							}
							final String id = jsonObject.optString("id");
							map.put("id", id);
							map.put("createDate", article.optString("createDate"));
							map.put("nickName", appUserInfoResult.optString("nickName"));
							map.put("userImg", appUserInfoResult.optString("userImg"));
							map.put("userid", appUserInfoResult.optString("id"));
							map.put("msgToken", appUserInfoResult.optString("msgToken"));
							// Each row is merged on the UI thread. A row whose id matches an
							// existing one replaces it in place; otherwise it is appended. For
							// example, rows a,b plus a page with b,c gives a,b(new),c. Rows with
							// an empty id never match, so they are always appended.
							runOnUiThread(new Runnable() {
								public void run() {
									int size = list.size();
									boolean hasMap = false;
									for (int i = 0; i < size; i++) {
										String id_ = list.get(i).get("id").toString();
										if (!TextUtils.isEmpty(id_) && !TextUtils.isEmpty(id)) {
											if (id.equals(id_)) {
												hasMap = true;
												list.set(i, map);
												break;
											}
										}
									}
									if (!hasMap) {
										list.add(map);
									}
								}
							});
						}
						// Posted after every merge task from this thread. Because tasks posted to
						// the UI thread run in order, the list is complete before the adapter
						// receives it.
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
				}
			}).start();
			
		}
	}
	
	/**
	 * Each row is a HashMap with the keys imgPath, id, createDate, nickName, userImg, userid and
	 * msgToken, as filled in by analysisData.
	 */
	private class ListAdapter extends BaseAdapter {
        private ArrayList<HashMap> list = new ArrayList<HashMap>();

        /**
         * 清空要显示的数据
         */
        public void clearData() {
        	// Empties the current list in place, and notifies the list view only if something was
        	// actually removed.
        	if (list != null && list.size() > 0) {
        		list.clear();
        		notifyDataSetChanged();
        	}
        }
		
        /**
         * 更新要显示的数据
         */
        public void setList(ArrayList<HashMap> list) {
        	// Takes the caller's list as its own without copying. Later changes to that list show
        	// up on the next redraw, so they belong on the UI thread.
        	this.list = list;
        	notifyDataSetChanged();
        }
        
        /**
         * 获取list
         */
        public ArrayList<HashMap> getList() {
        	return this.list;
        }
        
        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public HashMap getItem(int position) {
        	HashMap map = null;
        	if (list != null) {
                map = list.get(position);
            }
            return map;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across list swaps.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	// Inflates and caches the child views only for a new row. Recycled rows reuse the
        	// holder stored in the tag.
        	if (convertView == null) {
        		holder = new ViewHolder();
        		convertView = LayoutInflater.from(DiscoveryNotiLikesListActivity.this).inflate(R.layout.item_discovery_noti_likeslist, parent, false);
        		holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
        		holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
        		holder.time = (TextView) convertView.findViewById(R.id.time);
        		holder.picture_image = (ImageView) convertView.findViewById(R.id.picture_image);
        		convertView.setTag(holder);
        	} else {
        		holder = (ViewHolder) convertView.getTag();
        	}
            HashMap map = this.getItem(position);
            if (map != null) {
            	if (map.get("imgPath") != null) {
            		String imgPath = map.get("imgPath").toString();
            		try {
            			glideRequest.load(imgPath).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.site).into(holder.picture_image);
					} catch (Exception e) {
						e.printStackTrace();
					}
            	} else {
            		// Loading null clears the image view, so a recycled row does not keep a
            		// picture from an earlier post.
            		glideRequest.load((String) null).into(holder.picture_image);
            	}
            	if (map.get("userImg") != null) {
            		String userImg = map.get("userImg").toString();
            		try {
            			glideRequest.load(userImg).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.user_default).transform(new GlideCircleTransform(DiscoveryNotiLikesListActivity.this)).into(holder.head_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            	if (map.get("nickName") != null) {
            		String nickName = map.get("nickName").toString();
            		holder.nickname.setText(nickName);
            	}
            	if (map.get("createDate") != null) {
            		// createDate is parsed by TimeUtil and shown as month/day and 24-hour time.
            		Date date = TimeUtil.stringToDate(map.get("createDate").toString());
            		SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd HH:mm");
            		holder.time.setText(dateFormat2.format(date));
            	}
            }
            return convertView;
        }
        
        /**
         * Caches the row's child views so getView avoids repeating findViewById on recycled rows.
         */
        public class ViewHolder {  
            public ImageView head_icon; //头像
            public ImageView picture_image; //图片
            public TextView nickname; //昵称
            public TextView time; //时间
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session and page timing. onPause ends them with the same TAG.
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
	public void onLoad() { // 上拉加载
		// The page is raised before the request. onFailure lowers it again if the request for that
		// page fails.
		page = page + 1;
		listPraiseDiscoverUser(false);
	}

	@Override
	public void onRefresh() { // 下拉刷新
		// Resetting to page 1 makes analysisData rebuild the list from scratch instead of
		// appending to it.
		page = 1;
		listPraiseDiscoverUser(true);
	}
	
}
