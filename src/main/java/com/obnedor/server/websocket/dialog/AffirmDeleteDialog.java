/*
 * Confirmation dialog that shows itself at 40% of the display width as soon as it is built. OK
 * calls one of the two listener methods, chosen by mDeleteValues, and then closes. Cancel or a
 * touch outside only closes it. The title and the mode are set after construction, while the
 * dialog is already showing; both are read at display or click time.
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
import android.widget.TextView;

import com.obnedor.server.R;

public class AffirmDeleteDialog extends Dialog implements View.OnClickListener {
    private OnDeleteVideoArrirmListener onDeleteVideoArrirmListener;
    /**
     * 1 selects onExitSeletededPattern; any other value, including the default 0, selects
     * onDelete.
     */
    private int mDeleteValues = 0;
    private TextView tv_title;

    /**
     * The context must be an Activity, since it is cast to reach the WindowManager.
     */
    public AffirmDeleteDialog(Context context) {
        super(context, R.style.UpdataDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_affirm_delete, null);
        tv_title = (TextView) view.findViewById(R.id.dialog_tv_title);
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

    public void setOnDeleteVideoArrirmListener(OnDeleteVideoArrirmListener onDeleteVideoArrirmListener) {
        this.onDeleteVideoArrirmListener = onDeleteVideoArrirmListener;
    }
    /**
     * The dialog is already on screen by now, so the new title appears right away.
     */
    public void setTv_title(String string){
        tv_title.setText(string);
    }
    public void setDeleteValues(int deleteValues) {
        this.mDeleteValues = deleteValues;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_switch_cancel:
                cancel();
                break;
            case R.id.dialog_switch_ok:
                // Without a listener, OK just closes the dialog like Cancel.
                if (onDeleteVideoArrirmListener != null) {
                    if(mDeleteValues == 1 ) {
                        onDeleteVideoArrirmListener.onExitSeletededPattern();
                    }else {
                        onDeleteVideoArrirmListener.onDelete();
                    }
                }
                cancel();
                break;
        }
    }

    public interface OnDeleteVideoArrirmListener {
        void onDelete();
        void onExitSeletededPattern();
    }
}
