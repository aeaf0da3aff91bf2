// Stand-in for the DRM vendor's SDK (not rebuilt): the agent notification listener type.
package com.unitend.udrm.util;

public interface UdrmPlayerListener {

    interface OnUdrmNotifyListener {
        void onUdrmNotify(int event, String msg);
    }
}
