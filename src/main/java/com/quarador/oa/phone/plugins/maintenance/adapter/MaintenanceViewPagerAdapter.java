/*
 * Feeds a ViewPager from a prebuilt list of page objects: the page count is the list size, and
 * each page's ready-made view is attached on demand and detached when the pager drops it. Position
 * 0 must hold a SearchCompanyPager and every later position a MaintenanceRecordPager, or the cast
 * in instantiateItem fails.
 */
package com.quarador.oa.phone.plugins.maintenance.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.bjjt.util.LogUtils;
import com.quarador.oa.phone.plugins.maintenance.basepager.BasePager;
import com.quarador.oa.phone.plugins.maintenance.basepager.MaintenanceRecordPager;
import com.quarador.oa.phone.plugins.maintenance.basepager.SearchCompanyPager;

import java.util.ArrayList;

public class MaintenanceViewPagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<BasePager> mPagerList;

	public MaintenanceViewPagerAdapter(Context context,
			ArrayList<BasePager> mPagerList) {
		this.context = context;
		this.mPagerList = mPagerList;
	}
	
	@Override
	public int getCount() {
		return mPagerList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the page view itself as the key
		// object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtils.sf("MaintenanceViewPagerAdapter我被删除了");
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		LogUtils.sf("MaintenanceViewPagerAdapter我被加载了");
		
		View view = null;
		
		// The two page types expose their root under different fields, so the branch picks view
		// for the first page and viewListCar for the others.
		if (position == 0) {
			SearchCompanyPager mSearchCompanyPager = (SearchCompanyPager) mPagerList
					.get(position);
			container.addView(mSearchCompanyPager.view);
			view = mSearchCompanyPager.view;
		} else {
			MaintenanceRecordPager mMaintenanceRecordPager = (MaintenanceRecordPager) mPagerList
					.get(position);
			container.addView(mMaintenanceRecordPager.viewListCar);
			view = mMaintenanceRecordPager.viewListCar;
		}
		
		return view;
	}

}
