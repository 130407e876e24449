package com.elneren.lib.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list used by the junk and app manager screens, declared in their layouts. It is
 * given a WrapperExpandableListAdapter around the screen's own adapter.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one layout inflation calls with the XML attributes. All
     * three constructors only pass through.
     */
    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
