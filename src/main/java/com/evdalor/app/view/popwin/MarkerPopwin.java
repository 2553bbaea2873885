/*
 * Map-marker popups are filled from a bean and shown full screen over a dimmed background. They
 * report icon taps, taps on the pop area and dismissal through OnMarkerPopwinListener. One
 * constructor takes a MapDataBean and a zoom level: level 5 fills the station detail layout, and
 * any other level fills the area summary layout. A second constructor fills the same station
 * layout from a PowerStationBean. Both constructors scale their power and capacity figures into
 * k/m/g units, then finish with initPopwinSetting, which installs the touch and dismiss handling
 * and needs the inflated view.
 */
package com.evdalor.app.view.popwin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.bean.response.mapbean.MapDataBean;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.util.HuaJieImageLoader;
import com.evdalor.app.util.HuajieUtil;
import com.evdalor.app.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.DecimalFormat;

public class MarkerPopwin extends PopupWindow {
    private View view;
    private Context mContext;
    /**
     * The PowerStationBean constructor never sets this, so it stays at -1 there. The touch handler
     * reads it to decide whether a tap on the panel reports onPopAreaClicked.
     */
    private int currentLevel = -1;
    /**
     * These options are used for the station photo. They show img_loading while loading,
     * img_load_fail on error, and about_top_banner_bg when the URL is empty. RGB_565 halves the
     * memory per pixel compared with ARGB_8888.
     */
    private DisplayImageOptions station_pic_options = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .showImageOnLoading(R.drawable.img_loading) 
    .showImageOnFail(R.drawable.img_load_fail) 
    .showImageForEmptyUri(R.drawable.about_top_banner_bg)
    .bitmapConfig(Bitmap.Config.RGB_565)     
    .build();
    /**
     * This configuration differs from station_pic_options by drawing through CircleBitmapDisplayer
     * and having no placeholders. It is used only for the weather icon.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .displayer(new CircleBitmapDisplayer())		
    .build(); 
    
    /**
     * The level value picks both the layout and the flag passed to onIconClicked: 5 gives
     * marker_popwin2 and flag 5, while any other value gives marker_popwin and flag -5.
     */
    public MarkerPopwin(Context context, int currentLevel, MapDataBean bean, OnMarkerPopwinListener onMarkerPopwinListener) {
        this.mContext = context;
        this.currentLevel = currentLevel;
        this.onMarkerPopwinListener = onMarkerPopwinListener;
        if (currentLevel == 5) {
        	LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.marker_popwin2, null);
            
            // Capacity is divided by the first power of 1000 it exceeds. For example, 2,500,000
            // gives 2.5 and "  (2.5mWp)", and 1,500 gives "  (1.5kWp)". Exactly 1,000,000 is not
            // greater than the bound, so it falls to the last branch and shows "  (1000kWp)".
            int installCapacity = bean.getInstalledCapacity();
            String unit = "";
            if(installCapacity>1000*1000*1000)
            {
            	double newKw = installCapacity/(1000*1000*1000d);
            	unit = "  ("+new DecimalFormat("#.##").format(newKw)+"gWp)";
            }else if(installCapacity>1000*1000)
            {
            	double newKw = installCapacity/(1000*1000d);
            	unit = "  ("+new DecimalFormat("#.##").format(newKw)+"mWp)";
            }else
            {
            	double newKw = installCapacity/(1000d);
            	unit="  ("+new DecimalFormat("#.#").format(newKw)+"kWp)";
            }               
            TextView textView = (TextView)view.findViewById(R.id.pop_station_name);
            textView.setText(bean.getName() +unit);
            
            TextView addressText = (TextView)view.findViewById(R.id.pop_station_address);
            addressText.setText(bean.getAddress());
            // The URL stays empty when the bean has no picture name. station_pic_options supplies
            // an image for the empty-URI case.
            String picUrl = "";
            if(bean.getPic()!=null && !"".equals(bean.getPic()))
            {
            	picUrl = HuaJieApplition.WEB_SERVER_PREFIX+ "/images/showStationPicture.do?id="+bean.getId()+"&pictureName="+bean.getPic()+"&h=500";
            }
            ImageView pic = (ImageView) view .findViewById(R.id.pop_station_pic);
            HuaJieImageLoader.getInstance().displayImage(station_pic_options, picUrl, pic);
        	
    		// The same threshold scaling is applied in float, and the unit goes into its own
    		// TextView. For example, 1,234,567 becomes 1.234567, is formatted as "1.23", and is
    		// labelled with R.string.mW.
    		float kw  = bean.getCurrentKw();
    		
    		TextView currentKwView  = (TextView)view.findViewById(R.id.pop_current_kw);
    		TextView currentKwUtilView = (TextView)view.findViewById(R.id.pop_current_kw_unit);
    		if(kw>(1000*1000*1000f))
    		{
    			kw = kw/(1000*1000*1000f);
    			currentKwView.setText(String.valueOf(new DecimalFormat("#.##").format(kw)));
    			currentKwUtilView.setText(R.string.gW);
    		}else if(kw>(1000*1000f))
    		{
    			kw = kw/(1000*1000f);
    			currentKwView.setText(String.valueOf(new DecimalFormat("#.##").format(kw)));
    			currentKwUtilView.setText(R.string.mW);
    		}else
    		{			
    			kw = kw/(1000f);
    			currentKwView.setText(String.valueOf(new DecimalFormat("#.##").format(kw)));
    			currentKwUtilView.setText(R.string.kW);
    		}
    		float todayKwh = bean.getTodayKwh();
    		TextView todayKwhView = (TextView)view.findViewById(R.id.pop_today_kwh);
    		TextView todayKwhUtilView = (TextView)view.findViewById(R.id.pop_today_kwh_unit);
    		// Element 0 is passed to DecimalFormat.format(Object), which accepts only a Number,
    		// and element 1 supplies the unit text, so the helper's result must keep that shape.
    		Object[] todayKwhInfo  = HuajieUtil.getKwhValueAndUtil(mContext, todayKwh);
    		todayKwhView.setText(String.valueOf(new DecimalFormat("#.##").format(todayKwhInfo[0])));
    		todayKwhUtilView.setText(todayKwhInfo[1].toString());
    		
    		float totalKwh = bean.getTotalKwh();
    		TextView totalKwhView = (TextView)view.findViewById(R.id.pop_total_kwh);
    		TextView totalKwhUtilView = (TextView)view.findViewById(R.id.pop_total_kwh_unit);
    		Object[] totalKwhInfo  = HuajieUtil.getKwhValueAndUtil(mContext, totalKwh);
    		Logger.d(new DecimalFormat("#.###").format(totalKwhInfo[0])+"&&&&&&&&&&&&&&&&&&&.."+totalKwhInfo[1].toString());
    		// Total energy is shown with up to three decimals, while today's energy is shown with
    		// two.
    		totalKwhView.setText(String.valueOf(new DecimalFormat("#.###").format(totalKwhInfo[0])));
    		totalKwhUtilView.setText(totalKwhInfo[1].toString());

    		
    		//1 待机, 2 正常, 3 故障, 4 通讯故障, 其它 未知
    		int errCode = bean.getErrCode();
    		TextView statusText = (TextView)view.findViewById(R.id.pop_status_text);
    		ImageView statusIcon = (ImageView)view.findViewById(R.id.pop_status_image);
    		
    		// The same code table is used in the area branch below, but only this station layout
    		// also sets a matching icon. Code 1 pairs the standby text with the state_offline
    		// drawable.
    		switch (errCode) {
				case 1:
					statusText.setText(mContext.getString(R.string.state_standby));
					statusIcon.setImageResource(R.drawable.state_offline);
					break;
				case 2:
					statusText.setText(mContext.getString(R.string.state_ok));
					statusIcon.setImageResource(R.drawable.state_ok);
					break;
				case 3:
					statusText.setText(mContext.getString(R.string.state_error));
					statusIcon.setImageResource(R.drawable.state_error);
					break;
				case 4:
					statusText.setText(mContext.getString(R.string.state_comm_error));
					statusIcon.setImageResource(R.drawable.state_comm_error);
					break;
				default:
					statusText.setText(mContext.getString(R.string.state_unknown));
					statusIcon.setImageResource(R.drawable.state_unknown);
					break;
    		}
    		
    		//weather
			ImageView weatherImage = (ImageView)view.findViewById(R.id.pop_img_weather);
			// The weather icon is drawn round because it uses the circle-displaying options.
			HuaJieImageLoader.getInstance().displayImage(options, bean.getWeatherPictureUrl(), weatherImage);
			
			TextView temperatureText = (TextView)view.findViewById(R.id.pop_temperature);
			temperatureText.setText(bean.getTemperature());
			
			//air
			TextView airText = (TextView)view.findViewById(R.id.air_desc);
			// The index and description are concatenated as they come, so a null from either
			// getter would show as the text "null".
			airText.setText(mContext.getString(R.string.air_aqi)+" "+bean.getAqiIndex()+" "+bean.getAqiDesc());

    		RelativeLayout iconview = (RelativeLayout)view.findViewById(R.id.pop_icon);
	        iconview.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Flag 5 tells the listener that the icon was tapped in the station-level
	                // layout.
	                onMarkerPopwinListener.onIconClicked(5, bean);
	            }
	        });
        } else {
	        LayoutInflater inflater = LayoutInflater.from(mContext);
	        // The area summary shows plain text values with their units appended directly, and has
	        // no separate unit views.
	        view = inflater.inflate(R.layout.marker_popwin, null);
	        
	    	TextView areaNameTxt = (TextView)view.findViewById(R.id.marker_pop_address);
	    	areaNameTxt.setText(bean.getAddress());
	    	TextView stationNumberTxt = (TextView)view.findViewById(R.id.marker_pop_number);
	    	// The empty-string prefix turns the int count into text. Passing the int alone would
	    	// select the setText(int) overload, which treats the number as a string resource id.
	    	stationNumberTxt.setText(""+bean.getStationCount());
	    	
	    	//1 待机, 2 正常, 3 故障, 4 通讯故障, 其它 未知
	    	int errCode = bean.getErrCode();
	    	TextView areaStatusTxt = (TextView)view.findViewById(R.id.marker_pop_status);
	    	switch (errCode) {
				case 1:
					areaStatusTxt.setText(mContext.getString(R.string.state_standby));
					break;
				case 2:
					areaStatusTxt.setText(mContext.getString(R.string.state_ok));	
					break;
				case 3:
					areaStatusTxt.setText(mContext.getString(R.string.state_error));
					break;
				case 4:
					areaStatusTxt.setText(mContext.getString(R.string.state_comm_error));
					break;
				default:
					areaStatusTxt.setText(mContext.getString(R.string.state_unknown));
					break;
	    	}
	    	
	    	TextView areaInstallTxt = (TextView)view.findViewById(R.id.marker_pop_install);
	    	int installCapacity = bean.getInstalledCapacity();
	    	// The thresholds match the station branch, but there is no leading spaces or
	    	// parentheses. For example, 2,500,000 shows "2.5mWp".
	    	if(installCapacity>1000*1000*1000)
	    	{
	    		Double newKw = installCapacity/(1000*1000*1000d);
	    		areaInstallTxt.setText(new DecimalFormat("#.##").format(newKw )+"gWp");	
	    	}else if(installCapacity>1000*1000)
	    	{
	    		Double newKw = installCapacity/(1000*1000d);
	    		areaInstallTxt.setText(new DecimalFormat("#.##").format(newKw )+"mWp");	
	    	}else
	    	{
	    		Double newKw = installCapacity/(1000d);
	    		areaInstallTxt.setText(new DecimalFormat("#.#").format(newKw)+"kWp");
	    	}
	    		
	    	
	    	TextView areaPowerTxt = (TextView)view.findViewById(R.id.marker_pop_power);
	    	float currentKw = bean.getCurrentKw();
	    	// For example, 5,000 is below both bounds, so it is divided by 1000 and shown as
	    	// "5kW".
	    	if(currentKw>(1000*1000*1000f))
	    	{
	    		float newKw = currentKw/(1000*1000*1000f);
	    		areaPowerTxt.setText(new DecimalFormat("#.##").format(newKw)+"gW");
	    	}else if(currentKw>(1000*1000f))
	    	{
	    		float newKw = currentKw/(1000*1000f);
	    		areaPowerTxt.setText(new DecimalFormat("#.##").format(newKw )+"mW");
	    	}else
	    	{
	    		float newKw = currentKw/(1000f);
	    		areaPowerTxt.setText(new DecimalFormat("#.##").format(newKw)+"kW");
	    	}
	    	
	    	float totalKwh = bean.getTotalKwh();	    		    	
	    	TextView areaKwTxt = (TextView)view.findViewById(R.id.marker_pop_total);
	    	Object[] totalKwhInfo = HuajieUtil.getKwhValueAndUtil(mContext, totalKwh);
	    	Logger.d(new DecimalFormat("#.#").format(totalKwhInfo[0])+"&&&&&&&&&&&&&&&&&&&.."+totalKwhInfo[1].toString());
	    	// The area total keeps one decimal, whereas the station layout shows three.
	    	areaKwTxt.setText(new DecimalFormat("#.#").format(totalKwhInfo[0] ) +totalKwhInfo[1].toString());
	    	
	    	float todayKwh = bean.getTodayKwh();
	    	TextView areaKwhTxt = (TextView)view.findViewById(R.id.marker_pop_today);
	    	Object[] todayKwhInfo = HuajieUtil.getKwhValueAndUtil(mContext, todayKwh);

	    	areaKwhTxt.setText(new DecimalFormat("#.##").format(todayKwhInfo[0]) +todayKwhInfo[1].toString());
	    	
	        RelativeLayout iconview = (RelativeLayout)view.findViewById(R.id.marker_pop_icon);
	        iconview.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Flag -5 marks an icon tap in the area layout.
	                onMarkerPopwinListener.onIconClicked(-5, bean);
	            }
	        });
        }      
        // This must run after inflation, because it attaches handlers to view and installs view as
        // the content.
        initPopwinSetting();
    }
    
    /**
     * This constructor fills the station layout from a PowerStationBean using different getters:
     * detail address, day energy and current status. It leaves currentLevel at -1.
     */
    public MarkerPopwin(Context context, PowerStationBean bean, OnMarkerPopwinListener onMarkerPopwinListener) {
        this.mContext = context;
        this.onMarkerPopwinListener = onMarkerPopwinListener;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.marker_popwin2, null);
        
        int installCapacity = bean.getInstallCapacity();
        String unit = "";
        if(installCapacity>1000*1000*1000)
        {
        	double newKw = installCapacity/(1000*1000*1000d);
        	unit = "  ("+new DecimalFormat("#.##").format(newKw)+"gWp)";
        }else if(installCapacity>1000*1000)
        {
        	double newKw = installCapacity/(1000*1000d);
        	unit = "  ("+new DecimalFormat("#.##").format(newKw)+"mWp)";
        }else
        {
        	double newKw = installCapacity/(1000d);
        	unit="  ("+new DecimalFormat("#.#").format(newKw)+"kWp)";
        }               
        TextView textView = (TextView)view.findViewById(R.id.pop_station_name);
        textView.setText(bean.getName() +unit);
        
        TextView addressText = (TextView)view.findViewById(R.id.pop_station_address);
        addressText.setText(bean.getDetailAddress());
        String picUrl = "";
        if(bean.getPic()!=null && !"".equals(bean.getPic()))
        {
        	// The station id and picture name go into the query string as they are, without URL
        	// encoding.
        	picUrl = HuaJieApplition.WEB_SERVER_PREFIX+ "/images/showStationPicture.do?id="+bean.getId()+"&pictureName="+bean.getPic()+"&h=500";
        }
        ImageView pic = (ImageView) view .findViewById(R.id.pop_station_pic);
        HuaJieImageLoader.getInstance().displayImage(station_pic_options, picUrl, pic);
    	
		float kw  = bean.getCurrentKw();
		
		TextView currentKwView  = (TextView)view.findViewById(R.id.pop_current_kw);
		TextView currentKwUtilView = (TextView)view.findViewById(R.id.pop_current_kw_unit);
		if(kw>(1000*1000*1000f))
		{
			kw = kw/(1000*1000*1000f);
			currentKwView.setText(String.valueOf(new DecimalFormat("#.##").format(kw)));
			currentKwUtilView.setText(R.string.gW);
		}else if(kw>(1000*1000f))
		{
			kw = kw/(1000*1000f);
			currentKwView.setText(String.valueOf(new DecimalFormat("#.##").format(kw)));
			currentKwUtilView.setText(R.string.mW);
		}else
		{			
			kw = kw/(1000f);
			currentKwView.setText(String.valueOf(new DecimalFormat("#.##").format(kw)));
			currentKwUtilView.setText(R.string.kW);
		}
		// The day value goes through the same helper as the MapDataBean path, so its unit comes
		// from element 1 of the result.
		float todayKwh = bean.getDayKwh();
		TextView todayKwhView = (TextView)view.findViewById(R.id.pop_today_kwh);
		TextView todayKwhUtilView = (TextView)view.findViewById(R.id.pop_today_kwh_unit);
		Object[] todayKwhInfo  = HuajieUtil.getKwhValueAndUtil(mContext, todayKwh);
		todayKwhView.setText(String.valueOf(new DecimalFormat("#.##").format(todayKwhInfo[0])));
		todayKwhUtilView.setText(todayKwhInfo[1].toString());
		
		float totalKwh = bean.getTotalKwh();
		TextView totalKwhView = (TextView)view.findViewById(R.id.pop_total_kwh);
		TextView totalKwhUtilView = (TextView)view.findViewById(R.id.pop_total_kwh_unit);
		Object[] totalKwhInfo  = HuajieUtil.getKwhValueAndUtil(mContext, totalKwh);
		Logger.d(new DecimalFormat("#.###").format(totalKwhInfo[0])+"&&&&&&&&&&&&&&&&&&&.."+totalKwhInfo[1].toString());
		totalKwhView.setText(String.valueOf(new DecimalFormat("#.###").format(totalKwhInfo[0])));
		totalKwhUtilView.setText(totalKwhInfo[1].toString());

		
		//1 待机, 2 正常, 3 故障, 4 通讯故障, 其它 未知
		int errCode = bean.getCurrentStatus();
		TextView statusText = (TextView)view.findViewById(R.id.pop_status_text);
		ImageView statusIcon = (ImageView)view.findViewById(R.id.pop_status_image);
		
		switch (errCode) {
			case 1:
				statusText.setText(mContext.getString(R.string.state_standby));
				statusIcon.setImageResource(R.drawable.state_offline);
				break;
			case 2:
				statusText.setText(mContext.getString(R.string.state_ok));
				statusIcon.setImageResource(R.drawable.state_ok);
				break;
			case 3:
				statusText.setText(mContext.getString(R.string.state_error));
				statusIcon.setImageResource(R.drawable.state_error);
				break;
			case 4:
				statusText.setText(mContext.getString(R.string.state_comm_error));
				statusIcon.setImageResource(R.drawable.state_comm_error);
				break;
			default:
				statusText.setText(mContext.getString(R.string.state_unknown));
				statusIcon.setImageResource(R.drawable.state_unknown);
				break;
		}
		
		//weather
		ImageView weatherImage = (ImageView)view.findViewById(R.id.pop_img_weather);
		HuaJieImageLoader.getInstance().displayImage(options, bean.getWeatherPictureUrl(), weatherImage);
		
		TextView temperatureText = (TextView)view.findViewById(R.id.pop_temperature);
		temperatureText.setText(bean.getTemperature());
		
		//air
		TextView airText = (TextView)view.findViewById(R.id.air_desc);
		airText.setText(mContext.getString(R.string.air_aqi)+" "+bean.getAqiIndex()+" "+bean.getAqiDesc());

		RelativeLayout iconview = (RelativeLayout)view.findViewById(R.id.pop_icon);
        iconview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-flag overload tells the listener that the data came from a
                // PowerStationBean.
                onMarkerPopwinListener.onIconClicked(bean);
            }
        });
          
        initPopwinSetting();
    }
    
    /**
     * The touch handler splits the full-screen view at the top of marker_pop_layout. Touches above
     * it close the popup, and touches on or below it may report a pop-area tap. Every dismissal is
     * forwarded to the listener.
     */
    private void initPopwinSetting() {
    	this.setOutsideTouchable(true);
    	
        view.setOnTouchListener(new View.OnTouchListener() { 
       	 
            @Override 

            public boolean onTouch(View v, MotionEvent event) {

               // getTop is measured from marker_pop_layout's own parent, while y is measured
               // within view. The comparison therefore holds as a boundary only when those
               // coordinate origins line up.
               int height = view.findViewById(R.id.marker_pop_layout).getTop(); 

               int y=(int) event.getY(); 

                // Only the finger-up event acts, so a single tap triggers at most one dismiss or
                // callback.
                if(event.getAction()==MotionEvent.ACTION_UP){ 

                   if(y<height){

						MarkerPopwin.this.dismiss();
					}else
					{
						// Levels 1 to 4 ignore panel taps. Level 5, the default -1 and any other
						// value report onPopAreaClicked.
						if (currentLevel > 0 && currentLevel < 5) {					
						} else {
							onMarkerPopwinListener.onPopAreaClicked();
						}
					} 	                 
                } 

                // Returning true, including on ACTION_DOWN, keeps the view receiving the rest of
                // the gesture. Without it, the ACTION_UP branch would never run.
                return true; 

            } 

        });  
      // Every dismissal path notifies the listener, whether it comes from the tap-above-panel
      // branch or from outside the class.
      setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				onMarkerPopwinListener.onDismiss();
			}
		});
        
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Making the popup focusable lets it take key input, such as the back key, while it is
        // shown.
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x55000000);
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
    }
    
    /**
     * The callbacks call this field without a null check, so callers must pass a non-null
     * listener.
     */
    private OnMarkerPopwinListener onMarkerPopwinListener;
    
    public interface OnMarkerPopwinListener {

        void onPopAreaClicked();

        void onIconClicked(PowerStationBean powerStationBean);

        /**
         * The flag is 5 from the station layout and -5 from the area layout.
         */
        void onIconClicked(int flag, MapDataBean bean);

        void onDismiss();
    }
}
