/*
 * Reuses the video-deletion dialog for Samba shortcuts by adapting its listener to the one-method
 * OnDeleteSMB interface.
 */
package com.obnedor.server.websocket.dialog;

import android.content.Context;

/**
 * Asks whether to delete a saved Samba shortcut: AffirmDeleteDialog, whose OK calls OnDeleteSMB.
 */
public class MainDeleteDialog extends AffirmDeleteDialog {

    public MainDeleteDialog(Context context) {
        super(context);
        setTv_title("确定删除该samba快捷方式？");
    }

    public void setOnDeleteSMBLisenter(final OnDeleteSMB onDeleteSMB) {
        // Replaces any listener set earlier; the exit-pattern callback is left empty.
        setOnDeleteVideoArrirmListener(new OnDeleteVideoArrirmListener() {
            @Override
            public void onDelete() {
                onDeleteSMB.onDeleteSMB();
            }

            @Override
            public void onExitSeletededPattern() {
            }
        });
    }

    public interface OnDeleteSMB {
        void onDeleteSMB();
    }
}
