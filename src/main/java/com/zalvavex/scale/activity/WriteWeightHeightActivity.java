/*
 * Lets the user pick a height on a vertical ruler and a weight on a horizontal ruler. Each ruler
 * has its own listener that writes the chosen integer straight into its own text field, so, unlike
 * the waist and hip screen, there is no shared target state. The body picture follows the stored
 * sex preference, and page start and end go to the analytics agent on resume and pause. The back
 * button closes the screen.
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
import com.zalvavex.scale.view.VerticalRulerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**************************************************************************************
 *
 *	描述:添加基本信息界面
 **************************************************************************************/
public class WriteWeightHeightActivity extends Activity implements View.OnClickListener{
	/**
	 * Used as the page name for the paired analytics onPageStart and onPageEnd calls.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	private VerticalRulerView height_ruler;
	private HorizontalRulerView weight_ruler;
	private TextView height_edit,weight_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PushAgent.getInstance(this).onAppStart();
		
		// Has to precede setContentView, or Android throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_height_weight_info);
		
		initView();
	}
	
	
	private void initView(){
		Resources res = this.getResources();
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		
		height_ruler = (VerticalRulerView)findViewById(R.id.height_ruler);
		weight_ruler = (HorizontalRulerView)findViewById(R.id.weight_ruler);
		
		//显示体型形象
		ImageView body_iamge = (ImageView) findViewById(R.id.body_iamge);
		// Falls back to the man string, so a user with no stored sex sees the man image; any other
		// stored value selects the female image.
		String sex = PreferenceUtil.getString(this, "user_sex", res.getString(R.string.man));
		if(sex.equals(res.getString(R.string.man))){
			body_iamge.setImageBitmap(BitmapUtil.readBitMap(this, R.drawable.man_image));
		}else{
			body_iamge.setImageBitmap(BitmapUtil.readBitMap(this, R.drawable.female_image));
		}
		
		Button complete_btn = (Button) findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
		
		// Both text fields are looked up before either listener is registered, so a ruler callback
		// never finds them null.
		height_edit = (TextView) findViewById(R.id.height_edit);
		weight_edit = (TextView) findViewById(R.id.weight_edit);
		VerticalRulerView.VerticalRulerViewSelectListener heightListener = new VerticalRulerView.VerticalRulerViewSelectListener() {
			
			@Override
			public void select(int select_value) {
				// Writes the raw ruler integer with no unit or formatting; a value of 172 shows as
				// "172".
				height_edit.setText(String.valueOf(select_value));
			}
		};
		height_ruler.setListener(heightListener);
		HorizontalRulerView.HorizontalRulerViewSelectListener weightListener = new HorizontalRulerView.HorizontalRulerViewSelectListener() {
			
			@Override
			public void select(int select_value) {
				// Same pattern as the height listener: the weight field only ever shows the latest
				// integer the horizontal ruler reported.
				weight_edit.setText(String.valueOf(select_value));
			}
		};
		weight_ruler.setListener(weightListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back button ends the activity; the chosen values exist only in the two text fields
		// and are not stored by this class.
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
}
