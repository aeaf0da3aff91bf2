/*
 * A focusable row inflated from size_view_layout with four text fields and a choice icon that
 * restyles itself on focus changes. The focus listener stores focus in bFocus and calls
 * changeStatus. That method picks white or gray text and one of four icons from the focus and
 * selection flags. The listener then tells any IViewFocusChange listener.
 */
package com.obnedor.server.websocket.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnedor.server.R;

public class SizeViewLayout extends LinearLayout {
    public TextView tv_type,tv_name,tv_size,tv_leaving;
    public ImageView img_choice;
    /**
     * Selection flag read by changeStatus; false until setChooseed is called.
     */
    private  boolean isSelected=false;
    private boolean bFocus;
    private IViewFocusChange viewFocusChange;
    public SizeViewLayout(Context context) {
        super(context);
        initView(context);
        setFocusable(true);
        // Focus is tracked here rather than queried, so bFocus changes only through this listener.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                bFocus=hasFocus;
                changeStatus();
                if(viewFocusChange!=null){
                    viewFocusChange.onViewHaveFocus(hasFocus);
                }
            }
        });
    }
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.size_view_layout,this);
        tv_type= (TextView) findViewById(R.id.tv_type);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_size= (TextView) findViewById(R.id.tv_size);
        tv_leaving= (TextView) findViewById(R.id.tv_leaving);
        img_choice= (ImageView) findViewById(R.id.img_choice);
    }
    /**
     * Stores the flag only; the icon updates the next time changeStatus runs, on a focus change or
     * a direct call, so call changeStatus after this to show it at once.
     */
    public void setChooseed(boolean isSelected){
        this.isSelected=isSelected;
    }
    public void setViewFocusChange(IViewFocusChange viewFocusChange){
        this.viewFocusChange=viewFocusChange;
    }
    /**
     * Focused and selected gives white_choose, focused and unselected gives white_unchoose, and
     * unfocused uses the gray pair; text is white when focused and tv_storge_color otherwise.
     */
    public void changeStatus(){
        if(bFocus){
            tv_type.setTextColor(getResources().getColor(R.color.white));
            tv_name.setTextColor(getResources().getColor(R.color.white));
            tv_size.setTextColor(getResources().getColor(R.color.white));
            tv_leaving.setTextColor(getResources().getColor(R.color.white));
            if(isSelected){
                img_choice.setImageResource(R.drawable.white_choose);
            }else {
                img_choice.setImageResource(R.drawable.white_unchoose);
            }
        }else {
            tv_type.setTextColor(getResources().getColor(R.color.tv_storge_color));
            tv_name.setTextColor(getResources().getColor(R.color.tv_storge_color));
            tv_size.setTextColor(getResources().getColor(R.color.tv_storge_color));
            tv_leaving.setTextColor(getResources().getColor(R.color.tv_storge_color));
            if(isSelected){
                img_choice.setImageResource(R.drawable.gray_choose);
            }else {
                img_choice.setImageResource(R.drawable.gray_unchoose);
            }
        }
    }
   public interface IViewFocusChange{
       void onViewHaveFocus(boolean hasFocus);
   }
}
