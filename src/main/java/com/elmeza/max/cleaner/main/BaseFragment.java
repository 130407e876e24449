package com.elmeza.max.cleaner.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Parent of the tab pages: a subclass names its layout in getLayoutId and sets the views up in
 * initView.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The page's view, kept while the fragment lives. The pager drops a far page's view and asks
     * for it again later; handing back the same view means initView runs once per fragment, so
     * what it starts is not started twice.
     */
    private View mRootView;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            // Runs only on the first inflate; the savedInstanceState of later calls never reaches
            // initView.
            initView(mRootView, savedInstanceState);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }
}
