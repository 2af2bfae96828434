/*
 * Shows a sign-in calendar screen: on creation it builds three MonthDateSignView pages in a
 * ViewPager, then fetches the user's sign records with an HTTP GET. The response is parsed on the
 * OkHttp callback thread and handled on the UI thread. There the first record's signCount fills
 * days_lab, each record's "date" becomes a year/month/day map in signslist, the list is handed to
 * all three views, and the raw array is cached under "listSign". Each page change compares the new
 * position with mCurrentIndex to pick a direction and moves all three views one step left or
 * right. Tapping a date shows its month in current_month_lab.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.adapter.CalendarViewAdapter;
import com.zalvavex.scale.db.ACache;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.network.OkHttpUtil;
import com.zalvavex.scale.network.Urls;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.HLog;
import com.zalvavex.scale.util.PhoneInfo;
import com.zalvavex.scale.view.MonthDateSignView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends Activity implements View.OnClickListener, MonthDateSignView.DateClick {
	private final String TAG = "SignActivity";
	private TextView days_lab,current_month_lab;
	private ViewPager vp_calendar;
	private CalendarViewAdapter<MonthDateSignView> adapterCalendar;
	private ACache acache;
	String msgToken;
	boolean outTime;

	/**
	 * Must equal the position passed to setCurrentItem in setViewPager, otherwise the first swipe
	 * is measured against the wrong index and may get the wrong direction.
	 */
	private int mCurrentIndex = 498;

	/**
	 * 日历滑动方向
	 * 
	 */
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	/**
	 * Set by measureDirection and read then reset to NO_SILDE by updateCalendarView within the
	 * same onPageSelected call.
	 */
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	/**
	 * Each entry holds Integer values under "year", "month" and "day"; entries are only ever
	 * added, never cleared.
	 */
	private ArrayList<HashMap> signslist;
	private MonthDateSignView[] mShowViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
		// Has to run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		acache = ACache.get(this);
		signslist= new ArrayList<>();
		setContentView(R.layout.activity_sign);
		initView();
		// Runs after initView because the response handler writes days_lab and reads
		// adapterCalendar.
		listSign();
	}

	private void initView() {

		TextView left_btn =(TextView) findViewById(R.id.left_btn);
		days_lab =(TextView) findViewById(R.id.days_lab);
		current_month_lab =(TextView) findViewById(R.id.current_month_lab);
		vp_calendar =(ViewPager) findViewById(R.id.vp_calendar);
		/*development ali icon*/
		AliIconUtil.initIcon(this,left_btn);


		left_btn.setOnClickListener(this);
		Calendar today = Calendar.getInstance();
		int year=today.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for the label.
		int month=today.get(Calendar.MONTH) + 1;
		int day=today.get(Calendar.DAY_OF_MONTH);
		current_month_lab.setText(String.valueOf(month));

		setViewPager();
	}

	/**
	 * 设置ViewPager的一些属性, 并设置适配器
	 */
	private void setViewPager() {
		// Every view gets this activity as its date listener, and later the same sign list and the
		// same left/right calls.
		MonthDateSignView[] mViews = new MonthDateSignView[3];

		for (int i = 0; i < mViews.length; i++) {
			MonthDateSignView calendar = new MonthDateSignView(SignActivity.this);
			calendar.setDateClick(this);
			mViews[i] = calendar;
		}
		adapterCalendar = new CalendarViewAdapter<MonthDateSignView>(mViews);
		vp_calendar.setAdapter(adapterCalendar);
		vp_calendar.setCurrentItem(498, false);
		vp_calendar.setOnPageChangeListener(calendarPageListener);
	}

	private void resetViewPager() {
		// A null or empty list leaves the views untouched, so a response with no valid dates
		// changes nothing on the calendar.
		if (signslist != null && signslist.size()>0){
			mShowViews = adapterCalendar.getAllItems();
			mShowViews[0].setSignslist(signslist);
			mShowViews[1].setSignslist(signslist);
			mShowViews[2].setSignslist(signslist);
		}

	}

	/**
	 * 计算方向
	 * 
	 * @param arg0
	 */
	private void measureDirection(int arg0) {

		// Example: selecting 499 after 498 gives RIGHT, and 497 gives LEFT. An equal position
		// keeps the previous value, which is NO_SILDE after updateCalendarView, so no view moves.
		if (arg0 > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (arg0 < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}

	/**
	 * 刷新日历
	 * 
	 * @param position
	 */
	private void updateCalendarView(int position) {
		mShowViews =adapterCalendar.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			mShowViews[0].onRightClick();
			mShowViews[1].onRightClick();
			mShowViews[2].onRightClick();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[0].onLeftClick();
			mShowViews[1].onLeftClick();
			mShowViews[2].onLeftClick();
		}
		// Reset so a later selection that measures no change does not repeat the last shift.
		mDirection = SildeDirection.NO_SILDE;
	}
	
	private ViewPager.OnPageChangeListener calendarPageListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			measureDirection(position);
			updateCalendarView(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}

	}


	//http get method listSign
	private void listSign() {
		final String requestId = HkApplication.application.getAppId();
		final String imei = HkApplication.getIMEI(SignActivity.this);
		// LinkedHashMap keeps the parameters in insertion order when attachHttpGetParams builds
		// the query string; a missing stored token is sent as "".
		LinkedHashMap<String, String> sendsignmap= new LinkedHashMap<>();
		msgToken= PreferenceUtil.getString(SignActivity.this,"key_token","");
		sendsignmap.put("requestId",requestId);
		sendsignmap.put("deviceId",imei);
		sendsignmap.put("msgToken",msgToken);
		sendsignmap.put("platType","Android");
		sendsignmap.put("platDesc", PhoneInfo.getBrand()+" "+PhoneInfo.getModel());
		sendsignmap.put("method","listSign");
		String requestUrl= OkHttpUtil.attachHttpGetParams(Urls.address,sendsignmap);

		Request request=new Request.Builder()
				.url(requestUrl).build();
		Callback callback=new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HLog.showToast(SignActivity.this, R.string.getinfo_failed_check_network, Toast.LENGTH_SHORT);
					}
				});

			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// Parsing runs on the OkHttp callback thread; every view and toast update is
					// posted to the UI thread. A JSON parse failure is printed and the user is
					// shown the same message as on a network failure.
					final JSONObject jsonObject= new JSONObject(response.body().string());

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String errormsg = jsonObject.optString("error");
							// Because && binds before ||, any non-empty "error" takes this branch.
							// optString returns "" for an absent key, so the result is read only
							// when "error" is missing or empty.
							if(errormsg !=null&&errormsg.contains("500")||!"".equals(errormsg)){
								HLog.i(TAG,"listSign/setRequestURI",errormsg);
								Toast.makeText(SignActivity.this,errormsg,Toast.LENGTH_LONG).show();

							}else {
								JSONObject resultObject=jsonObject.optJSONObject("result");
								if(resultObject != null){
									JSONArray jsonArr=resultObject.optJSONArray("signs");
									if(jsonArr !=null) {

										analysisData(jsonArr);
										// Stored only after analysisData has parsed the array.
										acache.put("listSign",jsonArr);

									}
								}

							}

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// Reuses the failure path, so a malformed body shows the same network toast.
					onFailure(response.request(), new IOException(e));
				}
				}

		};
		OkHttpUtil.get(request,callback);
	}

	/**
	 * 遍历服务器端返回的Json数组---封装，
	 * @param jsonArr
	 */
	private void analysisData(JSONArray jsonArr){
		if (jsonArr != null){
			for (int i = 0,len = jsonArr.length();i<len;i++){
				JSONObject jsonObject= (JSONObject)jsonArr.opt(i);
				HashMap<String,Object> map = new HashMap<String, Object>();
				// Only the first record's signCount is displayed; later records contribute just
				// their dates.
				if (i == 0){  //服务器返回的Json数组中的第一组数据的签到天数，显示在界面上
					//取出签到天数
					String signCount = jsonObject.optString("signCount");

					// Stays 0 if signCount is missing or not numeric, e.g. "" throws in parseInt
					// and 0 is shown.
					int signCountI = 0;//签到天数
					try {
						signCountI = Integer.parseInt(signCount);
					}catch (Exception e){
						e.printStackTrace();
					}
					days_lab.setText(String.valueOf(signCountI));

				}
				//取出签到日期
				try {
					String dateS = jsonObject.optString("date");
					// Only a date with exactly three dash-separated parts is added. A non-numeric
					// part throws before signslist.add, so that record is skipped while the loop
					// continues.
					String[] dateParts= dateS.split("-");
					if (3 == dateParts.length) {
						map.put("year", Integer.parseInt(dateParts[0]));
						map.put("month", Integer.parseInt(dateParts[1]));
						map.put("day", Integer.parseInt(dateParts[2]));
						signslist.add(map);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			// Called once after the whole array is parsed, so the views receive the complete list
			// together.
			resetViewPager();

		}

	}

	@Override
	public void onClickOnDate(int[] dateSelect) {
		// Index 1 of the selected date is treated as the month for the label.
		current_month_lab.setText(String.valueOf(dateSelect[1]));
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Session and page tracking; onPause ends the same page name, so the two calls stay
		// paired.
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
