/*
 * A ListView subclass that adds no behaviour of its own; its three constructors pass the context,
 * attributes and default style straight to ListView, so it can be built from code or from layout
 * XML.
 */
package com.caldanor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The ListView the sections show their users in. */
public class IGListView extends ListView {

    public IGListView(Context context) {
        super(context);
    }

    public IGListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IGListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
