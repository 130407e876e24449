/*
 * Pager adapter that shows a fixed list of prebuilt views, one page for each view, labelled from a
 * title list kept in the same order.
 */
package com.elmeza.max.cleaner.tools.duplicatefiles;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 适配器
 */
public class TabsAdapter extends PagerAdapter {

    /**
     * Cached by setViewList. It stays 0 until a list is set, and updateView leaves it unchanged.
     */
    private int mSize;
    private List<View> mViewList;
    private List<String> mTitleList;
    private ViewGroup mViewGroup;

    public TabsAdapter(List<String> titleList) {
        this.mTitleList = titleList;
    }

    /**
     * 页面总数
     */
    @Override
    public int getCount() {
        return mSize;
    }

    /**
     * 判断要显示的View是否由instantiateItem方法生成的
     *
     * @param v      显示的view
     * @param object 由instantiateItem生成的view
     */
    @Override
    public boolean isViewFromObject(View v, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return v == object;
    }

    /**
     * 实例化页面,创建页面显示
     *
     * @param container 容器
     * @param position  当前显示的页面位置
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The prebuilt view is added, not created, so it must not already have a parent. The
        // container is remembered so that getViewGroup returns the last one used.
        mViewGroup = container;
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    /**
     * 移除某个页面,instantiateItem方法中创建的view
     *
     * @param container 容器
     * @param position  当前移除的页面
     * @param object    instantiateItem方法中创建的view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }


    /**
     * 获取tab位置对应的标题
     *
     * @param position tab的位置
     */
    @Override
    public CharSequence getPageTitle(int position) {

        // Titles are indexed like the views, so mTitleList needs at least getCount entries.
        return mTitleList.get(position);
    }

    public void setViewList(List<View> list) {
        mViewList = list;
        mSize = mViewList == null ? 0 : mViewList.size();
    }


    /**
     * 替换指定位置的页面
     */
    public int updateView(View v, int index) {
        mViewList.set(index, v);
        return index;
    }

    public ViewGroup getViewGroup() {
        return mViewGroup;
    }


}
