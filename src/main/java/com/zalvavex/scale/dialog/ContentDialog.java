/*
 * Shows a block of text with a close icon, inflated from content_dialog_layout; tapping the icon
 * dismisses the dialog and nothing is reported back to the caller.
 */
package com.zalvavex.scale.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 自定义弹出框
 *
 */
public class ContentDialog extends Dialog implements View.OnClickListener {
    private String contentStr;

    public ContentDialog(Activity activity, String contentStr) {
        super(activity, R.style.MyDialog2);
        this.contentStr = contentStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.content_dialog_layout,
                null);
        setContentView(view);
        initView();
    }

    private void initView() {
        TextView content_lab = (TextView) findViewById(R.id.content_lab);
        // If contentStr is null or empty, the text already in the layout stays in place.
        if (!TextUtils.isEmpty(contentStr)) {
            content_lab.setText(contentStr);
        }
        ImageView close_btn=(ImageView)findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                // Closing reports nothing back, because this dialog has no listener.
                dismiss();
                break;
        }
    }

}
