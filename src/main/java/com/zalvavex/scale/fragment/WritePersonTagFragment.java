package com.zalvavex.scale.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.activity.WritePersonInfoActivity;
import com.zalvavex.scale.db.PreferenceUtil;
import com.zalvavex.scale.util.DataUtil;
import com.zalvavex.scale.view.HorizontalRulerView;

/**
 * Waist, hipline and target weight, picked on rulers like WritePersonHWeightFragment. One ruler
 * serves waist and hipline: tapping a field points the ruler at it. In add mode the host does not
 * read this page, so each picked value is also handed to the host's setters.
 */
public class WritePersonTagFragment extends Fragment implements View.OnClickListener {
	private Resources res;

	private TextView waist_edit;
	private TextView hipline_edit;
	private TextView target_edit;
	private HorizontalRulerView horizontal_ruler;

	/**
	 * 0 points the shared ruler at waist_edit, 1 at hipline_edit.
	 */
	private int select = 0;

	public boolean add = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_write_target, container, false);
		res = getResources();
		initView(view);
		return view;
	}

	private void initView(View view) {
		waist_edit = (TextView) view.findViewById(R.id.waist_edit);
		hipline_edit = (TextView) view.findViewById(R.id.hipline_edit);
		target_edit = (TextView) view.findViewById(R.id.target_edit);
		waist_edit.setOnClickListener(this);
		hipline_edit.setOnClickListener(this);

		TextView t_weight_unit = (TextView) view.findViewById(R.id.t_weight_unit);
		final String unit = PreferenceUtil.getString(getActivity(), "key_unit", res.getString(R.string.kg));
		t_weight_unit.setText(unit);

		horizontal_ruler = (HorizontalRulerView) view.findViewById(R.id.horizontal_ruler);
		horizontal_ruler.setListener(new HorizontalRulerView.HorizontalRulerViewSelectListener() {
			@Override
			public void select(int select_value) {
				String value = String.valueOf(select_value);
				if (select == 0) {
					waist_edit.setText(value);
					if (add && getActivity() != null) {
						((WritePersonInfoActivity) getActivity()).setWaistline(value);
					}
				} else {
					hipline_edit.setText(value);
					if (add && getActivity() != null) {
						((WritePersonInfoActivity) getActivity()).setHipline(value);
					}
				}
			}
		});

		HorizontalRulerView weight_ruler = (HorizontalRulerView) view.findViewById(R.id.weight_ruler);
		weight_ruler.setListener(new HorizontalRulerView.HorizontalRulerViewSelectListener() {
			@Override
			public void select(int select_value) {
				target_edit.setText(String.valueOf(select_value));
				if (add && getActivity() != null) {
					// The ruler counts in the shown unit, and the target is kept in kg.
					((WritePersonInfoActivity) getActivity()).setTargetweight(unit.contains(res.getString(R.string.lb))
							? String.valueOf(DataUtil.getkgByBound(String.valueOf(select_value))) : String.valueOf(select_value));
				}
			}
		});
		// In edit mode the rulers and the hipline start at the member's stored values.
		if (((WritePersonInfoActivity) getActivity()).isEdit()) {
			hipline_edit.setText(PreferenceUtil.getString(getActivity(), "user_hipline", ""));
			try {
				horizontal_ruler.setDefaultValue((int) Float.parseFloat(PreferenceUtil.getString(getActivity(), "user_waist", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				float target_weight = Float.parseFloat(PreferenceUtil.getString(getActivity(), "target_weight", ""));
				weight_ruler.setDefaultValue((int) (unit.contains(res.getString(R.string.lb)) ? DataUtil.getPound(target_weight) : target_weight));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The tapped field turns red and the ruler moves to its number.
	 */
	@Override
	public void onClick(View v) {
		TextView selected;
		switch (v.getId()) {
		case R.id.waist_edit:
			select = 0;
			selected = waist_edit;
			hipline_edit.setTextColor(res.getColor(R.color.gray_more_5));
			break;
		case R.id.hipline_edit:
			select = 1;
			selected = hipline_edit;
			waist_edit.setTextColor(res.getColor(R.color.gray_more_5));
			break;
		default:
			return;
		}
		selected.setTextColor(res.getColor(R.color.red));
		String text = selected.getText().toString();
		if (TextUtils.isEmpty(text)) {
			// An empty field takes the ruler's current value on the next draw.
			horizontal_ruler.invalidate();
		} else {
			horizontal_ruler.selectPosition((int) Float.parseFloat(text));
		}
	}

	public TextView getWaist_edit() {
		return waist_edit;
	}

	public TextView getHipline_edit() {
		return hipline_edit;
	}

	public TextView getTarget_edit() {
		return target_edit;
	}
}
