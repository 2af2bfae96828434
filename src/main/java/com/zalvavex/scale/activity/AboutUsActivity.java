package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zalvavex.scale.HkApplication;
import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.PhoneInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;

/**
 * "关于我们"界面
 */
public class AboutUsActivity extends Activity implements View.OnClickListener{

	/**
	 * Page name passed to both onPageStart and onPageEnd, so both calls use the same key, the
	 * class's simple name.
	 */
	private final String	TAG	= getClass().getSimpleName(); 		//日志中查找用
	/**
	 * Null until initView finds it; getVersionInfo writes the name and version into it.
	 */
	private TextView app_version;						//应用版本号
	private Resources res;								// 国际化类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		PushAgent.getInstance(this).onAppStart();

		setContentView(R.layout.activity_about_us);

		// Cached for the click handlers, which read all share, mail and URL strings through it.
		res = this.getResources();

		// Order matters: getVersionInfo writes into app_version, which stays null until initView
		// has looked it up.
		initView();
		getVersionInfo();
	}

	private void initView() {
		app_version = (TextView) findViewById(R.id.app_version);                                     //版本号

		RelativeLayout recommend_to_friends_left_arrow_layout = (RelativeLayout) findViewById(R.id.recommend_to_friends_left_arrow_layout);   //推荐给朋友layout
		// Each row registers this activity as its listener, and onClick tells them apart by view
		// id.
		recommend_to_friends_left_arrow_layout.setOnClickListener(this);
		TextView recommend_to_friends_left_arrow = (TextView) findViewById(R.id.recommend_to_friends_left_arrow);           //向右的箭头图标，分享给朋友
		AliIconUtil.initIcon(this, recommend_to_friends_left_arrow);

		RelativeLayout user_agreement_left_arrow_layout = (RelativeLayout) findViewById(R.id.user_agreement_left_arrow_layout);                    //用户协议layout
		user_agreement_left_arrow_layout.setOnClickListener(this);
		TextView user_agreement_left_arrow = (TextView) findViewById(R.id.user_agreement_left_arrow);            //向右的箭头图标用户协议
		AliIconUtil.initIcon(this, user_agreement_left_arrow);

		RelativeLayout company_website_left_arrow_layout = (RelativeLayout) findViewById(R.id.company_website_left_arrow_layout);                      //公司网站layout
		company_website_left_arrow_layout.setOnClickListener(this);
		TextView company_website_left_arrow = (TextView) findViewById(R.id.company_website_left_arrow);                //向右的箭头图标公司网址
		AliIconUtil.initIcon(this, company_website_left_arrow);

		RelativeLayout company_email_left_arrow_layout = (RelativeLayout) findViewById(R.id.company_email_left_arrow_layout);                            //公司邮箱layout
		company_email_left_arrow_layout.setOnClickListener(this);
		TextView company_email_left_arrow = (TextView) findViewById(R.id.company_email_left_arrow);                     //向右的箭头图标公司邮箱
		AliIconUtil.initIcon(this, company_email_left_arrow);

		RelativeLayout server_qq_left_arrow_layout = (RelativeLayout) findViewById(R.id.server_qq_left_arrow_layout);                                 //客服QQlayout
		server_qq_left_arrow_layout.setOnClickListener(this);
		TextView server_qq_left_arrow = (TextView) findViewById(R.id.server_qq_left_arrow);                             //向右的箭头图标客服QQ
		AliIconUtil.initIcon(this, server_qq_left_arrow);

		TextView left_btn = (TextView) findViewById(R.id.left_btn);														//后退按钮
		left_btn.setOnClickListener(this);
		AliIconUtil.initIcon(this,left_btn);

		TextView right_lab = (TextView) findViewById(R.id.right_lab);                                                   //底部的版权信息
		// The year comes from the device clock when the screen is created, so a screen left open
		// into a new year keeps showing the old one until it is recreated.
		Calendar calendar = Calendar.getInstance();
		right_lab.setText("Copyright ©" + calendar.get(Calendar.YEAR) + "  Acme. All Rights Reserved.");
	}

	@Override
	public void onClick(View v) {
		// The ids match the views registered in initView; any other id matches no case and nothing
		// happens.
		switch (v.getId()) {
			case R.id.left_btn :														//后退按钮
				finish();
				break;
			case R.id.recommend_to_friends_left_arrow_layout :                                             //推荐给朋友
				recommendToFriends();
				break;
			case R.id.user_agreement_left_arrow_layout :                                                   //用户协议layout
				toUserAgreement();
				break;
			case R.id.company_website_left_arrow_layout :                                                 //公司网站layout
				toCompanyWebsite();
				break;
			case R.id.company_email_left_arrow_layout :                                                  //公司邮箱layout
				toEmail();
				break;
			case R.id.server_qq_left_arrow_layout :                                                      //客服QQlayout
				toServerQQ();
				break;

		}
	}

	/**
	 * 推荐给朋友的方法
	 */
	private void recommendToFriends(){

		// Any exception from building or showing the share dialog is printed and swallowed, so a
		// failed share leaves the screen unchanged.
		try{
			//分享功能
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();

			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle(res.getString(R.string.app_name));
			// titleUrl QQ和QQ空间跳转链接
			oks.setTitleUrl("http://www.vendor.example/hkmtcapp/568.jhtml");

			// text是分享文本，所有平台都需要这个字段
			oks.setText(res.getString(R.string.com_share));

			//网络图片的url
			oks.setImageUrl("http://www.vendor.example/u/cms/www/201509/11143721qtf2.jpg");

			//微信、微信朋友圈、QQ和QQ空间跳转的url
			oks.setUrl("http://www.vendor.example/hkmtcapp/568.jhtml");

			//Facebook路径
			oks.setSiteUrl("http://www.vendor.example/hkmtcapp/568.jhtml");

			// This second setText replaces the earlier one, so the shared text is the share string
			// followed by a newline and the page link.
			oks.setText(res.getString(R.string.com_sharetext)+"\n http://www.vendor.example/hkmtcapp/568.jhtml");

			//启动分享GUI
			oks.show(this);
		}catch (Exception e){
			e.printStackTrace();
		}


	}

	/**
	 * 去查看用户协议方法
	 */
	private void toUserAgreement(){
		// WebViewActivity receives the page address and the bar title as the url and title extras.
		Intent intent = new Intent(this,WebViewActivity.class);
		intent.putExtra("url", res.getString(R.string.instructions_url));
		intent.putExtra("title", res.getString(R.string.user_agreement));
		startActivity(intent);
	}


	/**
	 * 去发送邮箱的方法
	 */
	private void toEmail(){
		// Looks up this app's own package with no extra flags; the versionName used in the mail
		// body is read from this result.
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionname = packageInfo.versionName;

		// The company mailbox is both the mailto recipient and the only CC entry.
		Uri uri = Uri.parse("mailto:"+res.getString(R.string.company_mailbox));
		String[] company_mailbox = { res.getString(R.string.company_mailbox) };
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_CC, company_mailbox); // 抄送人
		it.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name)+"问题");  //主題
		// The body carries the system version, the app version and the stored username; if
		// PreferenceUtil returns the null default, string concatenation writes the word null.
		it.putExtra(Intent.EXTRA_TEXT, "系统版本号：" + PhoneInfo.getSystemVersion()+" 软件版本号："+versionname+" 用户名："+ PreferenceUtil.getString(this, "username", null));  //邮件內容
		// The chooser lets the user pick a mail app rather than relying on a default handler.
		startActivity(Intent.createChooser(it, "请选择邮件类应用"));
	}

	/**
	 * 去公司网站的方法
	 */
	private void toCompanyWebsite(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The website address comes from a string resource, and ACTION_VIEW lets the system pick
		// an app to open it.
		Uri content_url = Uri.parse(res.getString(R.string.com_web_url));
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * 去联系QQ的方法
	 */
	private void toServerQQ(){
		// Passes a fixed QQ chat web address to HkApplication.toWebView, together with this
		// activity.
		HkApplication.toWebView("http://wpa.qq.com/msgrd?v=3&uin=12345678&site=qq&menu=yes", this);
	}

	/**
	 * Shows the app name followed directly by versionName with no separator; for example, a name
	 * of Scale and a version of 1.2 give Scale1.2. If the lookup fails, the label keeps its layout
	 * text.
	 */
	private void getVersionInfo() {

		try {
			PackageManager packageManager = getPackageManager();

			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			app_version.setText(getResources().getString(R.string.app_name)+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	private int getVersion() {

		// Stays 0 when the package lookup fails, so the method returns 0 instead of throwing.
		int version = 0;
		try {
			PackageManager packageManager = getPackageManager();

			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each visit is counted as one
		// resume-to-pause session.
		MobclickAgent.onResume(this);
		/** 统计页面
		 *  为了保证 Activity 页面时长的统计准确性，SDK 需要开发者在每一个 Activity 中进行页面统计接口的手动调用。
		 */
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Uses the same TAG as onPageStart in onResume, which closes the page interval opened
		// there.
		MobclickAgent.onPageEnd(TAG);
	}
}
