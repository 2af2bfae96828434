/*
 * Pops up a short action menu for an item, with a cancel button and a list of either copy alone or
 * copy and delete, depending on the type passed in. initView builds the labels, hands them to a
 * private adapter and maps a row tap by its position to copyContent or deleteContent on the
 * listener. The dialog then cancels itself. The stored Context is used both to load the labels and
 * to inflate each row.
 */
package com.zalvavex.scale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.scale.R;

import java.util.ArrayList;

/**
 * 自定义弹出框
 *
 */
public class ItemMenuDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Type 1 gives only the copy row and type 2 gives copy followed by delete. Any other value
     * leaves the list empty, so only the cancel button shows.
     */
    private int type = 1;
    private ItemMenuDialogListener listener;

    public ItemMenuDialog(Context context, ItemMenuDialogListener listener,
                          int type) {
        super(context, R.style.MyDialog2);
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.item_menu_dialog_layout,
                null);
        setContentView(view);
        initView();
    }

    private void initView() {
        Resources res = context.getResources();
        TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        ArrayList<String> list = new ArrayList<>();
        // Row order matters, because the click handler treats position 0 as copy and position 1 as
        // delete, so the labels must be added in that order.
        switch (type) {
            case 1:
                list.add(res.getString(R.string.copy));
                break;
            case 2:
                list.add(res.getString(R.string.copy));
                list.add(res.getString(R.string.delete));
                break;
        }
        ListAdapter adapter = new ListAdapter();
        listview.setAdapter(adapter);
        // setList swaps in the new list and calls notifyDataSetChanged, so the rows appear even
        // though the adapter was attached first.
        adapter.setList(list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        if (listener != null) {
                            listener.copyContent();
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.deleteContent();
                        }
                        break;
                }
                // The dialog cancels after every row tap, whether or not a listener is set.
                cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancel();
                break;
        }
    }

    private class ListAdapter extends BaseAdapter {
        private ArrayList<String> list = new ArrayList<String>();

        public ListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // The list starts empty, but setList can assign null, and a null list counts as zero
            // rows.
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        public ArrayList<String> getList() {
            return list;
        }

        public void setList(ArrayList<String> list) {
            try {
                this.list = list;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getItem(int position) {
            String map = null;
            try {
                // A position at or past the end gives null, and getView then leaves that row's
                // label untouched.
                if (list != null && list.size() > position) {
                    map = list.get(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A new row is inflated, with its label cached in a ViewHolder tag, only when the
            // ListView has no old view to reuse.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_menu_item, parent, false);
                mViewHolder.lab = (TextView) convertView
                        .findViewById(R.id.lab);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            String map = getItem(position);
            // For a null or empty item the label is not written.
            if (!TextUtils.isEmpty(map)) {
                mViewHolder.lab.setText(map);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView lab;
        }
    }

    public interface ItemMenuDialogListener {
        public void copyContent();

        public void deleteContent();
    }

}
