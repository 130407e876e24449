/*
 * Forwards every adapter query, view request and expand/collapse event to one wrapped
 * BaseExpandableListAdapter, so a list can be handed this object while the screen keeps working
 * with its own adapter. The constructor registers an observer on the wrapped adapter, and from
 * then on each change notification the inner adapter raises is raised again on this adapter, which
 * is the one the list observes. The wrapper keeps no state beyond the reference, so counts, ids,
 * types and views come straight from the wrapped adapter at the moment of each call.
 */
package com.elneren.lib.expandablelistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call on to the wrapped adapter. When the wrapped adapter reports a change
 * (notifyDataSetChanged or notifyDataSetInvalidated), this adapter reports the same change to the
 * list it is set on, so the list redraws.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Set once in the constructor and never replaced. Every override reads from it, so the wrapped
     * adapter owns all the data and does all the view recycling.
     */
    private final BaseExpandableListAdapter mWrappedAdapter;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
        mWrappedAdapter = adapter;
        // Without this observer the list would not learn when the screen's adapter changes,
        // because the list observes this wrapper and not the inner adapter. The registration is
        // never undone, so the wrapped adapter holds a reference to this wrapper for as long as
        // the wrapped adapter lives.
        mWrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getGroupCount() {
        return mWrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mWrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mWrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mWrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mWrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mWrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Forwarded so that the list handles ids by the wrapped adapter's rule and not by the base
        // class default.
        return mWrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return mWrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return mWrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mWrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return mWrappedAdapter.isEmpty();
    }

    /**
     * The base class would otherwise handle expand and collapse by itself. Forwarding lets the
     * wrapped adapter react to these events too.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        mWrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        mWrappedAdapter.onGroupCollapsed(groupPosition);
    }

    /**
     * Combined ids are forwarded as well, so a wrapped adapter that overrides the id encoding
     * keeps its own scheme.
     */
    @Override
    public long getCombinedGroupId(long groupId) {
        return mWrappedAdapter.getCombinedGroupId(groupId);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return mWrappedAdapter.getCombinedChildId(groupId, childId);
    }

    /**
     * Type counts and types must match those of the wrapped adapter. The list recycles
     * convertViews by these types and then passes them to the wrapped adapter's getGroupView and
     * getChildView, so a mismatch would hand it views of the wrong kind.
     */
    @Override
    public int getGroupTypeCount() {
        return mWrappedAdapter.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return mWrappedAdapter.getGroupType(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        return mWrappedAdapter.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return mWrappedAdapter.getChildType(groupPosition, childPosition);
    }
}
