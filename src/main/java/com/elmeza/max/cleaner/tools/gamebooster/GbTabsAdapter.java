/*
 * Pages through a fixed list of views in a ViewPager, with titles taken from a second list at the
 * same positions.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GbTabsAdapter extends PagerAdapter {
    private List<String> mTitleList;
    private List<View> mViewList;

    public GbTabsAdapter(List<String> titleList, List<View> viewList) {
        mTitleList = titleList;
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        if (mViewList != null) {
            return mViewList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // by identity.
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes the title list is at least as long as the view list.
        return mTitleList.get(position);
    }
}
