/*
 * Screen for choosing a target weight on a horizontal ruler. Each value the ruler reports is shown
 * as whole-number text in weight_edit. The body picture depends on the stored "user_sex", and the
 * back button closes the screen.
 */
package com.zalvavex.scale.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.util.AliIconUtil;
import com.zalvavex.scale.util.BitmapUtil;
import com.zalvavex.scale.view.HorizontalRulerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class WriteTargetWeightActivity extends Activity implements View.OnClickListener {
	private HorizontalRulerView horizontal_ruler;
	private Resources res;
	private final String TAG = getClass().getSimpleName();
	private TextView weight_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		res=this.getResources();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_target_weight_info);
		initView();
	}

	private void initView() {
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(WriteTargetWeightActivity.this, left_btn);
		left_btn.setOnClickListener(this);
		weight_edit = (TextView) findViewById(R.id.weight_edit);
		horizontal_ruler = (HorizontalRulerView) findViewById(R.id.horizontal_ruler);
		// The ruler reports whole numbers only, so weight_edit shows values such as "65", with no
		// decimal part.
		HorizontalRulerView.HorizontalRulerViewSelectListener horizontalListener = new HorizontalRulerView.HorizontalRulerViewSelectListener() {
			@Override
			public void select(int selectValue) {
				weight_edit.setText(String.valueOf(selectValue));
			}
		};
		horizontal_ruler.setListener(horizontalListener);
		
		ImageView body_iamge = (ImageView) findViewById(R.id.body_iamge);
		// A missing "user_sex" defaults to the "man" string, so the male image shows. Any other
		// stored value selects female_image.
		String gender = PreferenceUtil.getString(WriteTargetWeightActivity.this,"user_sex",res.getString(R.string.man));
		if (gender.equals(res.getString(R.string.man))) {
			body_iamge.setImageBitmap(BitmapUtil.readBitMap(WriteTargetWeightActivity.this,R.drawable.man_image));
		} else {
			body_iamge.setImageBitmap(BitmapUtil.readBitMap(WriteTargetWeightActivity.this,R.drawable.female_image));
		}
		
		Button complete_btn = (Button) findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		// Only left_btn is handled here; clicks from complete_btn reach the default branch and do
		// nothing.
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		default:
			break;
		}
		
	}

}
