/*
 * Update prompt that shows the new version in its title. On confirm it swaps the buttons for a
 * progress bar and starts ApkDownloadService with the APK URL in the "downloadurl" extra. A
 * receiver registered in the constructor for "com.example.communication.RECEIVER" copies each
 * broadcast's int "progress" extra into the bar. Cancel finishes the host Activity, and neither
 * back nor an outside touch can close the dialog. release unregisters that receiver; it belongs
 * after the dialog is done, and only once, because unregistering a receiver that is not registered
 * throws IllegalArgumentException.
 */
package com.obnedor.server.websocket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.server.ApkDownloadService;

public class MainUpdateDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    TextView titleView;
    String mTitle ;
    String mApkUrl;
    LinearLayout ll_progress;
    LinearLayout ll_update;
    ProgressBar mProgressBar;
    MsgReceiver msgReceiver;
    public MainUpdateDialog(Context context,String title,
                            String apkUrl) {
        super(context, R.style.UpdataDialog);
        this.mContext = context;
        this.mTitle = title;
        this.mApkUrl = apkUrl;

        View view = LayoutInflater.from(context).inflate(R.layout.constraint_updata_dialog, null);
        ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress_con);
        ll_update = (LinearLayout) view.findViewById(R.id.ll_update_con);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        titleView = (TextView) view.findViewById(R.id.title);
        Button bt_cancel = (Button) view.findViewById(R.id.cancleButton);
        Button bt_ok = (Button) view.findViewById(R.id.positiveButton);
        titleView.setText("发现新版本"+title);
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        /**
         * 动态注册广播
         */
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Registered on the caller's context; release unregisters through the same mContext.
        context.registerReceiver(msgReceiver, intentFilter);

        setContentView(view);
        // With both set to false, the only ways out are the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager m = ((Activity) context).getWindowManager();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        m.getDefaultDisplay();
        dialogWindow.setAttributes(lp);
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancleButton:
                ((Activity) mContext).finish();
                break;
            case R.id.positiveButton:
                ll_progress.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button row's space, so the layout does not shift when the
                // progress row appears.
                ll_update.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(mContext,ApkDownloadService.class);
                intent.putExtra("downloadurl", mApkUrl);
                // The download runs in the service; this dialog learns of progress only through
                // the broadcasts handled by MsgReceiver.
                mContext.startService(intent);
                break;
        }
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra resets the bar to 0.
            int progress = intent.getIntExtra("progress", 0);
            mProgressBar.setProgress(progress);

        }
    }
    public void release(){
        mContext.unregisterReceiver(msgReceiver);
    }
}
