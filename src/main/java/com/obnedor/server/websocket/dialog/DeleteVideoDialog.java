/*
 * Side panel dialog placed at the right edge, as tall as the display and 15% of its width, using
 * the dialog_delete_video window animation. It holds a delete button and a multi-select button.
 * Delete notifies the listener and closes the panel. Multi-select notifies the listener but leaves
 * the panel open, so the caller can relabel the button through setButtonText. The panel is shown
 * during construction, and the listener is read at click time, so it can be set afterwards.
 */
package com.obnedor.server.websocket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obnedor.server.R;

public class DeleteVideoDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    private Button bt_seleted;
    private OnDeleteVideo onDeleteVideoLisenter ;

    public void setOnDeleteVideoLisenter(OnDeleteVideo onDeleteVideoLisenter) {
        this.onDeleteVideoLisenter = onDeleteVideoLisenter;
    }


    public DeleteVideoDialog(Context context) {

        super(context, R.style.DeleteVideoDialog);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_video, null);
        bt_seleted = (Button) view.findViewById(R.id.dialog_main_seleted_bt);
        Button bt_delete = (Button) view.findViewById(R.id.dialog_main_delete_bt);
        bt_seleted.setOnClickListener(this);
        bt_delete.setOnClickListener(this);

        setContentView(view);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The cast requires the context to be an Activity.
        WindowManager m = ((Activity) context).getWindowManager();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.RIGHT);
        dialogWindow.setWindowAnimations(R.style.dialog_delete_video);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        // On a 1920x1080 display the panel is (int)(1920 * 0.15) = 288 pixels wide and 1080 pixels
        // tall.
        lp.width = (int) (d.getWidth() * 0.15); // 宽度设置为屏幕的0.15
        lp.height =  d.getHeight() ; // 高度设置为屏幕高度
        dialogWindow.setAttributes(lp);
        this.show();
    }
    /**
     * true shows the "exit multi-select" label and false shows "multi-select"; the caller passes
     * the current selection mode.
     */
    public void setButtonText(boolean isCheck){
        if(isCheck){
            bt_seleted.setText("退出多选");
        }else{
            bt_seleted.setText("多选");
        }
    }



    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_main_delete_bt:
                if(onDeleteVideoLisenter != null){
                    onDeleteVideoLisenter.onDeleteVideo();
                }
                cancel();
                break;
            // Unlike delete, this leaves the panel open so the mode can be toggled again.
            case R.id.dialog_main_seleted_bt:
                if(onDeleteVideoLisenter != null){
                    onDeleteVideoLisenter.onSeletedVideo();
                }
                break;
        }
    }
    public interface OnDeleteVideo{
         void onDeleteVideo();
         void onSeletedVideo();
    }
}
