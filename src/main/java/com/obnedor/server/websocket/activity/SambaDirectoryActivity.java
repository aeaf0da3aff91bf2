/*
 * Shows SambaDirectoryFragment on a solid-color background and passes it the extras the activity
 * was started with. onCreate reads the extras before initView so they exist when the fragment is
 * created.
 */
package com.obnedor.server.websocket.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.obnedor.server.R;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.fragment.SambaDirectoryFragment;

/**
 * @Description: Samba directory user interface.
 */

public class SambaDirectoryActivity extends BaseActivity {

    private ImageView imageView;
    private FragmentManager mFragmentMan;
    private SambaDirectoryFragment sambaShareDirectoryFragment;
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samba);
        // getExtras() returns null when the intent carries no extras, and that null is handed to
        // the fragment unchanged.
        bundle = this.getIntent().getExtras();
        initView();
    }

    private void initView(){
        imageView = (ImageView) findViewById(R.id.main_bg_img);
        imageView.setBackgroundColor(getResources().getColor(R.color.main_new_bg));
        mFragmentMan = getSupportFragmentManager();
        sambaShareDirectoryFragment = SambaDirectoryFragment.newInstance();
        // The bundle is set before commit(), which only schedules the add, so the fragment already
        // holds it when its own lifecycle callbacks run.
        sambaShareDirectoryFragment.setBundleData(bundle);
        mFragmentMan.beginTransaction().add(R.id.content, sambaShareDirectoryFragment).commit();
    }

}
