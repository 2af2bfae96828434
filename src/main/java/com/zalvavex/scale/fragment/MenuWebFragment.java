/*
 * Shows one fixed web page inside a fragment, with a title bar, a back button, a share button and
 * an error overlay. onCreateView inflates the layout, and initView wires the buttons, configures
 * the WebView, installs both clients and loads to_url. The WebViewClient keeps http(s) links
 * without ".apk" inside the view and sends every other link to an external activity. A load error
 * reveals error_layout, and its reload button hides the overlay and loads to_url again. The chrome
 * client shows the back button only while the WebView has history, and the lifecycle callbacks
 * pause, resume and finally destroy the WebView.
 */
package com.zalvavex.scale.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvavex.scale.dialog.NetworkBrokenAlertDialog;
import com.zalvavex.scale.util.AliIconUtil;

public class MenuWebFragment extends Fragment implements View.OnClickListener{
	
	private final String TAG = getClass().getSimpleName();

	private WebView webview;
	/**
	 * Shown by onReceivedError and hidden again by the reload button.
	 */
	private RelativeLayout error_layout;
	private boolean isLoaded = false;
	private TextView left_btn;
	/**
	 * Set once in initView and reused by both reload and share, so they always use the start page
	 * rather than the page currently shown.
	 */
	private String to_url, title;
	private boolean isLoaded1 = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_webview, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		this.error_layout = (RelativeLayout) view.findViewById(R.id.error_layout);
		Button reload_btn = (Button) view.findViewById(R.id.reload_btn);
    	reload_btn.setOnClickListener(this);
    	TextView check_tips_btn = (TextView) view.findViewById(R.id.check_tips_btn);
		check_tips_btn.setOnClickListener(this);
		
		this.left_btn = (TextView) view.findViewById(R.id.left_btn);
		TextView title_label = (TextView) view.findViewById(R.id.title_label);
		TextView right_btn = (TextView) view.findViewById(R.id.right_btn);
		AliIconUtil.initIcon(getContext(), right_btn);
		right_btn.setOnClickListener(this);
		
		this.webview = (WebView) view.findViewById(R.id.webview);
		
		AliIconUtil.initIcon(getContext(), left_btn);
		this.left_btn.setOnClickListener(this);
		// The first page has no history, so the back button starts hidden; onProgressChanged shows
		// it once canGoBack is true.
		left_btn.setVisibility(View.INVISIBLE);
		to_url = "http://www.weighwiki.example/bkw/index.jhtml";
		title = "百科";
		title_label.setText(title);
		
		WebSettings mSettings = webview.getSettings();
		try {
            // The setter only exists from API 17, so older devices skip it; it lets page media
            // play without a tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            	mSettings.setMediaPlaybackRequiresUserGesture(false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
		mSettings.setJavaScriptEnabled(true);
		mSettings.setDomStorageEnabled(true);
		mSettings.setDefaultTextEncodingName("utf-8");
		mSettings.setAllowFileAccess(true);//如果设为false，则禁止WebView使用File协议来加载资源。
		mSettings.setSupportZoom(true);//启用或禁用WebView缩放功能
		mSettings.setBuiltInZoomControls(true);//设置是否使用内置缩放装置
		mSettings.setDisplayZoomControls(false);//设置是否使用屏幕缩放控制
		mSettings.setUseWideViewPort(true);//使用网页的viewport设置
		mSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
		mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//缓存
		mSettings.setAppCacheEnabled(true);
		
		this.webview.setHorizontalScrollBarEnabled(false);//水平不显示  
		this.webview.setVerticalScrollBarEnabled(false);//垂直不显示  
		
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Starting at true means an empty URL is consumed and never loaded, and so is any
				// URL handed to another app.
				boolean flag = true;
				if (!TextUtils.isEmpty(url)) {
					if (!url.contains(".apk") && (url.startsWith("http") || url.startsWith("https"))) {
						flag = super.shouldOverrideUrlLoading(view, url);
					} else {
						// The activity is null once the fragment is detached, and
						// ActivityNotFoundException means no app handles the link; in both cases
						// the link is dropped.
						Intent intent = browsableViewIntent(url);
						android.app.Activity activity = MenuWebFragment.this.getActivity();
						if (activity != null) {
							try {
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return flag;
	        }
			
			@Override
			public android.webkit.WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
				WebResourceResponse response = null;
				if (!TextUtils.isEmpty(url) && !url.contains(".apk")
						&& (url.startsWith("http") || url.startsWith("https"))) {
					response = super.shouldInterceptRequest(view, url);
				}
				return response;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					// Only the overlay is shown; the WebView keeps whatever it had drawn
					// underneath.
					MenuWebFragment.this.error_layout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		webview.setWebChromeClient(webchromeclinet);
		webview.loadUrl(this.to_url);
		
	}
	
	/**
	 * CATEGORY_BROWSABLE limits matches to activities that accept links, and clearing the
	 * component and the selector forces resolution by URI alone; setSelector exists only from API
	 * 15.
	 */
	private Intent browsableViewIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent.setSelector(null);
		}
		return intent;
	}
	
	/**
	 * Built while the fragment is constructed, before initView, but it reads webview and left_btn
	 * only inside callbacks, by which time both are set.
	 */
	private WebChromeClient webchromeclinet = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(MenuWebFragment.this.webview.canGoBack()){
				MenuWebFragment.this.left_btn.setVisibility(View.VISIBLE);
			} else {
				MenuWebFragment.this.left_btn.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public void onClick(View v) {
		// Any exception from a click is printed and swallowed, so a failing action just does
		// nothing.
		try{
		switch (v.getId()) {
			case R.id.left_btn://go back
				if(webview.canGoBack()){
					webview.goBack();
				}
			break;
			case R.id.right_btn:
				// Shares the fixed title and to_url through the share library's dialog, with SSO
				// authorisation turned off.
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize();
				oks.setTitle(title);
				oks.setTitleUrl(to_url);
				oks.setText(title);
				oks.show(getActivity());
			break;
			case R.id.reload_btn://错误界面，刷新界面
				this.error_layout.setVisibility(View.GONE);
		    	webview.loadUrl(this.to_url);
			break;
			case R.id.check_tips_btn://错误界面，查看小提示
				NetworkBrokenAlertDialog mNetworkBrokenAlertDialog = new NetworkBrokenAlertDialog(getContext());
				mNetworkBrokenAlertDialog.show();
			break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// WebView timers are process-wide, so this and pauseTimers affect every WebView in the
		// app, not just this one.
		this.webview.resumeTimers();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.webview.pauseTimers();
	}
	
	@Override
	public void onDestroyView() {
		// The null check covers a view that was never created; the WebView is detached from its
		// parent before destroy.
		if (this.webview != null) {
			ViewGroup parent = (ViewGroup) this.webview.getParent();
			if (parent != null) {
				parent.removeView(this.webview);
			}
			this.webview.destroy();
		}
		super.onDestroyView();
	}
}
