/*
 * Supplies a three-page pager: a main page, a downloads page and a settings page. Each fragment is
 * created the first time getItem asks for its index and cached in a fixed slot, and the cached one
 * is returned after that; the downloads page is also exposed through getMainRightFragment.
 */
package com.obnedor.server.websocket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obnedor.server.websocket.fragment.MainFragment;
import com.obnedor.server.websocket.fragment.MyDownloadFragment;
import com.obnedor.server.websocket.fragment.SettingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    // One slot a page, so a page can be created whichever is requested first (a restored pager
    // asks only for the pages it did not restore).
    private List<Fragment> fragments = new ArrayList<>(Arrays.asList(new Fragment[3]));
    private FragmentManager mFm;
    /**
     * Set only when getItem creates page 1, so it stays null until then, and also when the pager
     * restored that page from saved state, since getItem is not called for restored pages.
     */
    private MyDownloadFragment mainRightFragment;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment = null;
        MainFragment mainLeftFragment;
        SettingFragment  settingFragment;
        // An index outside 0 to 2 matches no case and returns null; getCount keeps the pager's
        // requests within that range.
        switch (i) {

            case 0:
                fragment = fragments.get(0);

                if (fragment == null) {
                    mainLeftFragment = MainFragment.newInstance();
                    fragments.set(0, mainLeftFragment);
                    fragment = mainLeftFragment;
                }
                break;

            case 1:
                fragment = fragments.get(1);

                if (fragment == null) {
                    mainRightFragment = MyDownloadFragment.newInstance();
                    fragments.set(1, mainRightFragment);
                    fragment = mainRightFragment;
                }
                break;

            case 2:
                fragment = fragments.get(2);

                if (fragment == null) {
                    settingFragment = SettingFragment.newInstance();
                    fragments.set(2, settingFragment);
                    fragment = settingFragment;
                }
                break;

        }

        return fragment;
    }


    @Override
    public int getCount() {
        // Must agree with the three slots in fragments and the three cases in getItem.
        return 3;
    }


    public MyDownloadFragment getMainRightFragment() {
        return mainRightFragment;
    }
}
