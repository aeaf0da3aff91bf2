/*
 * Shows the fixed menu from SmbData.getAddSambaMenu and acts on each choice by its type: type 0
 * opens SambaSearchActivity for a result, type 1 opens AddSambaDialog, and any other type shows a
 * not-yet-available toast. Focus changes reported by the adapter are forwarded to mListener when
 * it is set. When a started activity returns RESULT_OK, this fragment's activity also sets
 * RESULT_OK and finishes, passing the success one level up.
 */
package com.obnedor.server.websocket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.server.R;
import com.obnedor.server.bean.Samba;
import com.obnedor.server.websocket.activity.SambaSearchActivity;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.SambaAdapter;
import com.obnedor.server.websocket.base.BaseFragment;
import com.obnedor.server.websocket.dialog.AddSambaDialog;
import com.obnedor.server.websocket.util.SmbData;

public class SambaFragment extends BaseFragment {
    private final static String TAG = SambaFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private RelativeLayout mSmbNavLayout;// 路径布局
    private TextView mSmbNavTextView;// 路径目录
    private TextView mNothingSmbTextView;// 无samba时的提示
    private ProgressBar mProgress;// 加载
    private SambaAdapter sambaShareAdapter;
    /**
     * Static, so calling setSort on any instance changes it for all instances.
     */
    private static int mSort;
    /**
     * Receives the forwarded focus changes; callbacks are dropped while it is null.
     */
    private SambaAdapter.onFocusChangeListener mListener;


    public static SambaFragment newInstance() {
        return new SambaFragment();
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_samba, container, false);
        mSmbNavLayout = (RelativeLayout) view.findViewById(R.id.layout_smb_nav);
        mSmbNavTextView = (TextView) view.findViewById(R.id.tv_smb_nav);
        mNothingSmbTextView = (TextView) view.findViewById(R.id.nothing_smb);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.samba_listView);
        initAdapter();
        return view;
    }

    /**
     * Shows the navigation bar and hides the empty hint without checking the size of the menu
     * list.
     */
    private void initAdapter() {
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);
        mSmbNavLayout.setVisibility(View.VISIBLE);
        mNothingSmbTextView.setVisibility(View.GONE);
        mSmbNavTextView.setText("当前位置：添加samba共享（网上邻居）");
        sambaShareAdapter = new SambaAdapter(getActivity(), SmbData.getAddSambaMenu());
        sambaShareAdapter.setOnItemClickListener(new SambaAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(Samba obj) {
                if (obj.type == 0) {
                    Intent intent = new Intent(getActivity(), SambaSearchActivity.class);
                    // Request code 1000; onActivityResult does not check the code, so any child
                    // result with RESULT_OK finishes the activity.
                    startActivityForResult(intent, 1000);
                } else if (obj.type == 1) {
                    // The dialog is only constructed here; no reference to it is kept.
                    new AddSambaDialog(getActivity());
                } else {
                    Toast.makeText(getActivity(), "暂未开放！", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // The adapter's left and right focus events are relayed unchanged to mListener.
        sambaShareAdapter.setOnItemFocusChangeListener(new SambaAdapter.onFocusChangeListener() {
            @Override
            public void onItemLeftFocusChange(boolean b) {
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
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true); //跑马灯开启
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL));
        // Position 0 is handed to the adapter before it is attached to the list.
        sambaShareAdapter.setmPos(0);
        mRecyclerView.setAdapter(sambaShareAdapter);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled search, leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

}
