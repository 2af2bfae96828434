/*
 * Shows a notice dialog with an optional message and tracks its own showing flag, so show()
 * displays it only once until cancel or dismiss clears the flag.
 */
package com.zalvavex.scale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 加载提示框
 *
 */
public class LoginDialog extends Dialog {
	/**
	 * Own showing flag, updated by show(), cancel() and dismiss(); isShowing() returns it.
	 */
	private boolean isShowing = false;
	private String labelStr;

	public LoginDialog(Context context) {
		super(context, R.style.MyDialog2);
	}

	public LoginDialog(Context context,String labelStr) {
		super(context, R.style.MyDialog2);
		this.labelStr = labelStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.login_dialog,
				null);
		setContentView(view);

		TextView notice_lab = (TextView) findViewById(R.id.notice_lab);
		// Without a non-empty labelStr the layout's default notice text stays.
		if (!TextUtils.isEmpty(labelStr)) {
			notice_lab.setText(labelStr);
		}
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void cancel() {
		super.cancel();
		isShowing = false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isShowing = false;
	}

	@Override
	public void show() {
		// Repeat calls are ignored while the flag is true.
		if (!isShowing) {
			super.show();
			isShowing = true;
		}
	}

}
