/*
 * Shows a flat list in which DTU rows and their device rows sit side by side; it tells them apart
 * only by whether a row holds a ChildBean. Callers fill it with setRefreshData and
 * setLoadMoveData, and open or close a DTU by inserting or removing its device rows at adapter
 * positions, each change followed by the matching notify call. A click turns the adapter position
 * into the DTU's parent index by counting DTU rows up to that point, and for a device row also
 * into its index under the DTU, before it calls the MeOnItemClickListener. No click is reported
 * until setListener has been called.
 */
package com.evdalor.app.fragment.manageStation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.fragment.manageStation.method.ExpandableHelpMethod;
import com.evdalor.app.fragment.manageStation.method.MeOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * DTU (parent) rows with their device (child) rows inserted right below them. Every position
 * handed to the listener is the DTU's index among the parent rows, not the adapter position.
 */
public class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExpandableHelpMethod<DataBean> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private Context context;
    private boolean deleteAble;
    private MeOnItemClickListener listener;
    /**
     * The adapter owns this list; callers change it only through the interface methods, so every
     * change is matched by a notify call.
     */
    private List<DataBean> dataList = new ArrayList<>();

    public ExpandableAdapter(Context context, boolean deleteAble) {
        this.context = context;
        this.deleteAble = deleteAble;
    }

    /**
     * The cast throws ClassCastException if the object is not a MeOnItemClickListener.
     */
    @Override
    public void setListener(Object listener) {
        this.listener = (MeOnItemClickListener) listener;
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    @Override
    public void setRefreshData(List<DataBean> refreshDatas) {
        dataList.clear();
        dataList.addAll(refreshDatas);
        notifyDataSetChanged();
    }

    @Override
    public void setLoadMoveData(List<DataBean> loadMoreDatas) {
        int start = dataList.size();
        dataList.addAll(loadMoreDatas);
        notifyItemRangeInserted(start, loadMoreDatas.size());
    }

    /**
     * Only the size of datas counts, not its contents; with 4 rows, position 2 and 3 items, end is
     * min(5, 4) = 4, so 2 rows are removed.
     */
    @Override
    public void removeDataByPosition(int position, List<DataBean> datas) {
        int end = Math.min(position + datas.size(), dataList.size());
        if (position < 0 || position >= end) {
            return;
        }
        dataList.subList(position, end).clear();
        notifyItemRangeRemoved(position, end - position);
    }

    @Override
    public void insertDataByPosition(int position, List<DataBean> datas) {
        // position may equal the list size, which appends the rows at the end.
        if (position < 0 || position > dataList.size()) {
            return;
        }
        dataList.addAll(position, datas);
        notifyItemRangeInserted(position, datas.size());
    }

    @Override
    public int getItemViewType(int position) {
        return isParentRow(dataList.get(position)) ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_PARENT) {
            return new ParentHolder(inflater.inflate(R.layout.item_dtu_parent, parent, false));
        }
        return new ChildHolder(inflater.inflate(R.layout.item_device_child, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataBean bean = dataList.get(position);
        if (holder instanceof ParentHolder) {
            ParentHolder h = (ParentHolder) holder;
            h.name.setText(bean.getName());
            h.sn.setText(bean.getDtuTag());
            // The arrow shows arr_up while the DTU is marked expanded and arr_down otherwise.
            h.expand.setImageResource(bean.getIsExpandable() ? R.drawable.arr_up : R.drawable.arr_down);
            h.delete.setVisibility(deleteAble ? View.VISIBLE : View.GONE);
        } else {
            ChildHolder h = (ChildHolder) holder;
            DataBean.ChildBean child = bean.getChildBean();
            // A device row without a ChildBean would be bound as a DTU row, so the null checks
            // here only guard the binding.
            h.name.setText(child == null ? "" : child.getDeviceName());
            h.info.setText(child == null ? "" : "Comm ID: " + child.getDeviceCommid());
            h.delete.setVisibility(deleteAble ? View.VISIBLE : View.GONE);
        }
    }

    // DataBean offers no getter for its parent flag; device rows are the ones holding a ChildBean
    private static boolean isParentRow(DataBean bean) {
        return bean.getChildBean() == null;
    }

    /**
     * Index among the DTU rows of the row at this adapter position, or of the DTU a child row
     * belongs to.
     */
    private int parentIndexOf(int adapterPosition) {
        // Rows P,C,C,P,C at position 4: DTU rows at 0 and 3 are counted, so index goes from -1 to
        // 1; a position before any DTU row gives -1.
        int index = -1;
        for (int i = 0; i <= adapterPosition && i < dataList.size(); i++) {
            if (isParentRow(dataList.get(i))) {
                index++;
            }
        }
        return index;
    }

    /** Index of a child row among the children of its DTU. */
    private int childIndexOf(int adapterPosition) {
        int index = 0;
        // Walks back until the DTU row: in P,C,C position 2 counts row 1 and stops at row 0,
        // giving 1. It is meant for device rows only, since on a DTU row it counts the previous
        // DTU's children.
        for (int i = adapterPosition - 1; i >= 0 && !isParentRow(dataList.get(i)); i--) {
            index++;
        }
        return index;
    }

    class ParentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, sn;
        ImageView edit, delete, add, expand;

        ParentHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.dtu_name);
            sn = (TextView) itemView.findViewById(R.id.dtu_sn);
            edit = (ImageView) itemView.findViewById(R.id.dtu_edit);
            delete = (ImageView) itemView.findViewById(R.id.dtu_delete);
            add = (ImageView) itemView.findViewById(R.id.dtu_add_device);
            expand = (ImageView) itemView.findViewById(R.id.dtu_expand);
            itemView.setOnClickListener(this);
            edit.setOnClickListener(this);
            delete.setOnClickListener(this);
            add.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION appears when the row has been removed or data is pending a layout pass,
            // so such a click is dropped.
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            DataBean bean = dataList.get(position);
            int index = parentIndexOf(position);
            if (v == edit) {
                listener.onParentEdit(index, bean.getDtuTag());
            } else if (v == delete) {
                // The node id goes first, as a string, and the parent index second; this is the
                // reverse of the order the other callbacks use.
                listener.onParentDelete(String.valueOf(bean.getNodeId()), index);
            } else if (v == add) {
                listener.onParentInnerAdd(index, bean.getName());
            } else {
                // Passes the arrow view so that the listener can flip the arrow when it expands or
                // collapses the DTU.
                listener.onParentItemClick(itemView, index, bean, expand);
            }
        }
    }

    class ChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, info;
        ImageView edit, delete;

        ChildHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.device_name);
            info = (TextView) itemView.findViewById(R.id.device_info);
            edit = (ImageView) itemView.findViewById(R.id.device_edit);
            delete = (ImageView) itemView.findViewById(R.id.device_delete);
            itemView.setOnClickListener(this);
            edit.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            DataBean bean = dataList.get(position);
            DataBean.ChildBean child = bean.getChildBean();
            int index = parentIndexOf(position);
            if (v == edit) {
                listener.onChildEdit(index, child);
            } else if (v == delete) {
                // child cannot be null here, since only rows holding a ChildBean are bound to a
                // ChildHolder; the last argument is the device's index under its DTU.
                listener.onChildDelete(index, String.valueOf(child.getDeviceId()), childIndexOf(position));
            } else {
                listener.onChildItemClick(itemView, index, bean);
            }
        }
    }
}
