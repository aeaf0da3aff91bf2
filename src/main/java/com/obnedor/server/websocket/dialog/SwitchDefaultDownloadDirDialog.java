/*
 * Yes/no dialog shown at 40% of the display width as soon as it is built. OK calls
 * SwitchDirListener.switchDir when a listener is set and then closes. Cancel or a touch outside
 * only closes it.
 */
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

public class SwitchDefaultDownloadDirDialog extends Dialog implements View.OnClickListener {
    private SwitchDirListener switchDirListener;
    public void setSwitchDirListener(SwitchDirListener switchDirListener){
        this.switchDirListener = switchDirListener;
    }
    /**
     * The context must be an Activity, since it is cast to reach the WindowManager, and the dialog
     * is already showing when the constructor returns.
     */
    public SwitchDefaultDownloadDirDialog(Context context) {
        super(context, R.style.UpdataDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_switch_default_download, null);
        Button bt_cancel = (Button) view.findViewById(R.id.dialog_switch_cancel);
        Button bt_ok = (Button) view.findViewById(R.id.dialog_switch_ok);
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        WindowManager m = ((Activity) context).getWindowManager();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        lp.width = (int) (d.getWidth() * 0.4); // 宽度设置为屏幕的0.4
        dialogWindow.setAttributes(lp);
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_switch_cancel:
                cancel();
                break;
            case R.id.dialog_switch_ok:
                // The listener is read at click time, so setting it after construction still
                // works; without one, OK only closes.
                if(switchDirListener != null){
                    switchDirListener.switchDir();
                }
                cancel();
                break;
        }
    }
    public interface SwitchDirListener{
         void switchDir();
    }
}
