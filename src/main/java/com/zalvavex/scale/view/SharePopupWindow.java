/*
 * Builds and immediately shows a full-screen popup of share options over the given parent. It
 * starts one entry animation on the whole content and another on the option panel. The three share
 * entries each post a distinct empty message (0, 2 or 3) to the supplied Handler after 200 ms,
 * leaving their handling to that Handler's owner. Cancel dismisses the popup.
 */
package com.zalvavex.scale.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvavex.scale.R;

public class SharePopupWindow extends PopupWindow implements OnClickListener {
	private Handler mHandler;

	@SuppressWarnings("deprecation")
	public SharePopupWindow(final Context mContext, View parent,
			Handler mHandler) {
		// Used by every share click, so it must not be null.
		this.mHandler = mHandler;

		View view = View.inflate(mContext, R.layout.popupwindow_share, null);

		LinearLayout popup_window_layout = (LinearLayout) view
				.findViewById(R.id.popup_window_layout);
		LinearLayout weibo_login_btn = (LinearLayout) view
				.findViewById(R.id.weibo_login_btn);
		LinearLayout weixin_login_btn = (LinearLayout) view
				.findViewById(R.id.weixin_login_btn);
		LinearLayout qq_login_btn = (LinearLayout) view
				.findViewById(R.id.qq_login_btn);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		Animation fadein = AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins);
		view.startAnimation(fadein);
		popup_window_layout.startAnimation(AnimationUtils.loadAnimation(
				mContext, R.anim.push_bottom_in_2));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Giving the window a background drawable lets the outside-touchable setting below dismiss
		// it on a tap outside the content.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// Shown from the constructor, so the parent must already be attached to a window when the
		// popup is created.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		weibo_login_btn.setOnClickListener(this);
		weixin_login_btn.setOnClickListener(this);
		qq_login_btn.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_login_btn: // 微信登陆
			// A share choice only posts its message; the popup stays open until cancel or an
			// outside tap.
			mHandler.sendEmptyMessageDelayed(0, 200);
			break;
		case R.id.qq_login_btn: // QQ登陆
			mHandler.sendEmptyMessageDelayed(2, 200);
			break;
		case R.id.weibo_login_btn: // 微博登录
			mHandler.sendEmptyMessageDelayed(3, 200);
			break;
		case R.id.cancel:
			if (isShowing()) {
				dismiss();
			}
			break;
		default:
			break;
		}
	}
}
