/*
 * Lets the user edit a signature of at most 32 characters and hands it back to the calling
 * activity. initView fills the field from the "usersignature" intent extra, and a TextWatcher
 * strips forbidden characters and enforces the limit on every edit. The same watcher keeps the
 * "remaining" label (surplus + count + words) current. The confirm button returns the text under
 * the same extra key, while the back button closes without a result.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.util.AliIconUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class UserSignatureActivity extends Activity implements
		View.OnClickListener {
	private EditText usersignature;
	private String surplus;
	private String words;
	private TextView surplus_lab;
	private final String TAG="UserSignatureActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usersignature);
		initView();
	}

	private void initView() {
		// Both strings bracket the remaining-character count, so with 32 free the label reads
		// surplus + "32" + words.
		surplus=this.getResources().getString(R.string.surplus);
		words=this.getResources().getString(R.string.words);
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(UserSignatureActivity.this, left_btn);
		left_btn.setOnClickListener(this);
		TextView right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(this);
		usersignature = (EditText) findViewById(R.id.usersignature);
		surplus_lab = (TextView) findViewById(R.id.surplus_lab);
		surplus_lab.setText(surplus + "32" + words);
		try {
			// This setText happens before the watcher is attached, so the incoming text is neither
			// filtered nor counted here; the block after the watcher applies the limit to it.
			String usersignatureStr = getIntent().getStringExtra("usersignature");
			usersignature.setText(usersignatureStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		usersignature.addTextChangedListener(new TextWatcher() {
			String tmp = "";
			// These are the characters removed from input: slash, backslash, colon, asterisk,
			// pipe, double quote, newline and tab.
			private String digits = "/\\:*|\"\n\t";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText inside afterTextChanged resets the cursor, so it is put back at the end
				// after each change.
				usersignature.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This snapshot is what afterTextChanged compares against, and it is also what
				// ends the re-entrant calls caused by setText.
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// setText below re-enters this watcher. The nested passes stop once a setText
				// leaves the text unchanged, because beforeTextChanged then records the same
				// string that afterTextChanged sees.
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) < 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					usersignature.setText(tmp);
					if (usersignature.getText() != null) {
						String enterStr = usersignature.getText().toString();
						// For example, 35 characters give -3, so the text is cut to 32 and the
						// nested pass shows 0 remaining. With 20 characters the label shows 12.
						int length = 32 - enterStr.length();
						if (length < 0) {
							try {
								usersignature.setText(usersignature
										.getText().toString()
										.substring(0, 32));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							surplus_lab.setText(surplus + length + words);
						}
					}
				}
			}
		});
		
		
		// This applies the 32-character limit and the label to the text passed in. The watcher is
		// attached by now, so a truncating setText here also runs the filter.
		try {
			String enterStr = usersignature.getText().toString();
			int length = 32 - enterStr.length();
			if (length < 0) {
				try {
					usersignature.setText(usersignature
							.getText().toString()
							.substring(0, 32));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				surplus_lab.setText(surplus + length + words);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.right_btn:
			Intent intent=new Intent();
			intent.putExtra("usersignature", usersignature.getText().toString());
			// The caller receives result code 110 with the edited text under "usersignature".
			this.setResult(110, intent);
			this.finish();
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
