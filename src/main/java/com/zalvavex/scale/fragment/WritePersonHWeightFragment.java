/*
 * Lets the user pick height and weight on two ruler views. Each pick is written as a whole number
 * into a text view that other code reads through the getters. Weight is picked in the saved
 * display unit, which is kg by default. In edit mode the rulers start at the member's stored
 * height and weight, with the weight turned into pounds when the unit is lb.
 */
package com.zalvavex.scale.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.WritePersonInfoActivity;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.view.HorizontalRulerView;
import com.zalvavex.scale.view.VerticalRulerView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WritePersonHWeightFragment extends Fragment {
	private final String TAG = "WritePersonHWeightFragment";
	private Resources res;

	private TextView height_edit;
	private TextView weight_edit;
	public ImageView person_body_image;
	private VerticalRulerView height_ruler;
	private HorizontalRulerView weight_ruler;

	private ViewPager weight_pager;
	private ArrayList<Integer> height_list;
	private ArrayList<View> weight_list;

	/**
	 * Saved display unit; it sets the weight label and decides whether the stored weight is
	 * converted.
	 */
	private String unit;

	private boolean editting=false;

	public boolean add=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_write_hweight, container, false);
		res = getResources();

		initView(view);

		return view;
	}

	private void initView(View view) {
		if (getActivity() != null) {
			// If no unit has been saved, it falls back to the kg resource string. The ruler counts in
			// this unit.
			unit = PreferenceUtil.getString(getActivity(),"key_unit", res.getString(R.string.kg));
			person_body_image = (ImageView) view.findViewById(R.id.person_body_image);

			height_edit = (TextView) view.findViewById(R.id.height_edit);
			weight_edit = (TextView) view.findViewById(R.id.weight_edit);

			height_ruler = (VerticalRulerView) view.findViewById(R.id.height_ruler);
			weight_ruler = (HorizontalRulerView) view.findViewById(R.id.weight_ruler);
			VerticalRulerView.VerticalRulerViewSelectListener height_listener=new VerticalRulerView.VerticalRulerViewSelectListener(){

				@Override
				public void select(int select_value) {
					// The ruler reports whole numbers, so the text view only ever holds integers
					// such as "170".
					height_edit.setText(String.valueOf(select_value));
				}
			};
			height_ruler.setListener(height_listener);

			HorizontalRulerView.HorizontalRulerViewSelectListener weight_listener=new HorizontalRulerView.HorizontalRulerViewSelectListener(){

				@Override
				public void select(int select_value) {
					weight_edit.setText(String.valueOf(select_value));
				}
			};
			weight_ruler.setListener(weight_listener);
			// In edit mode the rulers start at the member's stored values, which their first draw reports.
			if (((WritePersonInfoActivity) getActivity()).isEdit()) {
				try {
					// The stored strings are parsed as floats and truncated, so "170.6" starts the
					// ruler at 170. A missing value makes the parse throw, which skips every later
					// step in this try, and those rulers keep their own start.
					height_ruler.setDefaultValue((int) Float.parseFloat(PreferenceUtil.getString(getActivity(), "user_height", "")));
					// The weight ruler counts in the shown unit, and the stored weight is in kg.
					float user_weight = Float.parseFloat(PreferenceUtil.getString(getActivity(), "user_weight", ""));
					// Truncation happens after the unit conversion, not before.
					weight_ruler.setDefaultValue((int) (unit.contains(res.getString(R.string.lb)) ? DataUtil.getPound(user_weight) : user_weight));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			TextView weight_unit=(TextView)view.findViewById(R.id.weight_unit);
			weight_unit.setText(unit);
		}
	}

	/**
	 * True only for a non-empty string made of digits alone: "175" passes, while "17.5", "-3" and
	 * "" fail.
	 */
	public boolean isNumeric(String str) {
		boolean flag = false;
		if (!TextUtils.isEmpty(str)) {
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			if (isNum.matches()) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * Exposes the text views so code outside the fragment can read the picked values.
	 */
	public TextView getHeight_edit() {
		return height_edit;
	}

	public void setHeight_edit(TextView height_edit) {
		this.height_edit = height_edit;
	}

	public TextView getWeight_edit() {
		return weight_edit;
	}

	public void setWeight_edit(TextView weight_edit) {
		this.weight_edit = weight_edit;
	}
}
