package com.obnedor.server.websocket.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for the home pages of MainFragmentAdapter.
 */
public class DecoratorViewPager extends ViewPager {

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
