/*
 * Shows network_broken_alert_dialog_layout in a dialog with the MyDialog2 style. No views are
 * wired up and initView is empty, so no result is reported to a caller.
 */
package com.zalvavex.scale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalvavex.scale.R;

/**
 * 网络断开提示框
 *
 */
public class NetworkBrokenAlertDialog extends Dialog {
    private boolean isNotice = false;

    public NetworkBrokenAlertDialog(Context context) {
        super(context, R.style.MyDialog2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(
                R.layout.network_broken_alert_dialog_layout, null);
        setContentView(view);
        initView();
    }

    private void initView() {

    }

}
