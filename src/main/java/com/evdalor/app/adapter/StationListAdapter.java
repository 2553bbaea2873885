/*
 * Binds a list of PowerStationBean records to RecyclerView rows. onCreateViewHolder inflates a row
 * and makes the adapter its click and long-click listener, and onBindViewHolder fills the
 * ViewHolder's views and stores the bean as the row's tag. The click callbacks read that tag back
 * and pass the bean to whichever RecyclerViewOnItemClickListener or
 * RecyclerViewOnItemLongClickListener is registered, so a row must be bound before its clicks
 * carry data. Capacity, energy and power values are scaled into unit-labelled text, station and
 * weather pictures load through HuaJieImageLoader, and setData swaps the whole list and redraws
 * it.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.util.HuaJieImageLoader;
import com.evdalor.app.util.HuajieUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

public class StationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Backing list, which may be null; getItemCount then reports zero rows. setData replaces the
     * reference rather than editing the list.
     */
    private List<PowerStationBean> stationList;
    /**
     * Caches every child view of one adapter_station_list row so binding does not search the
     * layout again; the fields are private but reachable from the enclosing adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        /*定义根元素*/
        private View root;
        /*定义显示电站的图片*/
        private ImageView stationPic;
        /*定义显示状态的图标*/
        private ImageView stationStatusImage;
        /*定义电站的名称*/
        private TextView txtStationName;
        /*定义当前的天气图片*/
        private ImageView weatherImageView;
        /*定义当前的天气空气质量*/
        private TextView airDesc;
        /*定义电站刷新时间*/
        private TextView stationUpdateTime;
        /*定义当天发电量*/
        private TextView todayKwh;
        /*定义发电量的单位*/
        private TextView todayKwhUnit;
        /*定义当前功率值*/
        private TextView stationCurrentKw;
        /*定义当前电站功率值的单位 kW,MW,GW */
        private TextView stationCurrentKwUnit;
        /*定义电站的运行状态*/
        private TextView stationStatus;
        /*定义地址名称*/
        private TextView cityName;

        /*定义电站当前显示的温度*/
        private TextView weatherTemperature;
        /*定义共享的状态*/
        private TextView shareText;

        /*定义总的发电量的数值*/
        private TextView totalKwh;

        /*定义总的发电量的单位*/
        private TextView totalKwhUnit;
        /*定义电站切换地图的图标*/
        private RelativeLayout mapIcon;
        private LinearLayout linearLayout;

        /**
         * Each lookup depends on the row layout containing that id; findViewById returns null for
         * an id the layout lacks.
         */
        public ViewHolder(View root) {
            super(root);
            this.root = root;
            stationStatusImage = (ImageView) root.findViewById(R.id.station_status_image);
            stationPic = (ImageView) root.findViewById(R.id.station_pic);
            txtStationName = (TextView) root.findViewById(R.id.station_name);
            weatherImageView = (ImageView) root.findViewById(R.id.img_weather);
            stationUpdateTime = (TextView) root.findViewById(R.id.station_updateTime);
            todayKwh = (TextView) root.findViewById(R.id.today_kwh);
            todayKwhUnit = (TextView) root.findViewById(R.id.today_kwh_unit);
            stationCurrentKw = (TextView) root.findViewById(R.id.station_current_kw);
            stationCurrentKwUnit = (TextView) root.findViewById(R.id.station_current_kw_unit);
            stationStatus = (TextView) root.findViewById(R.id.station_status);
            cityName = (TextView) root.findViewById(R.id.city_name);
            weatherTemperature = (TextView) root.findViewById(R.id.weather_temperature);
            linearLayout = (LinearLayout) root.findViewById(R.id.layout_station_item);
            totalKwh = (TextView) root.findViewById(R.id.total_kwh);
            totalKwhUnit = (TextView) root.findViewById(R.id.total_kwh_unit);
            shareText = (TextView) root.findViewById(R.id.station_share_status_text);

            mapIcon = (RelativeLayout) root.findViewById(R.id.map_icon);
            airDesc = (TextView) root.findViewById(R.id.air_desc);
        }
    }
    private LayoutInflater inflater;
    private Context context;
    private int MSG_GET_PIC_RESPONSE=1;
    /**显示选中的天气图片*/
    private Handler weatherPicHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==MSG_GET_PIC_RESPONSE) {
                Object[] objs = (Object[])msg.obj;
                ImageView imageView = (ImageView)objs[0];
                Bitmap bitmap = (Bitmap) objs[1];
                imageView.setImageBitmap(bitmap);
            }
        }
    };
    /**
     * Station photo options: one placeholder while loading, another on failure, and a banner
     * drawable when the URL is empty, which is what onBindViewHolder passes for stations without a
     * picture. RGB_565 uses two bytes per pixel instead of four.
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

    //加载展示天气图标
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)//缓存在磁盘
            .considerExifParams(true)//考虑EXIF参数
            .bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
            .displayer(new CircleBitmapDisplayer())//设置为圆形图片
            .build();

    /**
     * Keeps the given list and context; the context is later used for string lookups, the energy
     * unit helper and starting the detail screen.
     */
    public StationListAdapter(Context context, List<PowerStationBean> data) {
        this.stationList = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * Replaces the list reference and asks the RecyclerView to rebind every row; passing null
     * shows an empty list.
     */
    public void setData(List<PowerStationBean> data) {
        this.stationList = data;
        this.notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView attaches the row itself. The adapter
        // becomes the row's click and long-click listener, and both callbacks depend on the tag
        // set in onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_station_list, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }
    /**
     * Returns the long-click listener's answer, or false when none is set so the event is not
     * consumed; the bean comes from the row tag.
     */
    @Override
    public boolean onLongClick(View v) {
        //注意这里使用getTag方法获取数据
        return onItemLongClickListener!=null&&onItemLongClickListener.onItemLongClickListener(v, (PowerStationBean)v.getTag());
    }

    /**
     * Forwards a row tap with the bound bean; with no listener registered the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        if(onItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            onItemClickListener.onItemClickListener(v, (PowerStationBean) v.getTag());
        }
    }

    /**
     * Long-press callback; returning true marks the event as handled.
     */
    public static interface RecyclerViewOnItemLongClickListener {
        public boolean onItemLongClickListener(View view, PowerStationBean data);
    }
    /**
     * Map icon taps report the adapter position captured at bind time, while row taps report the
     * station bean itself.
     */
    public static interface  RecyclerViewOnItemClickListener {
        void onMapIconClickListener(int position);

        public void onItemClickListener(View view, PowerStationBean data);
    }
    private RecyclerViewOnItemLongClickListener onItemLongClickListener;

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
    private RecyclerViewOnItemClickListener onItemClickListener;

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row is tagged with its bean first so onClick and onLongClick hand the current
        // station to listeners even after the view is recycled for another position.
        final PowerStationBean powerStationBean = stationList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.root.setTag(powerStationBean);

        // Both branches set a background, so a recycled row never keeps a pinned station's
        // highlight.
        if (powerStationBean.isTop()) {
            vh.linearLayout.setBackgroundResource(R.drawable.drawable_station_top_bg);
        } else {
            vh.linearLayout.setBackgroundResource(R.drawable.selector_listview_station);
        }
        /*显示装机容量单位*/
        Integer installCapacity = powerStationBean.getInstallCapacity();
        // Capacity is scaled by the first threshold it strictly exceeds: 1500000 gives "
        // (1.5mWp)", 2500 gives "  (2.5kWp)", and exactly 1000000 stays in the last branch as "
        // (1000kWp)". The two leading spaces separate the label from the station name.
        String unitStr = "";
        /*显示为GWp*/
        if (installCapacity > 1000000000) {
            unitStr = "  (" + new DecimalFormat("#.##").format(installCapacity / 1000000000d) + "gWp)";
        }
        /*显示MWp */
        else if (installCapacity > 1000000) {
            unitStr = "  (" + new DecimalFormat("#.##").format(installCapacity / 1000000d) + "mWp)";
        }
        /*显示kWp */
        else {
            unitStr = "  (" + new DecimalFormat("#.#").format(installCapacity / 1000d) + "kWp)";
        }
        vh.txtStationName.setText(powerStationBean.getName()+unitStr);
        /*设置分享的收藏的状态的信息*/
        String shareDesc = powerStationBean.getShareDesc();
        // The description is matched by substring. Text containing "分享中" shows that fixed label,
        // text containing "来自" is shown whole with a different background, and anything else,
        // including null, hides the badge. Every branch sets visibility, so recycled rows reset.
        if(shareDesc!=null&&shareDesc.contains("分享中")){
            vh.shareText.setVisibility(View.VISIBLE);
            vh.shareText.setText("分享中");
            vh.shareText.setBackgroundColor(0xffd3d3d3);
            vh.shareText.setBackgroundResource(R.drawable.share_status_inshare);
        }else if(shareDesc!=null&&shareDesc.contains("来自")){
            vh.shareText.setVisibility(View.VISIBLE);
            vh.shareText.setText(shareDesc);
            vh.shareText.setBackgroundColor(0xffd3d3d3);
            vh.shareText.setBackgroundResource(R.drawable.share_status_fromshare);
        }else{
            vh.shareText.setVisibility(View.GONE);
        }
        String stationPicStr = "";
        // A URL is built only for a non-empty picture name, using the station id, the picture name
        // and h=500; otherwise the empty string makes the loader show the empty-URI drawable.
        if (powerStationBean.getPic() != null && !"".equals(powerStationBean.getPic())) {
            stationPicStr = HuaJieApplition.WEB_SERVER_PREFIX +
                            "/images/showStationPicture.do?id=" + powerStationBean.getId() +
                            "&pictureName=" + powerStationBean.getPic() + "&h=500";
        }

        HuaJieImageLoader.getInstance().displayImage(station_pic_options, stationPicStr, vh.stationPic);

        /*显示发电量的信息数值*/
        float todayKwhValue = powerStationBean.getDayKwh();
        // The helper returns a two-element array: a number at index 0, formatted here with up to
        // two decimals, and its unit text at index 1.
        Object[] kwhObj = HuajieUtil.getKwhValueAndUtil(context, todayKwhValue);

        vh.todayKwh.setText(String.valueOf(new DecimalFormat("#.##").format(kwhObj[0])));
        vh.todayKwhUnit.setText(kwhObj[1].toString());

        /*显示总的发电量的信息数值*/
        float totalKwhValue = powerStationBean.getTotalKwh();
        Object[] totalKwhObj = HuajieUtil.getKwhValueAndUtil(context, totalKwhValue);

        // Total energy uses the same helper but keeps up to three decimals.
        vh.totalKwh.setText(String.valueOf(new DecimalFormat("#.###").format(totalKwhObj[0])));
        vh.totalKwhUnit.setText(totalKwhObj[1].toString());

        /*显示电站当前功率及其单位*/
        float currentKwValue = powerStationBean.getCurrentKw();
        // Current power is scaled by the first threshold it strictly exceeds, and the unit comes
        // from string resources: 2500000 becomes 2.5 with R.string.mW, and 250000 becomes 250 with
        // R.string.kW.
        if (currentKwValue > 1000000000) {
            vh.stationCurrentKw.setText(String.valueOf(new DecimalFormat("#.##").format(currentKwValue / 1000000000)));
            vh.stationCurrentKwUnit.setText(R.string.gW);
        } else if (currentKwValue > 1000000) {
            vh.stationCurrentKw.setText(String.valueOf(new DecimalFormat("#.##").format(currentKwValue / 1000000)));
            vh.stationCurrentKwUnit.setText(R.string.mW);
        } else {
            vh.stationCurrentKw.setText(String.valueOf(new DecimalFormat("#.##").format(currentKwValue / 1000)));
            vh.stationCurrentKwUnit.setText(R.string.kW);
        }
        /*显示电站当前状态*/
        switch (powerStationBean.getCurrentStatus()) {
            // Codes 1 to 4 select the standby, generating, fault and communication-lost text and
            // icons; any other value falls through to the unknown state.
            case 1:
                /*待机*/
                vh.stationStatus.setText(context.getString(R.string.state_standby));
                vh.stationStatusImage.setImageResource(R.drawable.state_offline);
                break;
            case 2:
                /*发电中*/
                vh.stationStatus.setText(context.getString(R.string.state_ok));
                vh.stationStatusImage.setImageResource(R.drawable.state_ok);
                break;
            case 3:
                /*故障*/
                vh.stationStatus.setText(context.getString(R.string.state_error));
                vh.stationStatusImage.setImageResource(R.drawable.state_error);
                break;
            case 4:
                /*通信中断*/
                vh.stationStatus.setText(context.getString(R.string.state_comm_error));
                vh.stationStatusImage.setImageResource(R.drawable.state_comm_error);
                break;
            default:
                /*未知/未定义*/
                vh.stationStatus.setText(context.getString(R.string.state_unknown));
                vh.stationStatusImage.setImageResource(R.drawable.state_unknown);
                break;
        }
        // The address is shown as given, and the weather icon below loads with the circle-cropping
        // options.
        vh.cityName.setText(powerStationBean.getAddress());

        //加载天气图标
        HuaJieImageLoader.getInstance().displayImage(options, powerStationBean.getWeatherPictureUrl(), vh.weatherImageView);

        vh.weatherTemperature.setText(powerStationBean.getTemperature());

        // The air text is the localized AQI label followed by the bean's index and description,
        // separated by single spaces.
        vh.airDesc.setText(context.getString(R.string.air_aqi)+" "+powerStationBean.getAqiIndex()+" "+powerStationBean.getAqiDesc());
        // A new listener is attached on every bind so the captured position matches the row's
        // current data. It calls onItemClickListener directly, so a click listener has to be
        // registered before map icons are tapped.
        vh.mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onMapIconClickListener(position);
            }
        });
        // Tapping the station name opens StationDetailActivity with the station id under the key
        // "stationId"; the name view takes this tap itself, so the row's own click callback does
        // not fire for it.
        vh.txtStationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context.getApplicationContext(), StationDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("stationId", powerStationBean.getId());
                intent.putExtras(bundle);
                // The application context is not an Activity, so starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return stationList == null ? 0 : stationList.size();
    }
}
