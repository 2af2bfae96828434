/*
 * Shows a loading dialog with an optional label and keeps its own showing flag. A repeated show()
 * therefore does not show it twice, and a touch-down that reaches the dialog cancels it.
 */
package com.zalvavex.scale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 加载提示框
 *
 */
public class LoadingDialog extends Dialog {
	/**
	 * Own showing flag. show(), cancel() and dismiss() keep it in step with the dialog, and isShowing()
	 * reports it.
	 */
	private boolean isShowing = false;
	private String title;

	public LoadingDialog(Context context) {
		super(context, R.style.MyDialog);
	}
	
	public LoadingDialog(Context context,String title) {
		super(context, R.style.MyDialog);
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.loading_dialog,
				null);
		TextView label = (TextView) view.findViewById(R.id.label);
		// With the one-argument constructor the title is null, which leaves the label empty.
		label.setText(title);
		setContentView(view);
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
		// A second show() while the flag is set does nothing.
		if (!isShowing) {
			super.show();
			isShowing = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isShowing) {
					// Calls super.cancel and clears the flag itself, which has the same effect as
					// this class's cancel.
					super.cancel();
					isShowing = false;
				}
			}
		} catch (Exception e) {
		}
		// Returns false in every case, so the touch event is never reported as consumed.
		return false;
	}
}
