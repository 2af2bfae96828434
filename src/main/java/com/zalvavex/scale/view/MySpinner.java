/*
 * Shows a tappable header holding a circular avatar, with an inline list of user entries below it
 * that is backed by a list of maps. Tapping the header toggles the list's visibility.
 * initMySpinner stores the data, builds the adapter once, wires the item and header clicks, and
 * shows the entry at the given index. Picking a row loads its "userImg" into the header image,
 * reports the index to the callback and hides the list. The adapter reads the outer list field
 * directly, so every change to the data is seen through that one field.
 */
package com.zalvavex.scale.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvavex.scale.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自定义SPINNER
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class MySpinner extends RelativeLayout implements View.OnClickListener {
	@SuppressWarnings("unused")
	private Context context;
	private LinearLayout layout;
	private HeadSpinnerAdapter adapter;
	private ImageView chosed_label;
	private PopupWindow popupWindow;
	private MySpinnerCallBack callback;
	// Each map is read by key: "nickName" gives the row text and "userImg" gives the image
	// address.
	private ArrayList<HashMap> list;
	private RequestManager glideRequest;

	public MySpinner(Context context) {
		super(context);
		init(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// Every constructor runs this, so the list and its container are looked up once here and
	// reused by later calls.
	private void init(Context context) {
		this.context = context;
		this.glideRequest = Glide.with(context);
		View myView = LayoutInflater.from(context).inflate(
				R.layout.my_spinner_layout, null);
		this.addView(myView);
		spinner_listView = (ListView) myView
				.findViewById(R.id.spinner_listView);

		spinner_listView_layout = (LinearLayout) myView
				.findViewById(R.id.spinner_listView_layout);
	}

	private LinearLayout spinner_listView_layout;
	private ListView spinner_listView;

	public MySpinnerCallBack getCallback() {
		return callback;
	}

	public void setCallback(MySpinnerCallBack callback) {
		this.callback = callback;
	}

	// Only the first call does setup: it creates the adapter, wires the clicks and shows entry
	// item, passing item to the callback only when that entry has a "userImg". Later calls just
	// store list and refresh the rows, ignoring context and item.
	public void initMySpinner(final Context context, ArrayList<HashMap> list,
			final int item) {
		this.list = list;
		// Looked up again on every call, so a label set through setChosed_label is replaced here.
		chosed_label = (ImageView) findViewById(R.id.chosed_label);
		if (adapter == null) {
			adapter = new HeadSpinnerAdapter(context);
			spinner_listView.setAdapter(adapter);
			spinner_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the current list field rather than the argument, so positions follow
					// whatever updateData last stored.
					HashMap hashmap = MySpinner.this.list.get(position);
					if (hashmap.get("userImg") != null) {
						try {
							glideRequest
									.load(hashmap.get("userImg").toString())
									.dontAnimate()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.error(R.drawable.user_default)
									.transform(
											new GlideCircleTransform(context))
									.into(chosed_label);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// callback is used without a null check, so setCallback must run before the
					// first tap.
					callback.selected(position);
					spinner_listView_layout.setVisibility(View.GONE);
				}
			});

			// A failure here, such as item outside the list's range, is printed and leaves the
			// header empty, but the click listener set first stays active.
			try {
				setOnClickListener(this);
				HashMap hashmap = list.get(item);
				if (hashmap.get("userImg") != null) {
					try {
						glideRequest
								.load(hashmap.get("userImg").toString())
								.dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.error(R.drawable.user_default)
								.transform(new GlideCircleTransform(context))
								.into(chosed_label);
					} catch (Exception e) {
						e.printStackTrace();
					}

					callback.selected(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The stored list may be a new one; the adapter re-reads it through getCount and
			// getView.
			adapter.notifyDataSetChanged();
		}
	}

	// Stores the list without refreshing the rows; the list shows it at its next redraw or after
	// initMySpinner calls notifyDataSetChanged.
	public void updateData(ArrayList<HashMap> list) {
		this.list = list;
	}

	public ImageView getChosed_label() {
		return chosed_label;
	}

	public void setChosed_label(ImageView chosed_label) {
		this.chosed_label = chosed_label;
	}

	@Override
	public void onClick(View arg0) {
		try {
			showWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// VISIBLE becomes GONE, and any other state (GONE or INVISIBLE) becomes VISIBLE.
	public void showWindow() {
		if (spinner_listView_layout.getVisibility() == View.VISIBLE) {
			spinner_listView_layout.setVisibility(View.GONE);
		} else {
			spinner_listView_layout.setVisibility(View.VISIBLE);
		}
	}

	public void setLayoutVisibility() {
		spinner_listView_layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("rawtypes")
	public class HeadSpinnerAdapter extends BaseAdapter {
		Context context;
		String map_str;
		LayoutInflater inflater;

		public HeadSpinnerAdapter(Context context) {
			this.context = context;
			this.map_str = map_str;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer list, so that list must be set before the adapter is queried;
			// initMySpinner assigns it before creating the adapter.
			return list.size();
		}

		@Override
		public HashMap getItem(int position) {
			// An out-of-range position is printed and yields null, and getView then leaves that
			// row's content as it was.
			HashMap hashmap = null;
			try {
				hashmap = list.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hashmap;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewholder = null;
			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are cached in a ViewHolder tag so later binds skip the lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.myspinner_dropdown_items, null);
				viewholder = new ViewHolder();
				viewholder.name_lab = (TextView) view
						.findViewById(R.id.name_lab);
				viewholder.head_icon = (ImageView) view
						.findViewById(R.id.head_icon);
				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}
			HashMap hashmap = getItem(position);
			if (hashmap != null) {
				// Every entry needs a non-null "nickName", because toString is called on it
				// directly.
				viewholder.name_lab.setText(hashmap.get("nickName").toString());
				if (hashmap.get("userImg") != null) {
					try {
						glideRequest
								.load(hashmap.get("userImg").toString())
								.dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.error(R.drawable.user_default)
								.transform(new GlideCircleTransform(context))
								.into(viewholder.head_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return view;
		}

		public class ViewHolder {
			ImageView head_icon;
			TextView name_lab;
		}
	}

	public interface MySpinnerCallBack {
		public void selected(int item);
	}
}
