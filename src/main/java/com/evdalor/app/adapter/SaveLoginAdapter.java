/*
 * Shows saved logins as rows. Each row has a name, a delete icon and a select icon, and both icons
 * report the row position to one listener passed in at construction. The adapter does not change
 * the list itself; the listener's owner must update it and notify the adapter.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.bean.response.user.LoginSaveBean;

import java.util.List;

public class SaveLoginAdapter extends RecyclerView.Adapter<SaveLoginAdapter.Holder> {
    private Context mContext;
    /**
     * Holds the last view inflated; it is only used to return the new holder.
     */
    private View itemView;
    private List<LoginSaveBean> mDatas;
    private OnDeleteClickListener mOnDeleteClickListener;

    public SaveLoginAdapter(Context context, List<LoginSaveBean> mDatas, OnDeleteClickListener onDeleteClickListener) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mOnDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, with attachToRoot false so
        // RecyclerView adds the row.
        itemView = LayoutInflater.from(mContext).inflate(R.layout.item_save_login, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // The text comes from getLoginStr of the bean at this position.
        holder.loginName.setText(mDatas.get(position).getLoginStr());
        holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bind-time position, so after a deletion the owner must notify the
                // adapter to rebind rows with new positions.
                mOnDeleteClickListener.onDelete(position);
            }
        });
        holder.selectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener handles selection; only onClick and onDelete tell the two
                // icons apart.
                mOnDeleteClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView loginName;
        private ImageView deleteItem;
        private ImageView selectItem;

        public Holder(View itemView) {
            super(itemView);
            loginName = (TextView) itemView.findViewById(R.id.login_name);
            deleteItem = (ImageView) itemView.findViewById(R.id.delete_item);
            selectItem = (ImageView) itemView.findViewById(R.id.select_item);
        }
    }

    /**
     * onDelete comes from the delete icon and onClick from the select icon, both with the row
     * position.
     */
    public interface OnDeleteClickListener {
        public void onDelete(int position);

        public void onClick(int position);
    }
}
