/*
 * Confirms an unbind with a fixed layout and two buttons. OK calls UnbindListener.unbind() and
 * then dismisses, and cancel only dismisses. The buttons are bound in initView after
 * setContentView has set the layout.
 */
package com.zalvavex.scale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 解绑蓝牙确认弹窗
 *
 */
public class UnbindBleDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView btn_ok, btn_cancle;
	/**
	 * Called directly on OK, so it must not be null by then.
	 */
	private UnbindListener mUnbindListener;

	public UnbindBleDialog(Activity activity, UnbindListener unbindListener) {
		super(activity, R.style.MyDialog2);
		this.mUnbindListener = unbindListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.unbind_ble_dialog, null);
		setContentView(view);
		initView();
	}

	private void initView() {
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The callback runs before dismiss, while the dialog is still showing.
			mUnbindListener.unbind();
			dismiss();
			break;
		case R.id.btn_cancle:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 解绑按钮点击事件
	 * 
	 */
	public interface UnbindListener {
		public void unbind();
	}
}
