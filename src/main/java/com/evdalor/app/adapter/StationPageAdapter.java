/*
 * Serves ViewPager pages from a list of StationPageInfo entries. Each page fragment is created by
 * class name with that entry's arguments bundle, and the entry's title labels the tab.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdalor.app.bean.tabpage.StationPageInfo;

import java.util.List;

public class StationPageAdapter extends FragmentPagerAdapter {
	private List<StationPageInfo> mInfos;
	private final Context mContext;
	
	
	public StationPageAdapter(FragmentManager fm, List<StationPageInfo> infos,Context context){
		super(fm);
		mInfos = infos;
		mContext = context;
	}
	
	@Override
	public Fragment getItem(int position) {


		// Called only when the pager has no fragment for this position yet; instantiate needs the
		// class to have a public no-argument constructor.
		StationPageInfo info = mInfos.get(position);
		return Fragment.instantiate(mContext, info.getClz().getName(),
				info.getBundle());

	}

	@Override
	public int getCount() {
		return mInfos.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return mInfos.get(position).getTitle();
	}

}
