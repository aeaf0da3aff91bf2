/*
 * A MediaController that logs D-pad left and right key-down events and passes them to
 * IRemoteKeyListener instead of to MediaController. This happens only while its bar is showing and
 * a listener is set.
 */
package com.obnedor.server.websocket.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.obnedor.server.util.ALog;

public class CustomMediaController extends MediaController {
  IRemoteKeyListener iRemoteKeyListener;

    public CustomMediaController(Context context) {
        super(context);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(isShowing()){
            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT&&event.getAction()==KeyEvent.ACTION_DOWN){
                if (iRemoteKeyListener!=null){
                    ALog.d(event.toString());
                    iRemoteKeyListener.OnLeftKeyDown();
                    return true;
                }
            }else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT&&event.getAction()==KeyEvent.ACTION_DOWN){
                if (iRemoteKeyListener!=null){
                    ALog.d(event.toString());
                    iRemoteKeyListener.OnRightKeyDown();
                    return true;
                }
            }

        }
        // Key-up events, other keys, a hidden bar or a null listener all fall through to
        // MediaController's own dispatch.
        return super.dispatchKeyEvent(event);
    }
    public void setRemoteKeyListener(IRemoteKeyListener iRemoteKeyListener){
        this.iRemoteKeyListener=iRemoteKeyListener;
    }
    public  interface IRemoteKeyListener{
        void OnLeftKeyDown();
        void OnRightKeyDown();
    }
}
