/*
 * Loads recommended playlists when the host activity is ready and shows them in a five-column
 * RecyclerView grid once the first result arrives. A progress bar stays visible until the request
 * completes or fails. Clicking an item opens VideoDetialActivity with that playlist's id. The host
 * can step focus through the grid with setFocus2RightNext and setFocus2LeftNext, but the adapter
 * they use exists only after the subscriber's onNext has run initAdapter. The pending request is
 * unsubscribed in onDestroyView.
 */
package com.obnedor.server.websocket.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.R;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.ToastUtil;
import com.obnedor.server.websocket.activity.VideoDetialActivity;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.MoreVideoAdapter;
import com.obnedor.server.websocket.base.BaseFragment;

import java.util.List;

import rx.Subscriber;

/**
 * A simple {@link BaseFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MoreVideoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MoreVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreVideoFragment extends BaseFragment {
    private static final String TAG = MoreVideoFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    /**
     * The latest list delivered by getTuiJianVideo; initAdapter hands it to the adapter.
     */
    private List<PlayInfo> mPlayInfos;
    /**
     * Visible from inflation until the request either completes or fails.
     */
    private ProgressBar mProgressBar;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Null until the first onNext calls initAdapter.
     */
    private MoreVideoAdapter moreVideoAdapter;
    /**
     * Kept in a field so onDestroyView can cancel a request still in flight.
     */
    private Subscriber<List<PlayInfo>> moreVideoSubscriber;

    public MoreVideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MoreVideoFragment.
     */
    public static MoreVideoFragment newInstance() {
        return new MoreVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.e("onCreate");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ALog.e("onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_video, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ALog.e("onActivityCreated");
        // The request starts here because it needs getActivity(), which is available once the
        // activity is created.
        getTuiJianVideo();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        ALog.e("onAttach");
        super.onAttach(context);
        // The host must implement this fragment's listener interface, or attaching throws
        // immediately.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the views are destroyed keeps onNext and onCompleted from touching
        // mRecyclerView or mProgressBar after they are gone.
        if (moreVideoSubscriber != null && !moreVideoSubscriber.isUnsubscribed()) {
            moreVideoSubscriber.unsubscribe();
        }
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs from onNext. It builds the layout manager, the adapter over mPlayInfos, the click and
     * focus listeners, the animator and the divider, so it needs mRecyclerView from onCreateView.
     */
    private void initAdapter() {
        // Five items per row in the grid.
        final GridLayoutManager laymanger = new GridLayoutManager(getActivity(), 5);
        mRecyclerView.setLayoutManager(laymanger);

        moreVideoAdapter = new MoreVideoAdapter(getActivity(), mPlayInfos);
        moreVideoAdapter.setOnItemClickListener(new MoreVideoAdapter.onPlayClickListener() {
            @Override
            public void onItemClick(PlayInfo obj, int position) {
                // Unlike the advert tiles, a playlist is opened by playlistid with an empty
                // videoPath and type "4".
                Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
                intent.putExtra("playid", obj.playlistid);
                intent.putExtra("isVideo", true);
                intent.putExtra("videoPath", "");
                intent.putExtra("type", "4");
                startActivity(intent);
            }
        });
        moreVideoAdapter.setOnItemFocusChangeListener(new MoreVideoAdapter.onFocusChangeListener() {
            @Override
            public void onItemRightFocusChange(int pos) {
                // A focus change redraws only that position, which the adapter can then render
                // with or without its focus highlight.
                moreVideoAdapter.notifyItemChanged(pos);
            }
        });

        mRecyclerView.setAdapter(moreVideoAdapter);
        // 性能提高
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration removes DefaultItemAnimator's cross-fade on notifyItemChanged, so
        // the focus redraw appears at once.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.HORIZONTAL));
        moreVideoAdapter.setmPos(0);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Must only be called after the list has loaded, because moreVideoAdapter is created in
     * onNext; before that it is null.
     */
    public void setFocus2RightNext() {
        moreVideoAdapter.changeFocusToNextRight();
    }

    public void setFocus2LeftNext() {
        moreVideoAdapter.changeFocusToNextLeft();
    }

    /**
     * 获取推荐的视频
     */
    public void getTuiJianVideo() {
        // A new subscriber replaces the field on each call, so onDestroyView cancels only the
        // latest request.
        moreVideoSubscriber = new Subscriber<List<PlayInfo>>() {
            @Override
            public void onCompleted() {
                // onCompleted and onError are the two paths that hide the progress bar.
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                mProgressBar.setVisibility(View.INVISIBLE);
                e.printStackTrace();
                // A failure leaves the grid empty, hides the progress bar and shows a long toast.
                ToastUtil.showLongToastText("网络异常");
            }

            @Override
            public void onNext(List<PlayInfo> videoInfos) {
                // Each delivery replaces the list and rebuilds the adapter through initAdapter.
                mPlayInfos = videoInfos;
                initAdapter();
            }
        };

        // Passes the activity and the fixed arguments "500", 8 and 1 together with the subscriber;
        // the results arrive asynchronously.
        NewHttpMethodsManager.getInstance().getRecommendVideoInfo(getActivity(),"500", 8, 1, moreVideoSubscriber);
    }
}
