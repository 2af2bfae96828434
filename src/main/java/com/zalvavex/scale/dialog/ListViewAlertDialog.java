/*
 * Shows a titled list of strings in a dialog, reports the tapped row's index to an AlertListener,
 * then dismisses. It has two modes. The four-argument constructor turns selectStyle off, so rows
 * show text only. The five-argument one keeps it on, and rows also show a check image on
 * selectPosition. initView picks the matching adapter, and the shared item listener refreshes that
 * same adapter before closing. Both adapters read the list field directly, so rows show the
 * caller's list as it stands when they are drawn.
 */
package com.zalvavex.scale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.scale.R;

import java.util.ArrayList;

/**
 * 自定义弹出ListView框
 *
 */
public class ListViewAlertDialog extends Dialog implements View.OnClickListener {
    private TextView btn_cancel;
    private String title;
    private Activity context;
    private ArrayList<String> list;
    private ListAdapter adapter;
    private SelectListAdapter adapterS;
    private AlertListener listener;
    private ListView listview;
    private int selectPosition;
    /**
     * Defaults to true, and only the constructor without selectPosition clears it. It must agree
     * with which adapter field is set, because the item listener refreshes the adapter this flag
     * names.
     */
    private boolean selectStyle = true;

    public ListViewAlertDialog(Activity activity,
                               AlertListener listener, String title, ArrayList<String> list) {
        super(activity, R.style.MyDialog2);
        this.context = activity;
        this.listener = listener;
        this.title = title;
        this.list = list;
        // In plain mode adapterS stays null and rows use the layout without a check mark.
        this.selectStyle = false;
    }

    public ListViewAlertDialog(Activity activity,
                               AlertListener listener, String title, ArrayList<String> list, int selectPosition) {
        super(activity, R.style.MyDialog2);
        this.context = activity;
        this.listener = listener;
        this.title = title;
        this.list = list;
        // Index of the row that shows the check image; for example 2 marks the third entry, and a
        // value outside the list marks no row.
        this.selectPosition = selectPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(
                R.layout.listview_alert_dialog_layout, null);
        setContentView(view);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        if (selectStyle) {
            adapterS = new SelectListAdapter();
            listview.setAdapter(adapterS);
        } else {
            adapter = new ListAdapter();
            listview.setAdapter(adapter);
        }
        // itemListener is a field initialised along with the instance, so it already exists when
        // initView runs.
        listview.setOnItemClickListener(itemListener);
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (listener != null) {
                // The position is the row's index in list; for example, tapping the first entry
                // passes 0.
                listener.alert(position);
            }
            if (selectStyle) {
                adapterS.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            // The dialog closes after every tap, once the listener has returned.
            dismiss();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private class ListAdapter extends BaseAdapter {
        public ListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // getCount reads list without a null check, so both modes need a non-null list.
            return list.size();
        }

        @Override
        public String getItem(int position) {
            String data = null;
            if (list != null) {
                // Positions come from the ListView and stay below getCount, so list.get is called
                // in range.
                data = list.get(position);
            }
            return data;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_listview_alert2, parent, false);
                mViewHolder.lab = (TextView) convertView
                        .findViewById(R.id.lab);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // For a null or empty entry the label is not written.
            String data = getItem(position);
            if (!TextUtils.isEmpty(data)) {
                mViewHolder.lab.setText(data);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView lab;
            public ImageView check_img;
        }
    }

    private class SelectListAdapter extends BaseAdapter {
        public SelectListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            String data = null;
            if (list != null) {
                data = list.get(position);
            }
            return data;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Both the check image and the label are cached in the holder, so a reused row can
            // switch its check visibility without another lookup.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_listview_alert, parent, false);
                mViewHolder.check_img = (ImageView) convertView
                        .findViewById(R.id.check_img);
                mViewHolder.lab = (TextView) convertView
                        .findViewById(R.id.lab);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            String data = getItem(position);
            // The check image is shown for selectPosition and hidden for every other row.
            if (selectPosition == position) {
                mViewHolder.check_img.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.check_img.setVisibility(View.INVISIBLE);
            }
            // For a null or empty entry the label is not written, though the check image is still
            // set.
            if (!TextUtils.isEmpty(data)) {
                mViewHolder.lab.setText(data);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView lab;
            public ImageView check_img;
        }
    }

    public interface AlertListener {
        public void alert(int position);
    }

}
