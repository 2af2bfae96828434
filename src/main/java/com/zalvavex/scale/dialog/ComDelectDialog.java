/*
 * Confirms a deletion by showing the title and message given to the constructor, with OK and
 * cancel buttons. OK calls DelectListener.delect() and then dismisses, and cancel only dismisses.
 * The views are looked up in initView after setContentView, since before that the dialog has no
 * content for findViewById to search.
 */
package com.zalvavex.scale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 删除确认弹窗
 *
 *
 */
public class ComDelectDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Both stay null until onCreate has run initView.
	 */
	private TextView btn_ok, btn_cancle;
	private DelectListener mDelectListener;
	private String mTitle;
	private String mContent;

	public ComDelectDialog(Activity activity, String title, String content,
			DelectListener delectListener) {
		super(activity, R.style.MyDialog2);
		this.mDelectListener = delectListener;
		this.mTitle = title;
		this.mContent = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.com_delect_member_dialog, null);
		setContentView(view);
		initView();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView text_content = (TextView) findViewById(R.id.text_content);
		tv_title.setText(mTitle);
		text_content.setText(mContent);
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
			// The listener runs while the dialog is still showing. A null listener fails here with
			// a NullPointerException.
			mDelectListener.delect();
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
	 * 删除按钮点击事件
	 * 
	 */
	public interface DelectListener {
		public void delect();
	}
}
