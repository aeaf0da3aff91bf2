package com.obnedor.server.websocket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obnedor.server.R;

/**
 * Asks whether to delete a saved Samba shortcut; OK calls OnDeleteSMB and closes. Shown as soon
 * as it is built.
 */
public class MainDeleteDialog extends Dialog implements View.OnClickListener {
    private OnDeleteSMB onDeleteSMB;

    public MainDeleteDialog(Context context) {
        super(context, R.style.UpdataDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_main_delete, null);
        Button bt_cancel = (Button) view.findViewById(R.id.dialog_main_delete_cancel);
        Button bt_ok = (Button) view.findViewById(R.id.dialog_main_delete_ok);
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        WindowManager m = ((Activity) context).getWindowManager();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay();
        lp.width = (int) (d.getWidth() * 0.4);
        dialogWindow.setAttributes(lp);
        show();
    }

    public void setOnDeleteSMBLisenter(OnDeleteSMB onDeleteSMB) {
        this.onDeleteSMB = onDeleteSMB;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_main_delete_cancel:
                cancel();
                break;
            case R.id.dialog_main_delete_ok:
                if (onDeleteSMB != null) {
                    onDeleteSMB.onDeleteSMB();
                }
                cancel();
                break;
        }
    }

    public interface OnDeleteSMB {
        void onDeleteSMB();
    }
}
