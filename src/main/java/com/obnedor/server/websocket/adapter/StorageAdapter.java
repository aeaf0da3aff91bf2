/*
 * RecyclerView adapter that lists StorageBean entries in item_local_storage rows, showing type,
 * path, total size and free space. Each holder installs its own focus listener when it is created.
 * On focus gain that listener reads the row's tagged position into mPos and lastPos, then calls
 * dealFocusChange to tell onFocusChangeListener whether focus is at the left end, the right end or
 * neither. Clicks pass the tagged item to onPlayClickListener. A position set through setmPos
 * makes that row request focus when it is bound.
 */
package com.obnedor.server.websocket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.StorageBean;
import com.obnedor.server.util.ALog;

import java.util.List;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.MyViewHolder>{
	private static final String TAG = StorageAdapter.class.getSimpleName();
	private Context mContext;
	private List<StorageBean> mDatas;
	private LayoutInflater inflater;
	/**
	 * Row to focus on the next bind; -1 matches no row, and the holder's focus listener overwrites
	 * it with the row that last gained focus.
	 */
	private int mPos = -1;
	/**
	 * Last focused position, written by the holder's focus listener, so restorePos puts focus back
	 * on that row at the next bind.
	 */
	private int lastPos = 0;
	private onPlayClickListener mOnItemClickListener;
	private onFocusChangeListener mOnFocusChangeListener;
	public interface onFocusChangeListener{
		void onItemLeftFocusChange(boolean isLeftFocused);
		void onItemRightFocusChange(boolean isRightFocused);
	}
	public interface onPlayClickListener {
		void onItemClick(StorageBean item);
	}
	public StorageAdapter(Context context, List<StorageBean> data) {
		mContext = context;
		mDatas = data;
		inflater = LayoutInflater.from(mContext);
	}
	public void setData(List<StorageBean> data) {
		mDatas = data;
	}

	public void setmPos(int pos) {
		mPos = pos;
	}
	public void restorePos() {
		mPos = lastPos;
	}
	public void setOnItemFocusChangeListener(onFocusChangeListener mListener){
		mOnFocusChangeListener = mListener;
	}
	public void setOnItemClickListener(onPlayClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ALog.i("onCreateViewHolder:");
		View v = inflater.inflate(R.layout.item_local_storage,parent,false);
		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		ALog.i("onBindViewHolder:" + position);
		// The focus and click listeners are attached once and outlive recycling, so both read the
		// current position from this tag.
		holder.itemView.setTag(position);
		if(mPos == position){
			holder.itemView.requestFocus();
		}
		// The click listener is attached only on a view's first bind after onPlayClickListener is
		// set; it reads the field at click time.
		if (mOnItemClickListener != null) {
			if(!holder.itemView.hasOnClickListeners()){
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (int) v.getTag();
						mOnItemClickListener.onItemClick(mDatas.get(pos));
					}
				});
			}
		}
		StorageBean storage = mDatas.get(position);
		holder.title.setText(storage.type);
		holder.path.setText(storage.path);
		// When blockSize already carries a unit in all upper or all lower case, both values are
		// shown as they are; otherwise "GB" is appended to both. For example, blockSize "500"
		// gives "大小:500GB". aliveSize gets its unit from the blockSize check alone.
		if(storage.blockSize.contains("TB")||storage.blockSize.contains("GB")||storage.blockSize.contains("MB")||
				storage.blockSize.contains("tb")||storage.blockSize.contains("gb")||storage.blockSize.contains("mb")){
			holder.size.setText("大小:" + storage.blockSize);
			holder.aliveSize.setText("剩余空间:" + storage.aliveSize);
		}else {
			holder.size.setText("大小:" + storage.blockSize+"GB");
			holder.aliveSize.setText("剩余空间:" + storage.aliveSize+"GB");
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		// mDatas must not be null, because its size is read directly.
		return mDatas.size();
	}



	/**
	 * Holds the row's child views, and its focus listener keeps the adapter's focus position in
	 * step with the UI.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{

		public TextView path;
		public TextView title;
		public ImageView yingpan;
		public TextView size;
		public TextView aliveSize;
		/**
		 * Copy of the focused position that dealFocusChange compares against the list ends.
		 */
		public int postion = 0;

		public MyViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.tv_title);
			path = (TextView) view.findViewById(R.id.tv_path);
			size = (TextView) view.findViewById(R.id.tv_size);
			aliveSize = (TextView) view.findViewById(R.id.tv_alivesize);
			yingpan = (ImageView) view.findViewById(R.id.iv_yingpan);
				// Set once per holder, this listener works after recycling because it reads the
				// position from the tag set in onBindViewHolder. It reacts only to focus gain, so
				// losing focus leaves mPos and lastPos unchanged.
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							mPos = (int) v.getTag();
							postion = mPos;
							lastPos = mPos;
							dealFocusChange();
						}
					}
				});
		}
		/**
		 * With one item, both ends are reported true. With two items, position 0 reports left true
		 * and right false, and position 1 reports the reverse.
		 */
		private void dealFocusChange() {
			if(mOnFocusChangeListener!=null){
				// report whether the focused item is at the left or right end of the list
				if(mDatas.size()==1 ){
					mOnFocusChangeListener.onItemLeftFocusChange(true);
					mOnFocusChangeListener.onItemRightFocusChange(true);
				}else if(mDatas.size()==2){
					if(postion==0){
						mOnFocusChangeListener.onItemLeftFocusChange(true);
						mOnFocusChangeListener.onItemRightFocusChange(false);
					}else if(postion==(mDatas.size()-1)){
						mOnFocusChangeListener.onItemLeftFocusChange(false);
						mOnFocusChangeListener.onItemRightFocusChange(true);
					}
				}else{
					// With three or more items, an end row reports only its own side, e.g.
					// position 4 of 5 calls only onItemRightFocusChange(true). Both flags are
					// cleared only when a middle row gains focus.
					if(postion==0 ){
						mOnFocusChangeListener.onItemLeftFocusChange(true);
					}else if(postion==(mDatas.size()-1)){
						mOnFocusChangeListener.onItemRightFocusChange(true);
					}else{
						mOnFocusChangeListener.onItemRightFocusChange(false);
						mOnFocusChangeListener.onItemLeftFocusChange(false);
					}
				}
			}
		}
	}


}
