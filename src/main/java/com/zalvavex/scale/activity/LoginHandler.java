/*
 * Shows the LoginDialog on message 1 and cancels it, if it is showing, on messages 2, 3 and 4.
 * Other codes are ignored, and exceptions from the dialog calls are printed rather than thrown.
 */
package com.zalvavex.scale.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvavex.scale.dialog.LoginDialog;

public class LoginHandler extends Handler {

	private Context mContext;
	private LoginDialog mLoginDialog;

	public LoginHandler(Context context, LoginDialog mLoginDialog) {
		this.mContext = context;
		this.mLoginDialog = mLoginDialog;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {

			switch (msg.what) {
			case 1:
				// The isShowing check keeps a repeated message 1 from showing the dialog twice.
				if (!mLoginDialog.isShowing()) {
					mLoginDialog.show();
				}

				break;
			case 2:
				if (mLoginDialog.isShowing()) {
					mLoginDialog.cancel();
				}

				break;
			case 3:
				if (mLoginDialog.isShowing()) {
					mLoginDialog.cancel();
				}
				break;
			case 4:
				if (mLoginDialog.isShowing()) {
					mLoginDialog.cancel();
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
