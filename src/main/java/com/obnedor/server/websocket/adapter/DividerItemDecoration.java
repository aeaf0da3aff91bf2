package com.obnedor.server.websocket.adapter;

import android.content.Context;

/**
 * Divider between RecyclerView rows; orientation 0 horizontal, 1 vertical.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
