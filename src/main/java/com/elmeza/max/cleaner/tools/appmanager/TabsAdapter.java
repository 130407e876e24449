/*
 * Pages a fixed list of ready-made views in a ViewPager and takes each title by index from a
 * parallel list, so the title list must have an entry for every view.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TabsAdapter extends PagerAdapter{
	private List<String> mTitleList;
	private List<View> mViewList;
	
	public TabsAdapter(List<String> titleList, List<View> viewList) {
		mTitleList = titleList;
		mViewList = viewList;
	}
	
	@Override
	public int getCount() {
		return (mViewList != null) ? mViewList.size() : 0;
	}
	
	/**
	 * Each page view is also its own key object: it is attached to the container and returned,
	 * which is why isViewFromObject compares by identity.
	 */
	public Object instantiateItem(android.view.ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	};
	
	/**
	 * Removes the view by position rather than by the passed object; here both refer to the same
	 * view.
	 */
	public void destroyItem(android.view.ViewGroup container, int position, Object object) {
		container.removeView(mViewList.get(position));
	};
	
	@Override
	public CharSequence getPageTitle(int position) {
		return mTitleList.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
