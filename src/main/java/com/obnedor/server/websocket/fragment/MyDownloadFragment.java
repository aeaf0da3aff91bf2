/*
 * Shows downloaded videos in a five-column grid beside a list of eleven categories, and filters
 * the grid by the category picked. refreshItem loads every play row and drops those with isvalid
 * 0. For type 0 it keeps all of them; for any other type it reads each video's info.txt JSON and
 * lets infoData copy the matches into playInfosList. initDBData then reverses that list and hands
 * it to the grid adapter. Reloads come from a category click, a SWITCH_DEFAULT_DIR broadcast and
 * content changes under BaseDao.CONTENT_URI. setTitleTips must be called before the view is
 * created, and the host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.obnedor.server.websocket.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnedor.server.App;
import com.obnedor.server.R;
import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.bean.VideoType;
import com.obnedor.server.dbase.BaseDao;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.websocket.activity.VideoDetialActivity;
import com.obnedor.server.websocket.adapter.DividerItemDecoration;
import com.obnedor.server.websocket.adapter.ListLocalVideoAdapter;
import com.obnedor.server.websocket.adapter.VideoTypeAdapter;
import com.obnedor.server.websocket.base.BaseFragment;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link BaseFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MyDownloadFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyDownloadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyDownloadFragment extends BaseFragment {
	public static final String FINISH_SCANNER = "finish_scanner";
	public static final String START_SANNER = "start_sanner";
	/**
	 * Broadcast action that only resets the category to all (0) without reloading; the next reload
	 * then lists every valid video.
	 */
	public static final String ADD_VIDEO_SHOW = "add_video_show";
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	VideoType videoType;
	/**
	 * All valid play rows from the last query, before category filtering; each query replaces this
	 * list rather than refilling it.
	 */
	private List<PlayInfo> playInfos = new ArrayList<>();
	/**
	 * Filtered rows shown in the grid; the same instance goes to the adapter at construction and
	 * again through setData, so it is cleared and refilled in place.
	 */
	public List<PlayInfo> playInfosList = new ArrayList<>();
	private VideoTypeAdapter mTypeAdapter;
	private ListLocalVideoAdapter listLocalVideoAdapter;
	public RecyclerView mTypeRecycleView;
	public RecyclerView mVideoRecyclerView;
	private String mParam1;
	private String mParam2;
	private TextView mPathTextView;
	private TextView mFocusTextView;
	private TextView mNoVideoTextView;
	private TextView mTips;
	private ProgressBar mProgressBar;
	private boolean isClearFocus;
	/**
	 * Current category, matching the type values built in getTypeData: 0 lists all, 1 to 10 filter
	 * through infoData.
	 */
	private int mType = 0;
	/**
	 * Broadcast action for a changed default storage directory; it triggers a reload and resets
	 * the grid's last position to 0.
	 */
	public static final String SWITCH_DEFAULT_DIR = "switch_default_dir";
	private View mScrollBar;

	/**
	 * Reloads the grid when content under BaseDao.CONTENT_URI changes, delivered on the looper of
	 * the thread that built the fragment. It is registered only between onActivityCreated and
	 * onDestroyView, so the views initDBData touches exist whenever it can fire.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			ALog.d("ContentObserver==");
			initDBData();
		}
	};
	/**
	 * Must be called before onCreateView, which makes this view visible at once; onHiddenChanged
	 * toggles it afterwards.
	 */
	public void setTitleTips(TextView mTips) {
		this.mTips = mTips;
	}

	public MyDownloadFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MyDownloadFragment.
	 */
	public static MyDownloadFragment newInstance(String param1, String param2) {
		// The two strings are read back into mParam1 and mParam2 in onCreate.
		MyDownloadFragment fragment = new MyDownloadFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public static MyDownloadFragment newInstance() {
		return new MyDownloadFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SWITCH_DEFAULT_DIR);
		intentFilter.addAction(ADD_VIDEO_SHOW);
		// The receiver lives from onCreate to onDestroy, longer than the views, so it can fire
		// before onCreateView; onReceive reloads only once the adapter exists for that reason.
		getActivity().registerReceiver(myBroadCast, intentFilter);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	private BroadcastReceiver myBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SWITCH_DEFAULT_DIR)) {
				//默认播放目录已经更改
				if(listLocalVideoAdapter != null){
					initDBData();
					listLocalVideoAdapter.setLastPos(0);
				}
			}else if(intent.getAction().equals(ADD_VIDEO_SHOW)){
				// Only resets the category here; the grid keeps its current rows until something
				// reloads.
				mType = 0;
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_main_right, container, false);
		// mTips comes from setTitleTips; if that was never called this line throws.
		mTips.setVisibility(View.VISIBLE);
		mTypeRecycleView = (RecyclerView)view.findViewById(R.id.left_navigation_layout_recyclerview);
		mVideoRecyclerView = (RecyclerView)view.findViewById(R.id.right_navigation_layout_recyclerview);
		mPathTextView = (TextView)view.findViewById(R.id.videoPath);
		mFocusTextView = (TextView)view.findViewById(R.id.focusSize);
		mNoVideoTextView = (TextView)view.findViewById(R.id.fragment_no_video_tv);
		mProgressBar = (ProgressBar)view.findViewById(R.id.mProgressBar);

		mScrollBar = view.findViewById(R.id.scroll_bar);

		// Cleared before initAdapter hands this list to the adapter, so a recreated view starts
		// without stale rows.
		playInfosList.clear();
		// initAdapter must run first, because initDBData calls setData on the adapter it creates.
		initAdapter();
		initDBData();
		return view;
	}

	private void initDBData() {
		mProgressBar.setVisibility(View.VISIBLE);
		refreshItem();
		// Shows the query order reversed, e.g. rows A, B, C from the DAO appear as C, B, A.
		Collections.reverse(playInfosList);
		listLocalVideoAdapter.setData(playInfosList);
		listLocalVideoAdapter.notifyDataSetChanged();
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			mTips.setVisibility(View.INVISIBLE);
			ALog.e("onHiddenChanged -- 不可见");
		} else {
			mTips.setVisibility(View.VISIBLE);
			ALog.e( "onHiddenChanged -- 可见");
		}
	}

	/**
	 * Registers the observer with notifyForDescendants true, so changes on sub-URIs of CONTENT_URI
	 * also trigger a reload.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Gives focus to the first grid cell, but only if some cell is already laid out.
		if (mVideoRecyclerView.getChildCount() >0){
			mVideoRecyclerView.getChildAt(0).requestFocus();
		}

		//注册监听
		getActivity().getContentResolver().registerContentObserver(BaseDao.CONTENT_URI, true,mObserver);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//解注册观察者
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(myBroadCast);
	}


	private void initAdapter()
	{
		RecyclerView.LayoutManager typeLaymanger = new LinearLayoutManager(getActivity());
		mTypeRecycleView.setLayoutManager(typeLaymanger);

		mTypeAdapter = new VideoTypeAdapter(getActivity(),getTypeData());
		mTypeAdapter.setOnItemClickListener(new VideoTypeAdapter.OnItemClickListViewListener() {
			@Override
			public void onItemClick(VideoType obj) {
				// Drops the grid's current position before switching category. Clearing the list
				// first means that with no storage path saved the grid ends up empty instead of
				// keeping the previous category's rows.
				listLocalVideoAdapter.setPos(-1);
				mType = obj.type;
				playInfosList.clear();
				initDBData();

			}
		});
		mTypeRecycleView.setHasFixedSize(true);
		mTypeRecycleView.setSelected(true);
		RecyclerView.ItemAnimator animator= new DefaultItemAnimator();
		// Zero change duration makes item changes redraw without a cross-fade.
		animator.setChangeDuration(0);
		mTypeRecycleView.setItemAnimator(animator);
		mTypeRecycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		//没有点击的时候上次是没有焦点的，但是点击后又要重置焦点，记得点击的时候要清除上次的焦点
		if(!isClearFocus){
			// Highlights the first category (type 0, all) unless setClearFocus(true) was called
			// before the view was created.
			mTypeAdapter.setmPos(0);
		}
		mTypeRecycleView.setAdapter(mTypeAdapter);



		// Five columns, so the ten-item scroll bar threshold in refreshItem equals two full rows.
		final GridLayoutManager videoLaymanger = new GridLayoutManager(getActivity(),5);
		mVideoRecyclerView.setLayoutManager(videoLaymanger);

		listLocalVideoAdapter = new ListLocalVideoAdapter(getActivity(),playInfosList,mPathTextView,mFocusTextView,1);
		listLocalVideoAdapter.setOnItemClickListener(new ListLocalVideoAdapter.onPlayClickListener() {
			@Override
			public void onItemClick(PlayInfo obj) {
				    // The PlayInfo itself goes in as an extra, so it must be Serializable or
				    // Parcelable; its name is also sent under playname.
				    Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
					intent.putExtra("playinfo",obj);
					intent.putExtra("playname",obj.name);
					startActivity(intent);
			}
		});

		mVideoRecyclerView.setHasFixedSize(true);
		mVideoRecyclerView.setSelected(true);
		RecyclerView.ItemAnimator videoAnimator = new DefaultItemAnimator();
		videoAnimator.setChangeDuration(0);
		mVideoRecyclerView.setItemAnimator(videoAnimator);
		mVideoRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		mVideoRecyclerView.setAdapter(listLocalVideoAdapter);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	private OnFragmentInteractionListener mListener;

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
		/*
		 * 点击左侧listview的回调
		 */
	 	void onMyDownloadFragment2Right(boolean isRight);
		 /*
		  *点击右边recycleview的回调
		  */
		void onMyDownloadFragment2Left(boolean isLeft);

	}

	/**
	 * Rebuilds playInfos and playInfosList for the current mType and updates the empty label and
	 * scroll bar. With no storage path saved it changes nothing. A SQLException from the query is
	 * only printed, which leaves both lists empty and the labels unchanged.
	 */
	public void refreshItem(){

		String path = App.SHAR_PREF.getString("pref_video_storage",null);

		if (path != null && !path.isEmpty() ) {
			playInfos.clear();
			playInfosList.clear();
			try {
				playInfos = PlayDao.getInstance().queryForAll();


				//剔除删除的无效视频
				for(int i = 0; i<playInfos.size(); i ++){
					ALog.e("refreshItem=="+playInfos.get(i).toString());
					if(playInfos.get(i).isvalid == 0){
						playInfos.remove(playInfos.get(i));
						// Stepping i back after a removal rechecks the row that shifted into this
						// slot; with [a, b, c] where a and b are invalid, i=0 removes a, b now at
						// 0 is checked and removed, then c is kept.
						i --;
					}
				}

				ALog.d("playInfos=="+playInfos.size());

				// Type 0 never reads info files, so it lists valid videos even when no info.txt
				// exists.
				if(mType == 0){

					//全部分类
					playInfosList.addAll(playInfos);
				}else{

					//找出符合分类的item
					for(int i = 0;i < playInfos.size();i ++){
						// Looks up the video row whose playid column equals this play row's
						// playlistid.
						VideoInfo videoInfo = getVideoInfo(playInfos.get(i));
						// A subscribed series with no episode yet has no video row and no info file.
						if (videoInfo == null) continue;

						 // The info file sits under the storage root. For example, root "/mnt/usb"
						 // with playlistid 12 and id 34 gives
						 // "/mnt/usb/Android/data/obnedor/12/34/info.txt". In a filtered view, an
						 // item without this file is never added.
						 String info = App.SHAR_PREF.getString("pref_video_storage",null) + "/Android/data/obnedor/"
								 +videoInfo.playlistid + File.separator + videoInfo.id+ File.separator +"info.txt";
						ALog.d("info_txt_path == "+info);

						File infoFile = new File(info);
						if(infoFile.exists()){
							String jsonStr = JsonCacheUtil.readJson(infoFile.getPath());
							// infoData appends the row to playInfosList itself when its JSON
							// matches mType.
							infoData(jsonStr,playInfos.get(i));
						}
					}
				}

				/*
				 *没有视频时，显示 无视频 字样
				 */
				if(playInfosList.size() == 0){
					// Acts only when the label was hidden, so 0/0 is written when the grid turns
					// empty, not on every reload.
					if(mNoVideoTextView.getVisibility() == View.GONE || mNoVideoTextView.getVisibility() == View.INVISIBLE){
						mNoVideoTextView.setVisibility(View.VISIBLE);
						mFocusTextView.setText("0/0");
					}
				}else{
					if(mNoVideoTextView.getVisibility() == View.VISIBLE){
						mNoVideoTextView.setVisibility(View.INVISIBLE);
						// Shows the counter again once the list stops being empty.
						mFocusTextView.setVisibility(View.VISIBLE);
					}
				}
				/*
				 *视频超过10个时，才显示滚动条
				 */
				if(playInfosList.size()<11){
					// Up to 10 items hides the scroll bar; an 11th item shows it.
					mScrollBar.setVisibility(View.INVISIBLE);
					mVideoRecyclerView.setVerticalScrollBarEnabled(false);
				}else{
					mScrollBar.setVisibility(View.VISIBLE);
					mVideoRecyclerView.setVerticalScrollBarEnabled(true);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}else {
			ALog.d("没有存储信息");
		}

	}


	/**
	 * This adds the video to playInfosList when its info JSON matches the current mType. A key
	 * missing from the JSON, or text that fails to parse, leaves the matching value empty. Type 10
	 * accepts only categories that contain none of the seven genre words tested for types 3 to 9.
	 */
	private void infoData(String jsonStr,PlayInfo video) {


			// With these empty defaults every equals and contains test below is false, except the
			// type 10 test, which an empty category passes.
			String clarity = "";
			String video_mode= "";
			String second_cate= "";
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("clarity") ) {
					clarity = jsonObject.getString("clarity");
				}

				if (jsonObject.has("video_mode") ) {
					video_mode = jsonObject.getString("video_mode");
				}

				if (jsonObject.has("second_cate") ) {
					second_cate = jsonObject.getString("second_cate");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		//根据不同的type,选择视频
		if (mType == 1) {
			//4K电影
			if(clarity.equals("4k")|| clarity.equals("4K"))
				playInfosList.add(video);
		}else if(mType==2){
			//3D电影
			if(video_mode.equals("3d") || video_mode.equals("3D"))
				playInfosList.add(video);
		}else if(mType == 3){
			//动作
			if(second_cate.contains("动作"))
				playInfosList.add(video);
		}else if(mType == 4){
			//喜剧
			if(second_cate.contains("喜剧"))
				playInfosList.add(video);
		}else if(mType == 5){
			//爱情
			if(second_cate.contains("爱情"))
				playInfosList.add(video);
		}else if(mType == 6){
			//科幻
			if(second_cate.contains("科幻"))
				playInfosList.add(video);
		}else if(mType == 7){
			//战争
			if(second_cate.contains("战争"))
				playInfosList.add(video);
		}else if(mType == 8){
			//惊悚
			if(second_cate.contains("惊悚"))
				playInfosList.add(video);
		}else if(mType == 9){
			//武侠
			if(second_cate.contains("武侠"))
				playInfosList.add(video);
		}else if(mType == 10){
			//其他
			if(!second_cate.contains("动作") &&
					!second_cate.contains("喜剧")&&
					!second_cate.contains("爱情")&&
					!second_cate.contains("科幻")&&
					!second_cate.contains("战争")&&
					!second_cate.contains("惊悚")&&
					!second_cate.contains("武侠"))
				playInfosList.add(video);
		}

	}


		/**
		 * Returns null when the query throws a SQLException; refreshItem skips null results.
		 */
		public VideoInfo getVideoInfo(PlayInfo playInfo){
			VideoInfo videoInfo = null;
			try {
				videoInfo =VideoDao.getInstance().queryForUniqueEQ("playid",playInfo.playlistid);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return videoInfo;
		}

	/**
	 * 让右边recycleview失去焦点
	 */
	public void recyleViewNotFousce(){
		if(listLocalVideoAdapter != null){
			// Position -1 marks no focused grid item; before the view exists this does nothing.
			listLocalVideoAdapter.setPos(-1);
		}
	}
	/*
	 * 重新回到video界面时，需要记住焦点的位置 ,所以需要告诉adapter是否需要焦点
	 */
	public void setClearFocus(boolean isClearFocus) {
		// Read only in initAdapter, so it affects the first-category highlight only if set before
		// onCreateView.
		this.isClearFocus = isClearFocus;
	}

	/**
	 * 让界面中心的RecyleView的焦点消失，返回到左边
	 */
	public void recyleViewHasFousceType(){
		if(mTypeAdapter != null){
			// Moves focus back to the category list: the grid drops focus and the type adapter
			// redraws its saved position.
			mVideoRecyclerView.clearFocus();
			mTypeAdapter.restorePos();
			mTypeAdapter.notifyDataSetChanged();
			ALog.d("recyleViewHasFousceType=focus=");
		}else{
			ALog.d("recyleViewHasFousceType=null=");
		}
	}

	/**
	 *将焦点还给界面中心的RecycleView
	 */
	public void recyleViewHasFousce(){
		listLocalVideoAdapter.getLastPos();
		if(listLocalVideoAdapter != null){
			// Takes focus from the category list so the grid's restored position can hold it, then
			// redraws the grid.
			mTypeRecycleView.clearFocus();
			listLocalVideoAdapter.restorePos();
			listLocalVideoAdapter.notifyDataSetChanged();
		}
	}

	public void restorePos(){
		if(listLocalVideoAdapter != null){
			// Delegates to the grid adapter; before the view exists this does nothing.
			listLocalVideoAdapter.restorePos();
		}
	}




	private List<VideoType> getTypeData()
	{
		// Positions 0 to 10 carry types 0 to 10, matching the mType branches in refreshItem and
		// infoData. The videoType field is reused for each entry and ends up holding the type 10
		// entry.
		List<VideoType> list = new ArrayList<>();
		videoType = new VideoType();
		videoType.type = 0;
		videoType.name ="全部";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 1;
		videoType.name ="4K电影";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 2;
		videoType.name ="3D电影";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 3;
		videoType.name ="动作";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 4;
		videoType.name ="喜剧";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 5;
		videoType.name ="爱情";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 6;
		videoType.name ="科幻";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 7;
		videoType.name ="战争";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 8;
		videoType.name ="惊悚";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 9;
		videoType.name ="武侠";
		list.add(videoType);
		videoType = new VideoType();
		videoType.type = 10;
		videoType.name ="其他";
		list.add(videoType);
		return list;
	}

}
