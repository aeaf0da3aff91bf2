/*
 * Shows a TV-style video browser made of a left list of eleven fixed categories and a right list
 * hosted by a VideoListFragment. onCreate reads the launch extras, builds the category list, then
 * adds the fragment, which gets the same Bundle plus the path, focus-count and progress views to
 * update. Clicking a category reloads the fragment by that category's type. onKeyDown moves focus
 * between the two lists using the DPAD left and right keys, reaching into the fragment's
 * mRecyclerView and adapter fields, so those must be set before keys arrive.
 */
package com.obnedor.server.websocket.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.bean.VideoType;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.VideoTypeAdapter;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.fragment.VideoListFragment;
import com.obnedor.server.websocket.util.SmbImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {
    /**
     * Launch extras kept so the same Bundle can be handed to the fragment in initView.
     */
    private Bundle bundle;
    private VideoListFragment mainFragment;
    private FragmentManager mFragmentMan;
    private TextView videoPath, focusSize;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private ImageView main_bg;
    private VideoTypeAdapter mAdapter;
    /**
     * All three flags default to false except leftRecyclerViewFocus; in initAdapter, isClearFocus
     * decides whether position 0 is preselected.
     */
    private boolean leftRecyclerViewFocus = true, rightRecyclerViewFocus = false, isClearFocus;
    private VideoTypeAdapter.onFocusChangeListener mListener;
    VideoType videoType;
    private int focusPostion = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initData();
        initView();
    }

    private void initData() {
        bundle = getIntent().getExtras();
        // Type 0 expects two Serializable lists under "StorageInfo" and "MainStartBean"; any other
        // type expects a "path" string. The lists are only logged here; the fragment reads the
        // Bundle itself.
        if (bundle.getInt("type") == 0) {
            List<StorageInfo> mStorageInfolist = (List<StorageInfo>) bundle.getSerializable("StorageInfo");
            List<MainStartBean> mListLite = (List<MainStartBean>) bundle.getSerializable("MainStartBean");

            Log.e("StorageInfo", "" + mStorageInfolist.size());
            Log.e("mListLite", "" + mListLite.size());
        } else {
            String path = bundle.getString("path");
            Log.e("path", "" + path);
        }
    }

    private void initView() {
        main_bg = (ImageView) findViewById(R.id.main_bg_img);
        main_bg.setBackgroundColor(getResources().getColor(R.color.main_new_bg));

        mRecyclerView = (RecyclerView) findViewById(R.id.left_navigation_layout_recyclerview);
        videoPath = (TextView) findViewById(R.id.videoPath);
        focusSize = (TextView) findViewById(R.id.focusSize);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        //recycleView
        initAdapter();

        //fragment
        mFragmentMan = getSupportFragmentManager();
        // initAdapter has already run, but its click listener reads mainFragment only when
        // clicked, so the field is set in time.
        mainFragment = VideoListFragment.getNewInstance(bundle, videoPath, focusSize, mProgressBar);
        // commit() is asynchronous, so the fragment's views may not exist right after this call.
        mFragmentMan.beginTransaction().add(R.id.right_top_main_layout, mainFragment).commit();
        //recycleview获取分类焦点
        mRecyclerView.requestFocus();


    }

    private void initAdapter() {
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(VideoListActivity.this);
        mRecyclerView.setLayoutManager(laymanger);

        mAdapter = new VideoTypeAdapter(this, getTypeData());
        mAdapter.setOnItemClickListener(new VideoTypeAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(VideoType obj) {
                //menuItem点击后刷新List
                mainFragment.setLastPosition();
                // The type value matches the entry's index in getTypeData, e.g. the third entry
                // reloads with type 2.
                mainFragment.refreshAsType(obj.type);
            }
        });

        mAdapter.setOnItemFocusChangeListener(new VideoTypeAdapter.onFocusChangeListener() {
            @Override
            public void onItemLeftFocusChange(boolean b) {
                // Nothing sets mListener on this screen, so focus changes are dropped while it is
                // unset.
                if (mListener != null) {
                    mListener.onItemLeftFocusChange(b);
                }
            }

            @Override
            public void onItemRightFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemRightFocusChange(b);
                }
            }
        });

        // The category count is fixed at eleven, so size changes never need a relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // A change duration of 0 removes the cross-fade when notifyDataSetChanged redraws the
        // selected category.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        if (!isClearFocus) {//切换到全部视频类型
            mAdapter.setmPos(0);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Both handlers read mainFragment fields, so a key pressed before the fragment's
                // list and adapter exist will fail.
                return dealRightKeyDown();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return dealLeftKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean dealLeftKeyDown() {
        // While a category has focus, returning true consumes LEFT so focus cannot leave the left
        // list.
        if (mRecyclerView.getFocusedChild() != null) {
            return true;
        } else if (mainFragment.mRecyclerView.getFocusedChild() != null) {
            // The tag must be an Integer holding the item position, or the unboxing cast throws.
            // Positions 0, 5, 10… send focus back to the categories. Then false is returned so the
            // system still handles the key. Any other position, e.g. 7, consumes LEFT.
            int focusPos = (int) mainFragment.mRecyclerView.getFocusedChild().getTag();
            if (focusPos % 5 == 0) {
                recyleViewHasFousceType();
            } else {
                if (mainFragment.mRecyclerView.getFocusedChild() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean dealRightKeyDown() {
        recyleViewHasFousceVideo();
        // Returns false even after moving focus, so the system still processes RIGHT; this ignores
        // the helper's return value.
        return false;
    }

    /**
     * 将焦点从分类列表移到右侧视频列表的首项
     */
    private boolean recyleViewHasFousceVideo() {
        // Focus moves only if the fragment's adapter exists. In that case the category list's
        // focus is cleared first, then the video list asks for focus, and it is redrawn with its
        // last position reset to 0.
        if (mainFragment.adapter != null) {
            mRecyclerView.clearFocus();
            mainFragment.mRecyclerView.requestFocus();
            mainFragment.adapter.setLastPos(0);
            mainFragment.adapter.notifyDataSetChanged();
            return true;
        }
        return true;
    }

    /**
     * Called from dealLeftKeyDown when focus leaves the video list from a position that is a
     * multiple of five. It clears the video list's focus, then runs restorePos and a full redraw
     * on the category adapter.
     */
    public void recyleViewHasFousceType() {
        if (mAdapter != null) {
            mainFragment.mRecyclerView.clearFocus();
            mAdapter.restorePos();
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 视频分类
     */
    private List<VideoType> getTypeData() {
        List<VideoType> list = new ArrayList<>();
        // The videoType field is reused for each entry, so after this method it holds the last
        // entry, type 10.
        videoType = new VideoType();
        videoType.type = 0;
        videoType.name = "全部";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 1;
        videoType.name = "4K电影";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 2;
        videoType.name = "3D电影";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 3;
        videoType.name = "动作";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 4;
        videoType.name = "喜剧";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 5;
        videoType.name = "爱情";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 6;
        videoType.name = "科幻";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 7;
        videoType.name = "战争";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 8;
        videoType.name = "惊悚";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 9;
        videoType.name = "武侠";
        list.add(videoType);
        videoType = new VideoType();
        videoType.type = 10;
        videoType.name = "其他";
        list.add(videoType);
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the SMB image cache when this activity is destroyed, passing this activity as the
        // context.
        SmbImageLoader.clearCache(this);
    }
}
