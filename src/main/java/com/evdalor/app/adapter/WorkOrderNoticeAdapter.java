/*
 * Shows work-order notices, carried as push extras, in a RecyclerView. Each row has a time, a
 * message title and seven labeled fields; the label is drawn grey through an HTML font tag and the
 * value follows it. Tapping a row opens LoadWebviewActivity with the notice's url. A long press
 * passes the row position to the listener given at construction. setData swaps in a new list and
 * redraws every row.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.LoadWebviewActivity;
import com.evdalor.app.receiver.JpushExtraBean;
import com.evdalor.app.util.Logger;

import java.util.List;

/**
 * 工单通知数据适配器
 */

public class WorkOrderNoticeAdapter extends RecyclerView.Adapter<WorkOrderNoticeAdapter.WoViewHolder>{
    /**
     * Context used to inflate rows, read the label strings and start the web view activity.
     */
    private Context mContext;
    /**
     * Called on a long press with the bound position; its return value becomes the long-click
     * result.
     */
    private OnWOLongClickListener onWOLongClickListener;
    private List<JpushExtraBean> dataList;

    /**
     * The adapter keeps the caller's list rather than a copy, so later edits to that list appear
     * only after another notify call.
     */
    public void setData(List<JpushExtraBean> dataList){
        this.dataList = null;
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    /**
     * dataList must be non-null before RecyclerView asks for getItemCount, which reads its size
     * without a check.
     */
    public WorkOrderNoticeAdapter(List<JpushExtraBean> dataList, Context context,
                                  OnWOLongClickListener onWOLongClickListener) {
        this.mContext = context;
        this.dataList = dataList;
        this.onWOLongClickListener = onWOLongClickListener;
    }

    @Override
    public WoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates adapter_wo_notice; attachToRoot false leaves adding the view to
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_wo_notice,parent,false);
        return new WoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WoViewHolder holder, final int position) {
        final JpushExtraBean bean = dataList.get(position);
        holder.mTime.setText(bean.getTime());
        holder.mMsgTitle.setText(bean.getMessageTitle());
        // Every labeled field is built the same way: the label string in a grey #999999 font tag,
        // a space, then the raw value, which Html.fromHtml turns into styled text. A null value is
        // joined in as the text "null", and markup inside a value is parsed too.
        String idText = "<font color='#999999'>"+mContext.getString(R.string.wo_id) + "</font> "
                        + bean.getId();
        holder.mId.setText(Html.fromHtml(idText));
        String titleText = "<font color='#999999'>"+mContext.getString(R.string.wo_title) + "</font> "
                + bean.getTitle();
        holder.mTitle.setText(Html.fromHtml(titleText));

        String descText = "<font color='#999999'>"+mContext.getString(R.string.wo_desc) + "</font> "
                + bean.getDescription();
        holder.mDesc.setText(Html.fromHtml(descText));

        String stationText = "<font color='#999999'>"+mContext.getString(R.string.wo_station) + "</font> "
                + bean.getStationName();
        holder.mStation.setText(Html.fromHtml(stationText));

        String deviceText = "<font color='#999999'>"+mContext.getString(R.string.wo_device) + "</font> "
                + bean.getDeviceName();
        holder.mDevice.setText(Html.fromHtml(deviceText));

        String manText = "<font color='#999999'>"+mContext.getString(R.string.wo_man) + "</font> "
                + bean.getExecutor();
        holder.mMan.setText(Html.fromHtml(manText));

        String stateText = "<font color='#999999'>"+mContext.getString(R.string.wo_state) + "</font> "
                + bean.getWorkOrderState();
        holder.mStateText.setText(Html.fromHtml(stateText));

        // The click opens LoadWebviewActivity with the bean's url under the "url" key of the
        // extras bundle; a null url is passed on as it is.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                String url = bean.getUrl();
                bundle.putString("url",url);
                intent.putExtras(bundle);
                intent.setClass(mContext,LoadWebviewActivity.class);
                Logger.d("AAA-addwo-url:", url);
                mContext.startActivity(intent);
            }
        });
        // The position is the one captured when this row was bound; returning true from the
        // callback consumes the press.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onWOLongClickListener.onLongClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size() ;
    }

    /**
     * Lets the owner react to a long press by row position; returning true marks it handled, so no
     * click follows.
     */
    public interface OnWOLongClickListener{
        boolean onLongClick(int position);
    }

    /**
     * Static, so it holds no reference to the adapter; it finds the ten row views once per
     * inflated layout.
     */
    public static class WoViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout rootView;
        private TextView mTime;
        private TextView mMsgTitle;
        private TextView mId;
        private TextView mTitle;
        private TextView mDesc;
        private TextView mStation;
        private TextView mDevice;
        private TextView mMan;
        private TextView mStateText;


        public WoViewHolder(View itemView) {
            super(itemView);
            // The row's LinearLayout receives both the click and the long-click listener.
            rootView = (LinearLayout) itemView.findViewById(R.id.wo_list_adpter_item);
            mTime = (TextView) itemView.findViewById(R.id.wo_time);
            mMsgTitle = (TextView) itemView.findViewById(R.id.wo_msg_title);
            mId = (TextView) itemView.findViewById(R.id.wo_id);
            mTitle = (TextView) itemView.findViewById(R.id.wo_title);
            mDesc = (TextView) itemView.findViewById(R.id.wo_desc);
            mStation = (TextView) itemView.findViewById(R.id.wo_station);
            mDevice = (TextView) itemView.findViewById(R.id.wo_device);
            mMan = (TextView) itemView.findViewById(R.id.wo_man);
            mStateText = (TextView) itemView.findViewById(R.id.wo_state_text);
        }
    }
}
