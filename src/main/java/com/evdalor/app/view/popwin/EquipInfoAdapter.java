package com.evdalor.app.view.popwin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.bean.response.base.QueryEquipInfoResponse;

import java.util.List;

/**
 * 设备信息选择列表：当前选中项（id 等于 selectedId）高亮并打勾
 */
public class EquipInfoAdapter extends BaseAdapter {

    private Context context;
    private List<QueryEquipInfoResponse.Info> list;
    private String selectedId;
    private OnItemClickListener listener;

    public EquipInfoAdapter(Context context, List<QueryEquipInfoResponse.Info> list, String selectedId,
                            OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_equip_info, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.equip_name);
            holder.value = (TextView) convertView.findViewById(R.id.equip_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QueryEquipInfoResponse.Info info = list.get(position);
        boolean checked = info.getId() != null && info.getId().equals(selectedId);
        holder.name.setText(info.getName());
        holder.name.setTextColor(context.getResources().getColor(
                checked ? R.color.drop_down_selected : R.color.drop_down_unselected));
        holder.value.setText(checked ? "✓" : "");
        convertView.setBackgroundResource(checked ? R.color.check_bg : R.color.white);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView value;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
