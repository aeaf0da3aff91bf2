/*
 * Hosts MoreVideoFragment over a background image and forwards left and right D-pad presses to it.
 * onCreate inflates the layout, loads the background through ImageLoaderUtils and adds the
 * fragment to the content container. onDestroy hands the image view to ViewUtil before the
 * activity is torn down.
 */
package com.obnedor.server.websocket.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obnedor.server.R;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.fragment.MoreVideoFragment;
import com.obnedor.server.websocket.util.ViewUtil;

public class MoreVideoActivity extends BaseActivity implements MoreVideoFragment.OnFragmentInteractionListener {

    private static final String TAG = MoreVideoActivity.class.getSimpleName();

    private MoreVideoFragment mMoreVideoFragment;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_video);
        initView();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.imageView);
        // Because the application context is passed, the Glide request follows the application's
        // lifecycle rather than this activity's.
        ImageLoaderUtils.displayImage(getApplicationContext(), imageView, R.drawable.main_bg);
        mMoreVideoFragment = MoreVideoFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.content, mMoreVideoFragment).commit();
    }

    @Override
    protected void onDestroy() {
        ViewUtil.releaseImageViewResouce(imageView);
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown runs for every key, including the two forwarded ones, so the default key
        // handling still takes place.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//右键
            if (mMoreVideoFragment != null) {
                mMoreVideoFragment.setFocus2RightNext();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//左键
            if (mMoreVideoFragment != null) {
                mMoreVideoFragment.setFocus2LeftNext();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
