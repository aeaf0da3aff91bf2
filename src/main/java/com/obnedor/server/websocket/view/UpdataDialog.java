/*
 * Builder collects the title and positive action, and create inflates the layout, wires both
 * buttons and registers a receiver for download progress. startDownload and release act on state
 * that create sets up, so they must follow it.
 */
package com.obnedor.server.websocket.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnedor.server.R;

/**
 * Optional update prompt on the layout of MainUpdateDialog: the positive button runs the caller's
 * listener, startDownload switches to the progress bar fed by ApkDownloadService's broadcast.
 */
public class UpdataDialog extends Dialog {

    /**
     * The dialog only applies the UpdataDialog theme; all of its content comes from
     * Builder.create.
     */
    public UpdataDialog(Context context) {
        super(context, R.style.UpdataDialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * These four fields are null until create runs.
         */
        private LinearLayout ll_progress;
        private LinearLayout ll_update;
        private ProgressBar mProgressBar;
        private BroadcastReceiver msgReceiver;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public UpdataDialog create() {
            final UpdataDialog dialog = new UpdataDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.constraint_updata_dialog, null);
            ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress_con);
            ll_update = (LinearLayout) view.findViewById(R.id.ll_update_con);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            Button bt_ok = (Button) view.findViewById(R.id.positiveButton);
            bt_ok.setText(positiveText);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; the listener set by setPositiveButton
                    // before create receives it together with BUTTON_POSITIVE.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            view.findViewById(R.id.cancleButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling only dismisses the dialog; the progress receiver stays registered
                    // until release is called.
                    dialog.dismiss();
                }
            });
            msgReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast sets the bar to its "progress" extra, or to 0 when the extra
                    // is missing.
                    mProgressBar.setProgress(intent.getIntExtra("progress", 0));
                }
            };
            // The receiver is registered on the builder's context, so release must be called on
            // this same builder; unregistering twice throws IllegalArgumentException.
            context.registerReceiver(msgReceiver, new IntentFilter("com.example.communication.RECEIVER"));
            dialog.setContentView(view);
            return dialog;
        }

        public void startDownload() {
            // INVISIBLE keeps the update row's space in the layout while the progress row takes
            // over.
            ll_progress.setVisibility(View.VISIBLE);
            ll_update.setVisibility(View.INVISIBLE);
        }

        public void release() {
            // Call this once after each create, for example when the dialog goes away; otherwise
            // the receiver outlives the dialog.
            context.unregisterReceiver(msgReceiver);
        }
    }
}
