/*
 * Lets the user pick one string from a list shown in an LvListView inside a dialog, and hands the
 * pick to an LvSelectListener when OK is pressed. The chosen string lives in selectStr. The
 * constructor seeds it, and the LvListView's select callback overwrites it with the entry at the
 * reported position. On each layout change the first five child rows are scaled and faded so the
 * middle one stands out. The list then scrolls so that the entry equal to selectStr sits in that
 * middle slot.
 */
package com.zalvavex.scale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvavex.scale.R;
import com.zalvavex.scale.view.LvListView;

import java.util.ArrayList;

/**
 * 自定义弹出ListView框
 *
 */
public class LvListViewAlertDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ArrayList<String> list;
    private SelectListAdapter adapterS;
    private String title, selectStr;
    private LvSelectListener listener;
    private LvListView listview;

    /**
     * selectStr has to equal one of the entries for the list to open scrolled to it; a value with
     * no match leaves the scroll position unchanged.
     */
    public LvListViewAlertDialog(Context activity,
                               LvSelectListener listener, String title, ArrayList<String> list, String selectStr) {
        super(activity, R.style.MyDialog2);
        this.context = activity;
        this.listener = listener;
        this.title = title;
        this.list = list;
        this.selectStr = selectStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(
                R.layout.lvlistview_alert_dialog_layout, null);
        setContentView(view);
        initView();
    }

    private void initView() {
        TextView title_lab = (TextView) findViewById(R.id.title_lab);
        title_lab.setText(title);

        TextView btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        listview = (LvListView) findViewById(R.id.listview);
        adapterS = new SelectListAdapter();
        listview.setAdapter(adapterS);
        
        LvListView.LvListSelectListener mLvListSelectListener = new LvListView.LvListSelectListener() {

            @Override
            public void selectedPosition(int position) {
                try {
                    // An out-of-range position makes list.get throw, the exception is caught, and
                    // selectStr keeps its previous value.
                    selectStr=list.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        listview.setmLvListSelectListener(mLvListSelectListener);

        listview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    // Children 0 and 4 get scaleY 0.6 and alpha 0.4, children 1 and 3 get 0.8 and
                    // 0.6, and child 2 stays at full size. This makes the centre row of five stand
                    // out. getChildAt gives null for a missing child, and setScale skips it.
                    View view0 = listview.getChildAt(0);
                    setScale(view0, 0.6f, 0.4f);
                    View view1 = listview.getChildAt(1);
                    setScale(view1, 0.8f, 0.6f);
                    View view2 = listview.getChildAt(2);
                    setScale(view2, 1f, 1f);
                    View view3 = listview.getChildAt(3);
                    setScale(view3, 0.8f, 0.6f);
                    View view4 = listview.getChildAt(4);
                    setScale(view4, 0.6f, 0.4f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    int sizeY = list.size();
                    for (int i = 0; i < sizeY; i++) {
                        // The match is by text, not index, so among duplicate strings the first
                        // equal entry is used.
                        if (selectStr.equals(list.get(i))) {
                            try {
                                // The offset of two puts the match in the centre child slot; for
                                // example, a match at index 7 makes index 5 the first row, so rows
                                // 5 to 9 are laid out with 7 in the middle.
                                listview.setSelection(i - 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null views are ignored, so callers can pass getChildAt results for rows that are not
     * present.
     */
    public void setScale(View view, float scaleY, float alphato) {
        if (view != null) {
            view.setScaleY(scaleY);
            view.setAlpha(alphato);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    // Passes the latest selectStr, which is still the constructor value if the
                    // selection callback never fired.
                    listener.select(selectStr);
                }
                dismiss();
                break;
        }
    }

    private class SelectListAdapter extends BaseAdapter {
        public SelectListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int position) {
            String data = null;
            if (list != null && list.size() > position) {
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
                        R.layout.item_lv_listview, parent, false);
                mViewHolder.label = (TextView) convertView
                        .findViewById(R.id.label);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                String data = getItem(position);
                // A null or empty entry clears the label, so a reused row does not keep its old
                // text.
                if (!TextUtils.isEmpty(data)) {
                    mViewHolder.label.setText(data);
                } else {
                    mViewHolder.label.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView label;
        }
    }

    public interface LvSelectListener {
        public void select(String text);
    }

}
