/*
 * Shows SambaFragment on a solid-color background and closes itself when a started activity
 * returns RESULT_OK. initView colors the background view and adds the fragment to the content
 * container. onActivityResult ignores the request code, so any successful result ends this screen.
 */
package com.obnedor.server.websocket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.obnedor.server.R;
import com.obnedor.server.util.ALog;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.fragment.SambaFragment;

/**
 * @Description: Samba user interface.
 * We can access Samba share file by this UI.
 */

public class SambaActivity extends BaseActivity {

    private ImageView imageView;
    private FragmentManager mFragmentMan;
    private SambaFragment sambaShareSettingFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samba);
        initView();
    }

    private void initView(){
        imageView = (ImageView) findViewById(R.id.main_bg_img);
        imageView.setBackgroundColor(getResources().getColor(R.color.main_new_bg));
        mFragmentMan = getSupportFragmentManager();
        sambaShareSettingFragment = SambaFragment.newInstance();
        mFragmentMan.beginTransaction().add(R.id.content, sambaShareSettingFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets FragmentActivity pass the result to a fragment that requested
        // it before finish() closes the screen. Cancelled or other result codes leave the screen
        // open.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            ALog.d("SambaActivity_onActivityResult");
            finish();
        }
    }
}
