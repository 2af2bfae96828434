/*
 * Shows the page from the "url" intent extra in a WebView, titled by the "title" extra, with a
 * share button only when the "share" extra is true. The WebViewClient lets http(s) navigations
 * load in place and sends .apk links and other schemes to the system, closing this screen when
 * another app takes them. A load error reveals error_layout, and the reload button hides it and
 * loads to_url again. The chrome client shows a LoadingDialog while progress is below 100. The
 * lifecycle methods pause and resume WebView timers, and onDestroy detaches the view before
 * destroying it.
 */
package com.zalvavex.scale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zalvavex.scale.R;
import com.zalvavex.scale.dialog.LoadingDialog;
import com.zalvavex.scale.dialog.NetworkBrokenAlertDialog;
import com.zalvavex.scale.util.AliIconUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@SuppressLint("NewApi")
public class WebViewActivity extends Activity implements View.OnClickListener {
    
	/**
	 * The page address and title are read once from the intent and reused for reloads and for
	 * sharing.
	 */
	private String to_url;
	private String title;
    private WebView webview;
    private final String TAG=getClass().getSimpleName();
	private LoadingDialog loadingDialog;
	private boolean isLoaded=false;
	private boolean isLoaded1=false;
	private RelativeLayout error_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_webview);
		initView();
	}
	
	private void initView() {
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		Button reload_btn = (Button) findViewById(R.id.reload_btn);
		reload_btn.setOnClickListener(this);
		TextView check_tips_btn = (TextView) findViewById(R.id.check_tips_btn);
		check_tips_btn.setOnClickListener(this);
		TextView left_btn=(TextView) findViewById(R.id.left_btn);
		TextView title_label=(TextView) findViewById(R.id.title_label);
		TextView right_btn=(TextView) findViewById(R.id.right_btn);
		AliIconUtil.initIcon(WebViewActivity.this, right_btn);
		right_btn.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		AliIconUtil.initIcon(WebViewActivity.this, left_btn);
		left_btn.setOnClickListener(this);
		Intent intent = getIntent();
		to_url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		boolean ifShowShareBtn=intent.getBooleanExtra("share", false);
		if(ifShowShareBtn){
			right_btn.setVisibility(View.VISIBLE);
		}
		title_label.setText(title);
		
		WebSettings mSettings = webview.getSettings();
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			    mSettings.setMediaPlaybackRequiresUserGesture(false);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	    mSettings.setJavaScriptEnabled(true);
	    mSettings.setDomStorageEnabled(true);
	    mSettings.setDefaultTextEncodingName("utf-8") ;
	    mSettings.setAllowFileAccess(true);
	    // File access stays on, but pages loaded from file URLs cannot read other files or
	    // cross-origin content.
	    mSettings.setAllowFileAccessFromFileURLs(false);
	    mSettings.setAllowUniversalAccessFromFileURLs(false);
	    mSettings.setSupportZoom(true);
	    mSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
	    mSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
	    mSettings.setUseWideViewPort(true);
	    mSettings.setLoadWithOverviewMode(true);  //缩放至屏幕大小  
	    mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    mSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    mSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  // 设置渲染优先级  
	    mSettings.setAppCacheEnabled(true);  
		webview.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条  
	    webview.setVerticalScrollBarEnabled(false);// 垂直不显示滚动条  
	    

	     //首先设置一个webviewclient，遇到apk以及非http与https请求的情况，单独处理
	     webview.setWebViewClient(new WebViewClient() {
	    	 
	    	 @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from loading the URL. That covers empty
					// URLs, .apk links and custom schemes, even when no app can open them.
					boolean isoverride=true;
					if (!TextUtils.isEmpty(url)){
						// The .apk test runs before the scheme test, so an http link to an .apk
						// still goes to the system rather than loading in the WebView.
						if (url.contains(".apk")){
							//用系统下载
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try {
								WebViewActivity.this.startActivity(intent);
								// Finishing only after startActivity succeeds means that when no
								// app handles the link, the exception is caught and this screen
								// stays open.
								WebViewActivity.this.finish();
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						} else if (url.startsWith("http") || url.startsWith("https")) {
							//网页，继续执行
							isoverride = super.shouldOverrideUrlLoading(view, url);
						} else {
							//其他自定义协议，用系统处理
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try {
								WebViewActivity.this.startActivity(intent);
								WebViewActivity.this.finish();
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
					return isoverride;
				}
	    	 
			@Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Called on a worker thread for every resource the page requests, not only
				// navigations, which shouldOverrideUrlLoading hands to the system. Null lets the
				// WebView fetch the resource itself.
				WebResourceResponse response = null;
				if (!TextUtils.isEmpty(url) && !url.contains(".apk")
						&& (url.startsWith("http") || url.startsWith("https"))) {
					//网页，继续执行
					response = super.shouldInterceptRequest(view, url);
				}
				return response;
            }

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// error_layout stays visible until reload_btn hides it; a later successful load
				// does not hide it by itself.
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					error_layout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            
        });
	    //其次设置一个webchromeclient，加载中显示对话框
        webview.setWebChromeClient(webchromeclinet);
	      
        // A null to_url is passed straight to loadUrl.
        webview.loadUrl(to_url);
	}
	
	/**
	 * loadingDialog doubles as a flag: it is null when no dialog is up. The first progress below
	 * 100 creates and shows one, later ticks see it non-null and do nothing, and progress 100
	 * dismisses it and nulls it so the next load can show a new one.
	 */
	private WebChromeClient webchromeclinet =new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress==100) {
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog=null;
				}
			} else {
				if (loadingDialog==null) {
					loadingDialog=new LoadingDialog(WebViewActivity.this,getResources().getString(R.string.loading));
					loadingDialog.show();
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				this.finish();
				break;
			case R.id.right_btn:
				// The share sheet uses the page title as both title and text, with to_url as the
				// title link.
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、微博、陌陌、蚂蜂窝等平台使用
				oks.setTitle(title);
				// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
				oks.setTitleUrl(to_url);
				// text是分享文本，所有平台都需要这个字段
				oks.setText(title);

				// 启动分享GUI
				oks.show(this);
				break;
			case R.id.reload_btn:
				error_layout.setVisibility(View.GONE);
				webview.loadUrl(to_url);
				break;
			case R.id.check_tips_btn:
				NetworkBrokenAlertDialog mNetworkBrokenAlertDialog = new NetworkBrokenAlertDialog(WebViewActivity.this);
				mNetworkBrokenAlertDialog.show();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG); // 统计页面		
		// resumeTimers and pauseTimers act on all WebViews in the process, not only this one, so
		// they are paired with this activity's resume and pause.
		webview.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		webview.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		((ViewGroup) webview.getParent()).removeView(webview);
		webview.destroy();
		super.onDestroy();
	}
}
