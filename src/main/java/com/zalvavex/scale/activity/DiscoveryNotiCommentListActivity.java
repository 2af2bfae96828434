/*
 * Shows a paged list of comments left on the user's posts, with pull-to-refresh and load-more.
 * listComment sends a GET with the stored token and the current page, and then analysisData turns
 * the JSON "comments" array into HashMap rows on a background thread. Those rows reach ListAdapter
 * on the UI thread. The page field is shared by all of these steps: onRefresh sets it to 1, onLoad
 * increments it, and a failed load rolls it back. Tapping a row opens the commented content, a
 * long press offers deletion through deleteComment, and a successful delete reloads from page 1.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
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
import com.zalvavex.scale.dialog.ListViewAlertDialog;
import com.zalvavex.scale.dialog.LoadingDialog;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryNotiCommentListActivity extends Activity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		RefreshLayout.OnLoadListener {

	/**
	 * Used as the log tag and as the analytics page name in onResume and onPause.
	 */
	private final String TAG = this.getClass().getSimpleName();

	private RefreshLayout swipeRefreshLayout;
	private ListView listview;
	/**
	 * Created with the field rather than in initView, so it is never null when the click listeners
	 * and analysisData check it.
	 */
	private ListAdapter listAdapter = new ListAdapter();
	private TextView no_lab;
	private LinearLayout no_lab_layout;
	/**
	 * One-based page of comments that the next listComment call asks for. Rows from page 1 replace
	 * the list, and rows from later pages are merged after the existing ones.
	 */
	private int page = 1;
	/**
	 * Glide.with(this) ties image loads to this activity's lifecycle, and every row in getView
	 * loads through it.
	 */
	private RequestManager glideRequest;

	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();

		res = getResources();
		glideRequest = Glide.with(this);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discovery_noti_comments_list);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		// The same layout acts as the pull-to-refresh listener (onRefresh) and the load-more
		// listener (onLoad).
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeColors(res
				.getColor(R.color.btn_analysis_color));
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);
		no_lab = (TextView) findViewById(R.id.no_lab);
		no_lab_layout = (LinearLayout) findViewById(R.id.no_lab_layout);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(res.getString(R.string.comment));
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(listAdapter);

		// Uses the row's contentId to open the detail screen. Rows built by analysisData always
		// hold a contentId, because optString stores an empty string instead of null, so the null
		// check only skips rows without that key.
		ListView.OnItemClickListener itemListener = new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listAdapter != null){
					try{
						final ArrayList<HashMap> list = listAdapter.getList();
						HashMap map = list.get(position);
						if (map.get("contentId") != null) {
							String data = map.get("contentId").toString();
							Intent intent = new Intent(DiscoveryNotiCommentListActivity.this,
									DiscoveryDynamicInfoActivity.class);
							intent.putExtra("id", data);
							startActivity(intent);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
            }
        };
		listview.setOnItemClickListener(itemListener);

		// Looks up the row's server id first, so a row without an "id" throws and no dialog
		// appears; the catch absorbs that. The dialog lists only the delete option, so any choice
		// deletes that id. Returning true consumes the long press, so the click listener does not
		// fire for it as well.
		ListView.OnItemLongClickListener itemLongListener = new ListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (listAdapter != null){
					try{
						final ArrayList<HashMap> list = listAdapter.getList();
						final String idDel = list.get(position).get("id").toString();
						ArrayList<String> optionsList = new ArrayList<>();
						optionsList.add(res.getString(R.string.delete));
						ListViewAlertDialog.AlertListener deleteAlertListener = new ListViewAlertDialog.AlertListener() {
							@Override
							public void alert(int position) {
								deleteComment(idDel);
							}
						};
						ListViewAlertDialog alertDialog = new ListViewAlertDialog(DiscoveryNotiCommentListActivity.this, deleteAlertListener,
								res.getString(R.string.options), optionsList);
						alertDialog.show();

					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		listview.setOnItemLongClickListener(itemLongListener);

		// First load of page 1, with the spinner shown; onResume then issues a second request
		// without it.
		listComment(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	/**
	 * Loads the comments for the current value of page. When showProgress is true and page is 1,
	 * the refresh spinner is turned on. Both outcomes come back on a network thread and are moved
	 * to the UI thread before any view is touched.
	 */
	private void listComment(final boolean showProgress) {
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			// Without a stored token no request is sent and the refresh indicators are stopped.
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setLoading(false);
		} else {
			// Later pages have their own loading indicator, so the spinner is only forced on for
			// the first page.
			if (1 == page && showProgress) {
				// Measures the layout before setRefreshing(true), so the indicator has a size when
				// it is switched on from onCreate, before any layout pass.
				swipeRefreshLayout.measure(0, 0);
				swipeRefreshLayout.setRefreshing(true);
			}
			String requestId = HkApplication.application.getAppId();
			String deviceId = HkApplication.getIMEI(this);

			// A LinkedHashMap keeps the query parameters in insertion order when
			// attachHttpGetParams appends them to Urls.address.
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("requestId", requestId);
			params.put("msgToken", msgToken);
			params.put("deviceId", deviceId);
			params.put("platType", "Android");
			params.put("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
			params.put("method", "listComment");
			params.put("page", String.valueOf(page));
			String url = OkHttpUtil.attachHttpGetParams(Urls.address, params);
			// Records the page this request asked for, so the callbacks can tell whether page has
			// moved since the request was sent.
			final int reqPage = page;
			Request request = new Request.Builder().url(url).build();

			Callback finishCallback = new Callback() {
				@Override
				public void onFailure(final Request request, IOException e) {
					e.printStackTrace();
					DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HLog.showToast(DiscoveryNotiCommentListActivity.this,
									R.string.getinfo_failed_check_network,
									Toast.LENGTH_SHORT);
							// Rolls back the increment made by onLoad, so the next load-more asks
							// for the same page again. Example: page becomes 3, that request
							// fails, page returns to 2, and the next onLoad requests 3 once more.
							// The rollback is skipped if a refresh or another load has already
							// changed page.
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
					// The response body is read and parsed here on the network thread. Only the
					// finished JSONObject is handed to the UI thread.
					try {
						final JSONObject jsonObject = new JSONObject(response
								.body().string());

						DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Both indicators are stopped whichever way the response turns
								// out, so neither the spinner nor the footer stays on.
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
								JSONObject result = jsonObject.optJSONObject("result");
								String error = jsonObject.optString("error");
								// A server error is recognised only by "500" appearing in the
								// error text. On page 1 that text is shown in the empty label; on
								// later pages it is only logged.
								if (!TextUtils.isEmpty(error) && error.contains("500")) {
									HLog.i(TAG, "listComment/setRequestURI", error);
									if (page == 1) {
										no_lab.setVisibility(View.VISIBLE);
										no_lab.setText(error);
									}
								} else {
									// A reply without a "result" object shows the empty-state
									// layout. A result without a "comments" array leaves the list
									// unchanged.
									if (result == null) {
										no_lab_layout.setVisibility(View.VISIBLE);

									} else {
										JSONArray jsonArr = result.optJSONArray("comments");
										if (jsonArr != null) {
											analysisData(jsonArr);
											if (1 == page) {
												no_lab_layout.setVisibility(View.GONE);
											}
										}
									}
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON takes the same path as a network failure: a toast, a
						// possible page rollback and stopped indicators.
						onFailure(response.request(), new IOException(e.getMessage()));
					}
				}
			};
			OkHttpUtil.get(request, finishCallback);
		}
	}

	/**
	 * Deletes one comment by its server id through a form POST and shows a blocking loading dialog
	 * while it runs. Every outcome (network failure, parse failure, server error or success)
	 * cancels the dialog on the UI thread.
	 */
	private void deleteComment(final String id) {
		String msgToken = PreferenceUtil.getString(this, "main_token", null);
		if (TextUtils.isEmpty(msgToken)) {
			HLog.showToast(this, R.string.login_invalid, Toast.LENGTH_LONG);
		} else {
			final LoadingDialog dialog = new LoadingDialog(this,res.getString(R.string.deleting));
			dialog.show();

			FormEncodingBuilder formBody = new FormEncodingBuilder();
			String requestId = HkApplication.application.getAppId();
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			String deviceId = HkApplication.getIMEI(this);

			formBody.add("requestId", requestId);
			formBody.add("msgToken", msgToken);
			formBody.add("deviceId", deviceId);
			formBody.add("platType", "Android");
			formBody.add("platDesc", PhoneInfo.getBrand() + " " + PhoneInfo.getModel());
			formBody.add("method", "deleteComment");
			formBody.add("id", id);

			// Unlike listComment, the parameters go in a form body to the bare Urls.address.
			Request request = new Request.Builder().url(Urls.address)
					.post(formBody.build()).build();
			HLog.v(TAG, "request", request.urlString());
			OkHttpUtil.post(request, new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					HLog.v(TAG, "request", request.urlString());
					e.printStackTrace();
					DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								HLog.showToast(DiscoveryNotiCommentListActivity.this,
										R.string.getinfo_failed_check_network,
										Toast.LENGTH_SHORT);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if (dialog.isShowing()) {
								dialog.cancel();
							}
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						final JSONObject jsonObject = new JSONObject(response
								.body().string());
						DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JSONObject result = jsonObject
										.optJSONObject("result");
								String error = jsonObject.optString("error");
								if (!TextUtils.isEmpty(error)
										&& error.contains("500")) {
									HLog.i(TAG, "deleteComment/setRequestURI",
											error);
									Toast.makeText(DiscoveryNotiCommentListActivity.this,
											error, Toast.LENGTH_SHORT).show();
									if (dialog.isShowing()) {
										dialog.cancel();
									}
								} else {
									// A successful delete resets to page 1 and reloads, so the
									// list is rebuilt from the server instead of the row being
									// removed locally.
									DiscoveryNotiCommentListActivity.this.onRefresh();
									if (dialog.isShowing()) {
										dialog.cancel();
									}
								}
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, parse errors included, is reported like a network failure,
					// which also closes the dialog.
					onFailure(response.request(), new IOException(e.getMessage()));
				}
				}
			});
		}
	}

	/**
	 * Converts one page of comment JSON into adapter rows on a new thread. Each row is merged on
	 * the UI thread, and the result is then passed to setList. Because every runnable is posted in
	 * order from this one thread, all the merges run before the setList call.
	 */
	private void analysisData(final JSONArray jsonArray) {
		if (jsonArray != null) {
			// Captures page now, so that a refresh or load that changes page while the thread runs
			// cannot change how this batch is applied.
			final int curPage = page;
			new Thread(new Runnable() {
				@Override
				public void run() {
                    final int jsonArrayLen = jsonArray.length();
					// An empty first page clears the adapter and shows the "no comments yet" text.
					// An empty later page just resets the adapter to its current rows.
					if (1 == curPage) {
						if (jsonArrayLen == 0) {
							DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									no_lab_layout.setVisibility(View.VISIBLE);
									no_lab.setText(res.getString(R.string.no_comments_yet));
									if (listAdapter != null){
										listAdapter.clearData();
									}
								}
							});
							return;
						}
						else {
							DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									no_lab_layout.setVisibility(View.GONE);
								}
							});
						}
					}

					if (listAdapter != null){
						// Each page is built in a new list; the rows on screen stay until setList.
						final ArrayList<HashMap> list = 1 == curPage ? new ArrayList<HashMap>() : new ArrayList<HashMap>(listAdapter.getList());
						for (int i = 0; i < jsonArrayLen; i++) {
							final HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
							final JSONArray contentPictures = jsonObject.optJSONArray("contentPictures");
							if (null != contentPictures && contentPictures.length() > 0) {
								// Only the first picture of a comment is kept, for the thumbnail
								// in getView.
								map.put("imgPath", ((JSONObject) contentPictures.opt(0)).optString("imgPath"));
							}
							map.put("contentId", jsonObject.optString("contentId"));
							map.put("msgToken", jsonObject.optString("msgToken"));
							map.put("createDate", jsonObject.optString("createDate"));
							map.put("nickName", jsonObject.optString("nickName"));
							map.put("userId", jsonObject.optString("userId"));
							map.put("userImg", jsonObject.optString("userImg"));
							map.put("txt", jsonObject.optString("txt"));
							final String id = jsonObject.optString("id");
							map.put("id", id);
							// Replace an entry with the same id, otherwise append
							DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Deduplicates by server id. Example: if the list already
									// holds a row with id "42" and this page returns "42" again,
									// that row is replaced where it stands and the size stays the
									// same; a new id is appended at the end. Rows with an empty id
									// never match, so they are always appended.
									int size = list.size();
									boolean hasMap = false;
									for (int i = 0; i < size; i++) {
										String currentId = list.get(i).get("id").toString();
										if (!TextUtils.isEmpty(currentId) && !TextUtils.isEmpty(id)) {
											if (id.equals(currentId)) {
												list.set(i, map);
												hasMap = true;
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

						DiscoveryNotiCommentListActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Swapping in the finished list and notifying once refreshes
									// the ListView with the whole page together.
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

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);

		// Reloads the current page without the spinner each time the activity returns to the
		// foreground. If page is above 1, that page is fetched again and merged into the rows
		// already shown.
		listComment(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onLoad() {
		// Moves to the next page before the request; onFailure in listComment undoes this if the
		// request fails.
		page += 1;
		listComment(false);
	}

	@Override
	public void onRefresh() {
		// Page 1 makes analysisData start from an empty list, so the rows from earlier pages are
		// dropped when the reply arrives.
		page = 1;
		listComment(true);
	}

	/**
	 * Backs the ListView with HashMap rows keyed by the JSON field names that analysisData stores.
	 * The list is replaced as a whole through setList and read by the click listeners through
	 * getList.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<HashMap> list = new ArrayList<HashMap>();

		public void clearData() {
			// Only notifies the ListView when there was something to remove.
			if (list != null && list.size() > 0) {
				list.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * analysisData passes back a new list holding every row of the page, so the rows appear
		 * together.
		 */
		public void setList(ArrayList<HashMap> list) {
			this.list = list;
			notifyDataSetChanged();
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
			if (list != null) {
				return list.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so the long id passed to the click listeners is not
			// the comment's server id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// Rows are recycled through the ViewHolder in the view's tag, so every field set here
			// may still hold values from a previous row.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						DiscoveryNotiCommentListActivity.this).inflate(
						R.layout.item_discovery_noti_commentslist, parent,
						false);
				holder.head_icon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.comment_lab = (TextView) convertView
						.findViewById(R.id.comment_lab);
				holder.picture_image = (ImageView) convertView
						.findViewById(R.id.picture_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap data = getItem(position);
			if (data != null) {
				if (data.get("userImg") != null) {
					String userImg = data.get("userImg").toString();
					try {
					// Loads the avatar cropped to a circle and falls back to user_default if the
					// load fails.
					glideRequest.load(userImg)
							.dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.error(R.drawable.user_default)
							.transform(new GlideCircleTransform(DiscoveryNotiCommentListActivity.this))
							.into(holder.head_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
					// The avatar's tap target opens the commenter's profile. It is only attached
					// when userImg is present, and a recycled row without one keeps its old
					// listener.
					if (data.get("userId") != null) {
						final String userId = data.get("userId").toString();
						View.OnClickListener clickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										DiscoveryNotiCommentListActivity.this,
										DiscoveryPersonalActivity.class);
								intent.putExtra("id", userId);
								startActivity(intent);
							}
						};
						holder.head_icon.setOnClickListener(clickListener);
					}
				}
                if(data.get("imgPath")!=null){
                    String imgPath = data.get("imgPath").toString();
                    try {
                        glideRequest.load(imgPath)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.site)
                                .into(holder.picture_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Loading a null model clears the recycled ImageView, so a row without a
                    // picture does not show the previous row's thumbnail.
                    glideRequest.load((String) null).into(holder.picture_image);
                }
				if (data.get("nickName") != null) {
					String nickName = data.get("nickName").toString();
					holder.nickname.setText(nickName);
				}
				if (data.get("createDate") != null) {
					String createDate = data.get("createDate").toString();
					// Reformats the server time from "yyyy-MM-dd HH:mm:ss" to "MM/dd HH:mm:ss",
					// which drops the year. If parsing fails, the time view is left as it was.
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date dt1 = null;
					try {
						dt1 = sdf1.parse(createDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					SimpleDateFormat sdf2 = new SimpleDateFormat(
							"MM/dd HH:mm:ss");
					if (dt1 != null) {
						holder.time.setText(sdf2.format(dt1));
					}
				}
				if (data.get("txt") != null) {
					String txt = data.get("txt").toString();
					// The comment text is prefixed with the comment_on_you string resource.
					holder.comment_lab.setText(res
							.getString(R.string.comment_on_you)
							+ txt);
				}
			}
			return convertView;
		}

		/**
		 * Holds the five views found once per inflated row, so recycled rows skip the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			public ImageView head_icon;
			public TextView nickname;
			public TextView time;
			public TextView comment_lab;
			public ImageView picture_image;
		}

	}
}
