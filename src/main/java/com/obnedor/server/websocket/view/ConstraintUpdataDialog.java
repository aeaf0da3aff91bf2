package com.obnedor.server.websocket.view;

import android.content.Context;

import com.obnedor.server.websocket.dialog.MainUpdateDialog;

/**
 * The forced update dialog (layout constraint_updata_dialog) under its view-package name.
 */
public class ConstraintUpdataDialog extends MainUpdateDialog {

    public ConstraintUpdataDialog(Context context, String title, String apkUrl) {
        super(context, title, apkUrl);
    }
}
