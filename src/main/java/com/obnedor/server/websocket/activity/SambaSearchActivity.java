/*
 * Shows SambaSearchFragment on a solid-color background, using the same layout as the other Samba
 * screens. It closes when the activity started with request code 1000 reports success. initView
 * colors the background view and adds the fragment to the content container.
 */
package com.obnedor.server.websocket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.obnedor.server.R;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.fragment.SambaSearchFragment;

/**
 * @Description: Samba search user interface.
 */

public class SambaSearchActivity extends BaseActivity {

    private ImageView imageView;
    private FragmentManager mFragmentMan;
    private SambaSearchFragment sambaShareSearchFragment;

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
        sambaShareSearchFragment = SambaSearchFragment.newInstance();
        mFragmentMan.beginTransaction().add(R.id.content, sambaShareSearchFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass. Any other request code, or a cancelled result for 1000, leaves
        // the screen open, and super runs first so fragments still receive their results.
        if(requestCode==1000) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
