/*
 * Lets the user pick a person from the local people store, queried through PeopleDataSupport when
 * onCreate calls initListView. If nothing is stored, it shows a toast and leaves the list without
 * an adapter or item listener, so only the cancel button works. Otherwise the rows come from
 * PeopleListAdapter, and tapping one hands that row's String array to SelectPeopleListener and
 * closes the dialog.
 */
package com.zalvavex.scale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scale.R;
import com.zalvavex.scale.adapter.PeopleListAdapter;
import com.zalvavex.scale.db.PeopleDataSupport;

import java.util.ArrayList;

/**
 * 选择人员弹窗
 * 
 * 
 */
public class SelectPeopleDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView btn_cancle;
	private Activity mActivity;
	private SelectPeopleListener mSelectPeople;
	private PeopleListAdapter mPeopleListAdapter;
	private ListView peopleListView;
	/**
	 * The query result replaces this list, and the adapter shares it, so a click position indexes
	 * the same row the user saw.
	 */
	private ArrayList<String[]> peopleDataList = new ArrayList<String[]>();

	public SelectPeopleDialog(Activity activity,
			SelectPeopleListener selectPeople) {
		super(activity, R.style.MyDialog2);
		this.mActivity = activity;
		this.mSelectPeople = selectPeople;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.select_people_dialog,
				null);
		view.setVisibility(View.VISIBLE);
		setContentView(view);
		btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
		peopleListView = (ListView) findViewById(R.id.people_list);
		initListView();
	}

	/**
	 * 初始化 ListView
	 */
	private void initListView() {
		PeopleDataSupport peopleSupport = PeopleDataSupport
				.getInstance(mActivity);
		// The query runs only once, in onCreate, so people added later appear only in a newly
		// created dialog.
		peopleDataList = peopleSupport.queryAllData();
		// The list stays empty and unclickable, and the dialog does not close by itself.
		if (peopleDataList.size() == 0) {
			Toast.makeText(mActivity, "请添加人员", Toast.LENGTH_SHORT).show();
		} else {
			mPeopleListAdapter = new PeopleListAdapter(mActivity,
					peopleDataList);
			peopleListView.setAdapter(mPeopleListAdapter);
			peopleListView.setOnItemClickListener(this);
		}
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
		// The array is the adapter's own entry and is passed as is, with element 0 the name and
		// element 1 the photo key.
		String[] peopleInfo = peopleDataList.get(position);
		if (mSelectPeople != null) {
			mSelectPeople.peopleInfo(peopleInfo);
		}
		dismiss();
	}

	/**
	 * 选择事件
	 * 
	 */
	public interface SelectPeopleListener {
		public void peopleInfo(String[] peopleInfo);
	}
}
