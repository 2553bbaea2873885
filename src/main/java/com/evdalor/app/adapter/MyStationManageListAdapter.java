/*
 * Binds station records to the rows of a RecyclerView list of managed stations. Each row shows the
 * station's name, address, owner, a remote picture, its install date, and an installed capacity
 * scaled to a readable unit. Long clicks go through this adapter, which reads the row position
 * from the tag that onBindViewHolder stores on the row view. Plain clicks use an anonymous
 * listener that captures the position at bind time. setData swaps the backing list and redraws,
 * and getItemCount treats a null list as empty.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.util.HuaJieImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.videogo.util.DateTimeUtil;

import java.util.List;

/**
 * 电站管理列表的适配器
 */
public class MyStationManageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private List<PowerStationBean> stationList;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
     * pixel instead of four for ARGB_8888. An empty URL shows the banner drawable instead of
     * starting a download.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.img_loading)
            .showImageOnFail(R.drawable.img_load_fail)
            .showImageForEmptyUri(R.drawable.about_top_banner_bg)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 点击事件的监听接口
     */
    private RecyclerViewOnItemClickListener onItemClickListener;

    /**
     * 长按事件的监听接口
     */
    private RecyclerViewOnItemLongClickListener onItemLongClickListener;

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClickListener(v, (int) v.getTag()); //将点击事件交由RecyclerView处理
        }
    }

    /**
     * With no listener set this returns false, so the long press is reported as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        //同理，长按也交由监听处理，由其决定是否消费事件
        return onItemLongClickListener != null
                && onItemLongClickListener.onItemLongClickListener(v, (int) v.getTag());
    }


    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 绑定长按监听方法
     *
     * @param onItemLongClickListener
     */
    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public MyStationManageListAdapter(Context context,
                                      List<PowerStationBean> stationList) {
        this.stationList = stationList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is replaced and every row is redrawn; null is accepted because
     * getItemCount then reports 0 rows.
     */
    public void setData(List<PowerStationBean> stationList) {
        this.stationList = stationList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // adding the row to the RecyclerView.
        View v = inflater.inflate(R.layout.adapter_my_station_list_manage, parent, false);
        StationListViewHolder vh = new StationListViewHolder(v);
        //  在创建ViewHolder的时候，给ItemView设置长按事件
        v.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StationListViewHolder) {
            final PowerStationBean bean = stationList.get(position);
            final StationListViewHolder stationHolder = (StationListViewHolder) holder;
            // The else branch must reset the background, because a recycled holder may still carry
            // the pinned-station background from an earlier row.
            if (bean.isTop()) {
                stationHolder.linearLayout.setBackgroundResource(R.drawable.drawable_station_top_bg);
            } else {
                stationHolder.linearLayout.setBackgroundResource(R.drawable.selector_listview_station);
            }
            // The tag is what onLongClick reads, so it is set on every bind rather than at
            // creation, since holders move between positions.
            stationHolder.root.setTag(position);
            // Each bind replaces the previous click listener, so the captured position always
            // matches the row now shown.
            stationHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(v,position);
                }
            });
            //对各控件进行设置、赋值
            stationHolder.txtStationName.setText(bean.getName());
            stationHolder.cityName.setText(bean.getAddress());
            //stationImage
            String picUrl = "";
            // With no picture name the URL stays empty and the loader shows the empty-URI
            // drawable. Otherwise the URL requests this station id's named picture with h=500.
            if (bean.getPic() != null && !"".equals(bean.getPic())) {
                picUrl = HuaJieApplition.WEB_SERVER_PREFIX + "/images/showStationPicture.do?id=" + bean.getId() + "&pictureName=" + bean.getPic() + "&h=500";
            }
            HuaJieImageLoader.getInstance().displayImage(options, picUrl, stationHolder.stationImage);
            stationHolder.ownerName.setText(bean.getOwnerName());
            // The int capacity is divided by 1e9 above 1e9, by 1e6 above 1e6, and by 1000
            // otherwise, then the matching _gw, _mw or _kw string is appended. For example,
            // 2500000 gives "2.5" followed by the _mw string, and 500 gives "0.5" followed by the
            // _kw string.
            int capacity = bean.getInstallCapacity();
            if (capacity > 1000000000) {
                String powerInStr = capacity / 1000000000D + context.getString(R.string.PushReportListActivity_kw_unit_gw);
                stationHolder.installCapacity.setText(powerInStr);
            } else if (capacity > 1000000) {
                String powerInStr = capacity / 1000000D + context.getString(R.string.PushReportListActivity_kw_unit_mw);
                stationHolder.installCapacity.setText(powerInStr);
            } else {
                String powerInStr = capacity / 1000D + context.getString(R.string.PushReportListActivity_kw_unit_kw);
                stationHolder.installCapacity.setText(powerInStr);
            }
            // Shown as a zero-padded year-month-day string.
            stationHolder.installDate.setText(DateTimeUtil.formatDateToString(bean.getInstallDate(), "yyyy-MM-dd"));

        }
    }

    @Override
    public int getItemCount() {
        return stationList == null ? 0 : stationList.size();
    }


    /**
     * Looks up each row view once, when the holder is created, so binding only sets text, images
     * and backgrounds.
     */
    static class StationListViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView txtStationName;
        private TextView cityName;
        private LinearLayout linearLayout;
        private ImageView stationImage;
        private TextView ownerName;
        private TextView installCapacity;
        private TextView installDate;

        public StationListViewHolder(View itemView) {
            super(itemView);
            // root is the item view itself, so the tag and click listener set during binding land
            // on the same view that got the long-click listener in onCreateViewHolder.
            root = itemView;
            txtStationName = (TextView) itemView.findViewById(R.id.station_name);
            cityName = (TextView) itemView.findViewById(R.id.city_name);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.layout_station_item);
            stationImage = (ImageView) itemView.findViewById(R.id.station_image);
            ownerName = (TextView) itemView.findViewById(R.id.station_owner_name);
            installCapacity = (TextView) itemView.findViewById(R.id.station_install_capacity);
            installDate = (TextView) itemView.findViewById(R.id.station_install_date);
        }
    }


    /**
     * 自定义点击事件监听接口
     */
    public interface RecyclerViewOnItemClickListener {
        /**
         * position is the value captured when the row was bound.
         */
        void onItemClickListener(View view, int position);
    }

    /**
     * 自定义长按事件监听接口
     */
    public interface RecyclerViewOnItemLongClickListener {
        /**
         * The returned value is passed straight back from onLongClick; true marks the long press
         * as consumed.
         */
        boolean onItemLongClickListener(View view, final int position);
    }

}
