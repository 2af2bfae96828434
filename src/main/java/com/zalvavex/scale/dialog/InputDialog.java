/*
 * Asks for one line of text by showing the given title above an edit field. OK passes the field's
 * current text to OptListener.input and then dismisses, and cancel dismisses without calling the
 * listener.
 */
package com.zalvavex.scale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 输入弹窗
 *
 */
public class InputDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView btn_ok, btn_cancle,tv_title;
	private OptListener mOptListener;
	private EditText edit_text_input;
	private String mTitle = "";
	public InputDialog(Activity activity,  String title,OptListener optListener) {
		super(activity, R.style.MyDialog2);
		this.mOptListener = optListener;
		this.mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.input_dialog, null);
		setContentView(view);
		initView();
	}

	/**
	 * The views come from the layout that onCreate set just before, so this must run after
	 * setContentView.
	 */
	private void initView() {
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
		edit_text_input= (EditText) findViewById(R.id.edit_text_input);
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
			// The text goes out exactly as typed, with no trimming or check, so an empty field
			// yields an empty string. A null listener throws here.
			mOptListener.input(edit_text_input.getText().toString());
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
	 * 确定按钮输入事件
	 * 
	 */
	public interface OptListener {
		public void input(String str);
	}
}
