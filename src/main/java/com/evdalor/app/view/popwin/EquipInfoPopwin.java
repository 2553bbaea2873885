/*
 * A full-screen popup lists equipment entries and hands the tapped entry's id and name to a
 * PopwinClickedListener, then closes itself. The constructor inflates equip_info_popwin, picks a
 * title from intentFlag, and gives the list and deviceType to an EquipInfoAdapter. The adapter's
 * item-click callback is the only path to the listener. A touch on the title bar is swallowed,
 * while a touch that reaches the root layout dismisses the popup.
 */
package com.evdalor.app.view.popwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.bean.response.base.QueryEquipInfoResponse;

import java.util.List;

public class EquipInfoPopwin extends PopupWindow {
	private Context mContext;
    private PopwinClickedListener mPopwinClickedListener;
    private View view;  
    private RelativeLayout rootView;
    private RelativeLayout titleLayout;
    private ListView listView;
    /**
     * The adapter shows this same list, and the click handler indexes it by the adapter's
     * position, so the two must stay in step for the lookup to work.
     */
    private List<QueryEquipInfoResponse.Info> mList = null;
    private int selectPosition = 0;
    
    /**
     * The chosen entry is passed as its id and name strings only, so the caller never receives the
     * Info object itself.
     */
    public interface PopwinClickedListener{  
    	public void confirm(String id, String name);  
    }  
    
    public EquipInfoPopwin(Context context, List<QueryEquipInfoResponse.Info> list, String deviceType, PopwinClickedListener onPopwinClickedListener, String intentFlag) {
    	this.mContext = context;
    	this.mList = list;
    	this.mPopwinClickedListener = onPopwinClickedListener;
    	LayoutInflater inflater = LayoutInflater.from(context);
    	this.view = inflater.inflate(R.layout.equip_info_popwin, null);
    	this.rootView = (RelativeLayout)view.findViewById(R.id.root_view);
    	this.titleLayout = (RelativeLayout)view.findViewById(R.id.title_layout);
    	TextView title = (TextView)view.findViewById(R.id.title);
    	// A switch on a String throws NullPointerException when intentFlag is null, so callers
    	// must pass a value. An unmatched flag leaves whatever title text the layout already
    	// holds.
    	switch (intentFlag) {
        case "model":
        	title.setText(context.getString(R.string.choose_model));
            break;
        case "brand":
        	title.setText(context.getString(R.string.choose_brand));
            break;
        case "type":
        	title.setText(context.getString(R.string.choose_type));
            break;
        case "instype":
        	title.setText(context.getString(R.string.choose_instype));
            break;
        case "nettype":
        	title.setText(context.getString(R.string.choose_nettype));
            break;
        case "priceUnit":
        	title.setText(context.getString(R.string.choose_priceunit));
            break;        
        case "deviceType":
        	title.setText(context.getString(R.string.choose_devicetype));
            break;   
        case "deviceBrand":
        	title.setText(context.getString(R.string.choose_devicebrand));
            break; 
        case "deviceModel":
        	title.setText(context.getString(R.string.choose_devicemodel));
            break;
        default:
            break;
        }
    	this.listView = (ListView)view.findViewById(R.id.list_view);
    	EquipInfoAdapter adapter = new EquipInfoAdapter(context, mList, deviceType, new EquipInfoAdapter.OnItemClickListener() {
			
			@Override
			public void onClick(int position) {
				// For example, a tap on the third row gives position 2, and the callback gets the
				// id and name of mList.get(2).
				selectPosition = position;
				mPopwinClickedListener.confirm(
						mList.get(selectPosition).getId(), 
						mList.get(selectPosition).getName());
				// The popup closes after the listener returns, so the listener runs while the
				// popup is still showing.
				EquipInfoPopwin.this.dismiss();
			}
		});
        listView.setAdapter(adapter);
        this.setOutsideTouchable(true);
        this.setFocusable(false); 
        this.setContentView(this.view);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xbb000000);
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        // 标题区域拦截触摸，其余区域触摸则关闭弹出框
        titleLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the gesture here, so the root layout's listener below
                // never sees touches that start on the title bar.
                return true;
                
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Any touch event that reaches the root layout closes the popup. Returning false
            	// lets the event continue on.
            	dismiss();
                return false;
            }
        });
    }
}
