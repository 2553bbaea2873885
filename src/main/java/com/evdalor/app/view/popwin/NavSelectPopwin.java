/*
 * A full-screen chooser shows an address with two navigation options and a cancel option. Each
 * option closes the popup. The two options then call selectGaode or selectBaidu on the supplied
 * listener, while cancel only closes.
 */
package com.evdalor.app.view.popwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdalor.app.R;

public class NavSelectPopwin extends PopupWindow {	
	private Context mContext;
    private PopwinClickedListener mPopwinClickedListener;
    private View view;  
    private LinearLayout exit;
    
    /**
     * The callbacks carry no arguments, so the caller must already hold whatever data it needs to
     * act on the choice.
     */
    public interface PopwinClickedListener{  
    	public void selectGaode();  
    	public void selectBaidu(); 
    }  
    
    public NavSelectPopwin(Context context, String address, PopwinClickedListener onPopwinClickedListener) {
    	this.mContext = context;
    	this.mPopwinClickedListener = onPopwinClickedListener;
    	LayoutInflater inflater = LayoutInflater.from(context);
    	this.view = inflater.inflate(R.layout.nav_select_popwin, null);
    	TextView addressView = (TextView)view.findViewById(R.id.address_nav);
    	TextView gaodeView = (TextView)view.findViewById(R.id.gaode_nav);
    	TextView baiduView = (TextView)view.findViewById(R.id.baidu_nav);
    	TextView cancelView = (TextView)view.findViewById(R.id.cancel_nav);
    	
    	addressView.setText(address);
    	gaodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the listener runs, so any window the listener
				// opens appears after the popup is gone.
				NavSelectPopwin.this.dismiss();
				mPopwinClickedListener.selectGaode();
			}
		});
    	baiduView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavSelectPopwin.this.dismiss();
				mPopwinClickedListener.selectBaidu();
			}
		});
    	// Cancel notifies no one, so the caller gets no signal when the user backs out this way.
    	cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NavSelectPopwin.this.dismiss();
			}
		});
        // Outside taps do not close the window. Because the window fills the screen and takes
        // focus, it can be left only through the three options or a key event.
        this.setOutsideTouchable(false);
        this.setContentView(this.view);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        
        // The alpha byte 0xe5 dims the background more heavily than the other popups in this
        // package.
        ColorDrawable dw = new ColorDrawable(0xe5000000);
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
    }
}
