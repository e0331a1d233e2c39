/*
 * Holds the main screen's pager, bottom navigation and extra view. Each is found by id under root
 * once, in bind, and a view missing from the layout leaves its field null.
 */
package com.selvebex.meditate.databinding;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import www.cslxmmo.superlflashbright.R;

/** View binding of activity_main. */
public final class ActivityMainBinding {
    public final View root;
    public final ViewPager2 viewPager;
    public final BottomNavigationView bottomNavigation;
    public final View extraView;

    private ActivityMainBinding(View root) {
        this.root = root;
        viewPager = root.findViewById(R.id.viewPager);
        bottomNavigation = root.findViewById(R.id.bottomNavigation);
        extraView = root.findViewById(R.id.extraView);
    }

    /**
     * This is the only way to build one, and root must already be inflated.
     */
    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }
}
