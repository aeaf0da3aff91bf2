/*
 * Binds MainStartBean entries into RecyclerView rows that show a title, an arrow image and a
 * type-specific icon, and restyles each row as it gains or loses focus. The caller supplies the
 * list and, through setmPos, a position whose row asks for focus when it is bound. When a row
 * gains focus, its focus listener stores the row's position back into mPos and reports it to the
 * registered onFocusChangeListener, so mPos follows the focused row. Clicks find the row's bean
 * through the position stored in the view tag and pass it to the click listener.
 */
package com.obnedor.server.websocket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.server.R;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.util.ALog;

import java.util.List;

public class MainStartAdapter  extends RecyclerView.Adapter<MainStartAdapter.MyViewHolder>{

    private static final String TAG = StorageAdapter.class.getSimpleName();

    private OnItemClickListViewListener mOnItemClickListener;
    private List<MainStartBean> mDatas;
    private Context mContext;
    private LayoutInflater inflater;
    private onFocusChangeListener mOnFocusChangeListener;

    /**
     * Keeps the given list by reference rather than copying it, so the list must not be null:
     * getItemCount reads its size.
     */
    public MainStartAdapter(Context c, List<MainStartBean> list){
        mContext = c;
        mDatas = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only swaps the reference and notifies nothing, so the caller must call a RecyclerView notify
     * method for the rows to change.
     */
    public void setData(List<MainStartBean> list){
        mDatas = list;
    }

    private int mPos = -1;//设置要获取焦点的Item的位置
    /**
     * Never reassigned after this, so restorePos always sets mPos back to 0, the first row.
     */
    private int lastPos=0;

    public void setmPos(int n){
        this.mPos=n;
    }

    public void restorePos(){
        this.mPos=lastPos;
    }

    /**
     * Returns the last value from setmPos or restorePos, or from a row gaining focus; it stays -1
     * if none of these has happened.
     */
    public int getmPos(){
        return this.mPos;
    }

    public  void  setOnItemFocusChangeListener(onFocusChangeListener l){
        this.mOnFocusChangeListener = l;
    }

    public void setOnItemClickListener(OnItemClickListViewListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View view = inflater.inflate(R.layout.item_main_start, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position){
        ALog.i("onBindViewHolder:"+position);
        // The position goes in the tag so the listeners read the row the view shows now; a
        // recycled view gets a new tag on each bind.
        holder.itemView.setTag(position);
        final MainStartBean mainStartBean = mDatas.get(position);

        holder.title.setText(mainStartBean.name);
        // Only the row whose position equals mPos asks for focus; while mPos is -1, no row does.
        if(mPos == position){
            holder.itemView.requestFocus();//Item设置为聚焦状态
        }
        // A new click listener replaces the old one on every bind. Any exception is caught and
        // printed instead of crashing, including one from a click listener that was never set or
        // from a tag past the end of the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Integer pos = (Integer) v.getTag();
                    mOnItemClickListener.onItemClick(mDatas.get(pos));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Styles the row by whether its view holds focus at bind time. A focused row gets a bold
        // white title and the focused arrow, and an unfocused row gets a normal grey title and the
        // plain arrow. Types 4 and 5 share the NFS icon, and a type outside 0–6 leaves the icon
        // the view already had.
        if(holder.itemView.hasFocus()){
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.title.setTextColor( Color.parseColor("#ffffffff"));
            holder.img.setImageResource(R.drawable.ic_on_click_focus);
            if (mainStartBean.type == 0) {
                holder.img_icon.setImageResource(R.drawable.ic_all_devices_focus);
            }else if (mainStartBean.type == 1) {
                holder.img_icon.setImageResource(R.drawable.ic_disk_focus);
            }else if (mainStartBean.type == 2) {
                holder.img_icon.setImageResource(R.drawable.ic_smb_shortcut_focus);
            }else if (mainStartBean.type == 3) {
                holder.img_icon.setImageResource(R.drawable.ic_smb_start_focus);
            }else if (mainStartBean.type == 4) {
                holder.img_icon.setImageResource(R.drawable.ic_nfs_focus);
            }else if (mainStartBean.type == 5) {
                holder.img_icon.setImageResource(R.drawable.ic_nfs_focus);
            }else if (mainStartBean.type == 6) {
                holder.img_icon.setImageResource(R.drawable.ic_about_us_focus);
            }
        }else{
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.title.setTextColor( Color.parseColor("#ffcecece"));
            holder.img.setImageResource(R.drawable.ic_on_click);
            if (mainStartBean.type == 0) {
                holder.img_icon.setImageResource(R.drawable.ic_all_devices);
            }else if (mainStartBean.type == 1) {
                holder.img_icon.setImageResource(R.drawable.ic_disk);
            }else if (mainStartBean.type == 2) {
                holder.img_icon.setImageResource(R.drawable.ic_smb_shortcut);
            }else if (mainStartBean.type == 3) {
                holder.img_icon.setImageResource(R.drawable.ic_smb_start);
            }else if (mainStartBean.type == 4) {
                holder.img_icon.setImageResource(R.drawable.ic_nfs);
            }else if (mainStartBean.type == 5) {
                holder.img_icon.setImageResource(R.drawable.ic_nfs);
            }else if (mainStartBean.type == 6) {
                holder.img_icon.setImageResource(R.drawable.ic_about_us);
            }
        }
        // Replaced on every bind, so it uses this bind's holder and bean. On gaining focus it
        // copies the tag position into mPos, applies the focused style and reports mPos. That
        // report requires setOnItemFocusChangeListener to have been called first.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mPos = (int) v.getTag();
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor( Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.drawable.ic_on_click_focus);
                    if (mainStartBean.type == 0) {
                        holder.img_icon.setImageResource(R.drawable.ic_all_devices_focus);
                    }else if (mainStartBean.type == 1) {
                        holder.img_icon.setImageResource(R.drawable.ic_disk_focus);
                    }else if (mainStartBean.type == 2) {
                        holder.img_icon.setImageResource(R.drawable.ic_smb_shortcut_focus);
                    }else if (mainStartBean.type == 3) {
                        holder.img_icon.setImageResource(R.drawable.ic_smb_start_focus);
                    }else if (mainStartBean.type == 4) {
                        holder.img_icon.setImageResource(R.drawable.ic_nfs_focus);
                    }else if (mainStartBean.type == 5) {
                        holder.img_icon.setImageResource(R.drawable.ic_nfs_focus);
                    }else if (mainStartBean.type == 6) {
                        holder.img_icon.setImageResource(R.drawable.ic_about_us_focus);
                    }
                    mOnFocusChangeListener.onItemFocusPosition(mPos);
                }
                else {
                    // Losing focus restores the unfocused style but leaves mPos at the row that
                    // last gained focus.
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor( Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.drawable.ic_on_click);
                    if (mainStartBean.type == 0) {
                        holder.img_icon.setImageResource(R.drawable.ic_all_devices);
                    }else if (mainStartBean.type == 1) {
                        holder.img_icon.setImageResource(R.drawable.ic_disk);
                    }else if (mainStartBean.type == 2) {
                        holder.img_icon.setImageResource(R.drawable.ic_smb_shortcut);
                    }else if (mainStartBean.type == 3) {
                        holder.img_icon.setImageResource(R.drawable.ic_smb_start);
                    }else if (mainStartBean.type == 4) {
                        holder.img_icon.setImageResource(R.drawable.ic_nfs);
                    }else if (mainStartBean.type == 5) {
                        holder.img_icon.setImageResource(R.drawable.ic_nfs);
                    }else if (mainStartBean.type == 6) {
                        holder.img_icon.setImageResource(R.drawable.ic_about_us);
                    }
                }
            }
        });
        // type 5 keeps the icon chosen above
        if (mainStartBean.type == 0) {
            // Runs after the focus check, so for types 0–4 and 6 the icon ends up unfocused even
            // when the row had focus at bind. A focused type-1 row first gets ic_disk_focus and
            // then ic_disk here, while its title stays bold and white.
            holder.img_icon.setImageResource(R.drawable.ic_all_devices);
        }else if (mainStartBean.type == 1) {
            holder.img_icon.setImageResource(R.drawable.ic_disk);
        }else if (mainStartBean.type == 2) {
            holder.img_icon.setImageResource(R.drawable.ic_smb_shortcut);
        }else if (mainStartBean.type == 3) {
            holder.img_icon.setImageResource(R.drawable.ic_smb_start);
        }else if (mainStartBean.type == 4) {
            holder.img_icon.setImageResource(R.drawable.ic_nfs);
        }else if (mainStartBean.type == 6) {
            holder.img_icon.setImageResource(R.drawable.ic_about_us);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so every row uses the single item_main_start layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding doesn't search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView img;
        public ImageView img_icon;

        public MyViewHolder(View view) {
            super(view);
            img_icon = (ImageView) view.findViewById(R.id.img_icon_main_start);
            title = (TextView) view.findViewById(R.id.tv_title_start);
            img = (ImageView) view.findViewById(R.id.img_on_click);
        }
    }

    public interface OnItemClickListViewListener {
        void onItemClick( MainStartBean mainStartBean);
    }

    /**
     * Of its three callbacks, only onItemFocusPosition is called by this adapter.
     */
    public interface onFocusChangeListener{
        void  onItemFocusPosition(int position);
        void onItemDownFocusChange(boolean downFocus);
        void onItemUpFocusChange(boolean upFocus);
    }
}
