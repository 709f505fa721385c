package com.ashokvarma.bottomnavigation;

/** Stand-in for the BottomNavigationBar library's tab item: an icon resource and a word. */
public class BottomNavigationItem {
    final int iconRes;
    final String title;

    public BottomNavigationItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
