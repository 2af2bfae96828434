/*
 * Shows a title, a message and a single button whose text the caller supplies. Pressing the button
 * only dismisses the dialog, with no callback to the caller.
 */
package com.zalvavex.scale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 自定义弹出框
 *
 */
public class SimpleAlertDialog extends Dialog implements View.OnClickListener {
    private String title, content, okStr;

    public SimpleAlertDialog(Context context,
                             String title, String content, String okStr) {
        super(context, R.style.MyDialog2);
        this.content = content;
        this.okStr = okStr;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.simple_alert_dialog_layout,
                null);
        setContentView(view);
        initView();
    }

    private void initView() {
        TextView title_lab = (TextView) findViewById(R.id.title_lab);
        TextView content_lab = (TextView) findViewById(R.id.content_lab);
        TextView btn_ok = (TextView) findViewById(R.id.btn_ok);
        // All three strings are written unconditionally, so a null argument leaves that view empty
        // instead of keeping the layout's default text.
        title_lab.setText(title);
        content_lab.setText(content);
        btn_ok.setText(okStr);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // No result is reported, so a caller learns of the close only through an
                // OnDismissListener set on the dialog.
                dismiss();
                break;
        }
    }

}
