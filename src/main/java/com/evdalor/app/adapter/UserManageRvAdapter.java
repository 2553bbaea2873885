/*
 * Shows users in a RecyclerView, one row per UserInfo with its name and phone number. refreshData
 * swaps in a new list and redraws. A row tap forwards its position to the listener set through
 * setItemClickListener.
 */
package com.evdalor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.bean.common.UserInfo;
import com.evdalor.app.util.Logger;

import java.util.List;

public class UserManageRvAdapter extends RecyclerView.Adapter<UserManageRvAdapter.ViewHolder> {

    /**
     * Holds the caller's list as given; getItemCount and onBindViewHolder read it directly, so it
     * must be non-null.
     */
    private List<UserInfo> dataList;

    public UserManageRvAdapter(List<UserInfo> data){
        this.dataList = data;
    }

    //刷新
    public void refreshData(List<UserInfo> data){
        // Replaces the list outright and redraws every row, so click positions match the new data.
        this.dataList=data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_manage,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Fills the name and phone fields from the UserInfo at this position.
        UserInfo ui = dataList.get(position);
        holder.userDesc.setText(ui.getName());
        holder.userPhone.setText(ui.getTel());

        // The listener gets the position the row had when it was last bound; setItemClickListener
        // must be called before any tap, because the listener is called without a null check.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("rootView clicked!.....!");
                itemClickListener.onClick(position);
            }
        });
    }

    private OnRvItemClickListener itemClickListener;

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback that receives the adapter position of the tapped row.
     */
    public interface OnRvItemClickListener{
        void onClick(int position);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView userDesc;
        TextView userPhone;
        LinearLayout rootView;

        /**
         * Finds the name, phone and root views once for each holder, so rebinding only sets their
         * text and the click listener.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            userDesc = itemView.findViewById(R.id.tv_user_desc);
            userPhone = itemView.findViewById(R.id.tv_user_phone);
            rootView = itemView.findViewById(R.id.usermanage_item_root);
        }
    }
}
