/*
 * Shows a confirm dialog with a message, an OK button and a cancel button, built from
 * alert_dialog_layout when onCreate runs. Each constructor stores exactly one of three callback
 * types, and onClick sends the OK press to whichever one is set; only AlertListener3 also hears
 * about cancel. The two constructors that take isNotice load the notice_title string so initView
 * can put it in the title view, while the other two leave the layout's own title.
 */
package com.zalvavex.scale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scale.R;

/**
 * 自定义弹出框
 *
 */
public class AlertDialog extends Dialog implements View.OnClickListener {
    private TextView btn_cancel, btn_ok;
    private String content, okStr, titleStr;
    /**
     * Returned unchanged through AlertListener.alert, so the caller can tell which item the
     * confirmation was for.
     */
    private int position;
    private AlertListener listener;
    private AlertListener2 listener2;
    private AlertListener3 listener3;
    /**
     * Stays false unless a notice constructor sets it, and initView writes titleStr into the title
     * only when it is true.
     */
    private boolean isNotice = false;

    public AlertDialog(Context context,
                       AlertListener2 listener2, String content,String okStr) {
        super(context, R.style.MyDialog2);
        this.listener2 = listener2;
        this.content = content;
        this.okStr = okStr;
    }

    public AlertDialog(Context context,
                       AlertListener2 listener2, String content, boolean isNotice) {
        super(context, R.style.MyDialog2);
        this.listener2 = listener2;
        this.content = content;
        this.isNotice = isNotice;
        titleStr = context.getResources().getString(R.string.notice_title);
    }

    public AlertDialog(Context context,
                       AlertListener3 listener3, String content, boolean isNotice) {
        super(context, R.style.MyDialog2);
        this.listener3 = listener3;
        this.content = content;
        this.isNotice = isNotice;
        titleStr = context.getResources().getString(R.string.notice_title);
    }

    public AlertDialog(Context context,
                       AlertListener listener, String content,String okStr,int position) {
        super(context, R.style.MyDialog2);
        this.listener = listener;
        this.content = content;
        this.position=position;
        this.okStr = okStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_layout,
                null);
        setContentView(view);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (isNotice) {
            tv_title.setText(titleStr);
        }

        TextView content_lab = (TextView) findViewById(R.id.content_lab);
        content_lab.setText(content);

        btn_ok = (TextView) findViewById(R.id.btn_ok);
        // A null or empty okStr keeps the layout's default button text.
        if (!TextUtils.isEmpty(okStr)) {
            btn_ok.setText(okStr);
        }
        btn_ok.setOnClickListener(this);

        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The dialog is dismissed before any listener runs, and every non-null listener is
                // then called in turn.
                dismiss();
                if (listener != null) {
                    listener.alert(position);
                }
                if (listener2 != null) {
                    listener2.alert();
                }
                if (listener3 != null) {
                    listener3.sure();
                }
                break;
            case R.id.btn_cancel:
                // Cancel reaches only AlertListener3, and holders of the other two listener types
                // get no callback when the user cancels.
                if (listener3 != null) {
                    listener3.cancel();
                }
                dismiss();
                break;
        }
    }

    public interface AlertListener {
        public void alert(int position);
    }

    public interface AlertListener2 {
        public void alert();
    }

    public interface AlertListener3 {
        public void sure();

        public void cancel();
    }
}
