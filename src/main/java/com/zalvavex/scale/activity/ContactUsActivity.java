/*
 * Contact page with a back button and a row that opens the business website. onCreate requests no
 * title before setContentView, and initView then styles the icon text views and registers this
 * activity as their click listener. onClick finishes the activity for back, or starts an
 * ACTION_VIEW intent for the com_web_url string resource.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.util.AliIconUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * @ClassName: ContactUsActivity
 * @Description: 联系我们页面 
 */
public class ContactUsActivity extends Activity implements View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_contact_us);
		initView();
	}

	private void initView() {
		
		initAliIcon();
		//商务合作
		RelativeLayout com_web_left_arrow_layout = (RelativeLayout) findViewById(R.id.com_web_left_arrow_layout);
		com_web_left_arrow_layout.setOnClickListener(this);
	}

	private void initAliIcon() {
		TextView left_btn = (TextView) findViewById(R.id.left_btn);	
		left_btn.setOnClickListener(this);
		TextView com_web_left_arrow = (TextView) findViewById(R.id.com_web_left_arrow);
		AliIconUtil.initIcon(this, left_btn);
		AliIconUtil.initIcon(this, com_web_left_arrow);
	
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		//商务官网
		case R.id.com_web_left_arrow_layout:
			// The URL is read from a string resource; startActivity throws
			// ActivityNotFoundException if no installed app can handle the view intent.
			Uri uri = Uri.parse(getResources().getString(R.string.com_web_url));  
               intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * The analytics session and page timing are paired between onResume and onPause, both keyed by
	 * TAG.
	 */
	@Override
	public void onResume() {
		super.onResume();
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
