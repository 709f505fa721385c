/*
 * Lays the tabs out in one row as equal-width text views, each with its icon above its title;
 * tapping a tab selects it and reports the change.
 */
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BottomNavigationBar library's bar (Maven Central serves it only as an AAR that
 * needs androidx). Only the members the app calls: each tab is its icon over a word, and the
 * selected tab shows in blue.
 */
public class BottomNavigationBar extends LinearLayout {
    private final List<BottomNavigationItem> items = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int selected = -1;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the tabs and marks the first one selected without telling the listener. */
    public void initialise() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(items.get(i).title);
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).iconRes, 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mark(0);
    }

    public void selectTab(int position) {
        int old = selected;
        mark(position);
        if (listener == null) {
            return;
        }
        if (old == position) {
            listener.onTabReselected(position);
            return;
        }
        if (old >= 0) {
            listener.onTabUnselected(old);
        }
        listener.onTabSelected(position);
    }

    private void mark(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            // The selected tab always takes this fixed blue and the others gray; the library takes
            // these colours from the bar's settings.
            tab.setTextColor(i == position ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
