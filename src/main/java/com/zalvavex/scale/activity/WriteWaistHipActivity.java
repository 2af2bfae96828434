/*
 * Lets the user set waist and hip values with a single shared horizontal ruler. Tapping a value
 * field makes it the ruler's target (select 0 or 1), colours it red and the other gray, and moves
 * the ruler to the field's current number. The ruler's select callback then writes each chosen
 * value into whichever field is the target. The body picture follows the stored sex preference,
 * and the page reports start and end to the analytics agent on resume and pause.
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

/**************************************************************************************
 *
 *	描述:添加腰臀信息界面
 **************************************************************************************/
public class WriteWaistHipActivity extends Activity implements View.OnClickListener{
	/**
	 * Simple class name, passed as the page name to both onPageStart and onPageEnd so the two
	 * calls pair up.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	private HorizontalRulerView horizontal_ruler;
	private TextView waist_edit,hipline_edit;
	/**
	 * Target field for the ruler: 0 is waist, 1 is hip, and any other value makes the listener
	 * drop ruler changes; starting at 0 means the ruler edits the waist until the hip field is
	 * tapped.
	 */
	private int select = 0;
	/**
	 * Assigned in onCreate before initView runs, because initView reads strings and colours
	 * through it.
	 */
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PushAgent.getInstance(this).onAppStart();
		res = this.getResources();
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_waist_hip_info);
		
		initView();
	}
	
	private void initView(){
		TextView left_btn = (TextView) findViewById(R.id.left_btn);
		AliIconUtil.initIcon(this, left_btn);
		left_btn.setOnClickListener(this);
		
		waist_edit = (TextView)findViewById(R.id.waist_edit);
		hipline_edit = (TextView)findViewById(R.id.hipline_edit);
		
		waist_edit.setOnClickListener(this);
		hipline_edit.setOnClickListener(this);
		// Both fields start with the text "66"; onClick parses this text to position the ruler, so
		// it has to stay a plain integer string.
		waist_edit.setText(String.valueOf(66));
		hipline_edit.setText(String.valueOf(66));
		horizontal_ruler = (HorizontalRulerView)findViewById(R.id.horizontal_ruler);
		HorizontalRulerView.HorizontalRulerViewSelectListener horizontalListener = new HorizontalRulerView.HorizontalRulerViewSelectListener() {
			@Override
			public void select(int select_value) {
				// select is read each time the callback fires, not when the listener is built, so
				// tapping the other field redirects later ruler values without registering a new
				// listener.
				switch(select){
				case 0:
					waist_edit.setText(String.valueOf(select_value));
					break;
				case 1:
					hipline_edit.setText(String.valueOf(select_value));
					break;
				}
				
			}
		};
		horizontal_ruler.setListener(horizontalListener);
		
		//显示体型形象
		ImageView body_iamge = (ImageView) findViewById(R.id.body_iamge);
		// With no stored value the default equals the man string, so the man image shows; any
		// stored value other than that string shows the female image.
		String sex = PreferenceUtil.getString(this, "user_sex", res.getString(R.string.man));
		if(sex.equals(res.getString(R.string.man))){
			body_iamge.setImageBitmap(BitmapUtil.readBitMap(this, R.drawable.man_image));
		}else{
			body_iamge.setImageBitmap(BitmapUtil.readBitMap(this, R.drawable.female_image));
		}
		
		Button complete_btn = (Button) findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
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
		case R.id.left_btn:
			finish();
			break;
		// Example: tapping the waist field while it reads "70" sets select to 0, turns waist red
		// and hip gray, then calls selectPosition(70).
		case R.id.waist_edit:
			select = 0;
			waist_edit.setTextColor(res.getColor(R.color.red));
			hipline_edit.setTextColor(res.getColor(R.color.gray_more_5));
			// Non-numeric text throws NumberFormatException, which is caught here; the colours and
			// select have already changed, but the ruler stays where it was.
			try {
				horizontal_ruler.selectPosition(Integer.parseInt(waist_edit.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.hipline_edit:
			select = 1;
			hipline_edit.setTextColor(res.getColor(R.color.red));
			waist_edit.setTextColor(res.getColor(R.color.gray_more_5));
			try {
				horizontal_ruler.selectPosition(Integer.parseInt(hipline_edit.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
}
