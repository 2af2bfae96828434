/*
 * Single-choice picker dialog made of a title, a list of strings shown through ComListAdapter, and
 * a cancel button. The constructor only stores the items, the index of the current choice and a
 * unit string, which reach the adapter when onCreate builds the list. Tapping a row reads that
 * row's value back from the adapter, passes it to SelectListener.unitName if a listener was given,
 * and closes the dialog, while cancel closes without any callback.
 */
package com.zalvavex.scale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.adapter.ComListAdapter;

import java.util.ArrayList;

/**
 * 公共选择弹窗
 * 
 * 
 */
public class ComSelectDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView btn_cancle;
	private Activity mActivity;
	private SelectListener mSelectListener;
	private ComListAdapter mUnitListAdapter;
	private ListView unit_listview;
	/**
	 * The empty initial list is replaced by the constructor's argument.
	 */
	private ArrayList<String> mItemList = new ArrayList<String>();
	/**
	 * This is the index of the preset choice. It is passed to the adapter and also used to scroll
	 * that row into view.
	 */
	private int mIndex = 0;
	private String mTitle = "";
	/**
	 * Handed unchanged to ComListAdapter.
	 */
	private String mUnit = "";

	public ComSelectDialog(Activity activity, String title,
			ArrayList<String> itemList, int index, String unit,
			SelectListener selectListener) {
		super(activity, R.style.MyDialog2);
		this.mActivity = activity;
		this.mSelectListener = selectListener;
		this.mItemList = itemList;
		this.mIndex = index;
		this.mTitle = title;
		this.mUnit = unit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.com_select_dialog,
				null);
		view.setVisibility(View.VISIBLE);
		setContentView(view);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(mTitle);
		btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
		unit_listview = (ListView) findViewById(R.id.unit_listview);
		initListView();
	}

	/**
	 * 初始化 ListView
	 */
	private void initListView() {
		mUnitListAdapter = new ComListAdapter(mActivity, mItemList, mIndex,
				mUnit);
		unit_listview.setAdapter(mUnitListAdapter);
		unit_listview.setOnItemClickListener(this);
		// This must follow setAdapter so that the list has rows to scroll to.
		unit_listview.setSelection(mIndex);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			dismiss();
			break;
		default:
			break;
		}
	}

	// ListView item 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects getItem to return a String, and any other type throws
		// ClassCastException.
		String name = (String) ((Adapter) parent.getAdapter())
				.getItem(position);
		// Without a listener, the tap still closes the dialog.
		if (mSelectListener != null) {
			mSelectListener.unitName(name);
		}
		dismiss();
	}

	/**
	 * 选择事件
	 * 
	 */
	public interface SelectListener {
		public void unitName(String name);
	}
}
