/*
 * Shows a list of strings in a ListView, one per row, each in the single TextView of
 * string_item_listview.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdalor.app.R;

import java.util.List;

public class StringLvAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDatas;

	public StringLvAdapter(Context context,List<String> list) {
		this.mContext = context;
		this.mDatas = list;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across changes to the list.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StrViewHolder holder = null;
		// A fresh row is inflated only when no recycled view is offered. Its holder is kept in the
		// tag, so later calls for a recycled row skip the findViewById lookup.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.string_item_listview, parent, false);
			holder = new StrViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_string_item);
			convertView.setTag(holder);
		}else{
			holder = (StrViewHolder) convertView.getTag();
		}
		String str = mDatas.get(position);
		holder.tv.setText(str);
		return convertView;
	}
	
	private class StrViewHolder{
		TextView tv;
	}
	
	
	


}
