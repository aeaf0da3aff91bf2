/*
 * Shows a modal dialog as soon as it is constructed, centred in its window, with touches outside
 * it and the back key both set not to cancel it. Its cancel button is the user's way out: the
 * button dismisses the dialog and finishes the Activity that created it.
 */
package com.obnedor.server.websocket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obnedor.server.R;

public class VendorDialog extends Dialog implements View.OnClickListener {


    Context mContext;
    /**
     * The context must be an Activity, because both the window-manager lookup below and finish()
     * in onClick cast it; any other Context fails with ClassCastException.
     */
    public VendorDialog(Context context){
        super(context, R.style.UpdataDialog);
        this.mContext = context;
        View  view = LayoutInflater.from(context).inflate(R.layout.vendor_dialog, null);
        Button bt_cancel = (Button) view.findViewById(R.id.cancleButton);
        bt_cancel.setOnClickListener(this);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        //获取对话框所在的窗体
        Window dialogWindow = getWindow();
        WindowManager m = ((Activity) mContext).getWindowManager();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        m.getDefaultDisplay();
        dialogWindow.setAttributes(lp);
        // show() is the last step of construction, after the content view and window gravity are
        // set, so creating the object is enough to display it.
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismissing before finish() takes the dialog off the Activity's window before that
            // Activity is torn down.
            case R.id.cancleButton:
                dismiss();
                ((Activity)mContext).finish();
                break;
        }
    }
}
