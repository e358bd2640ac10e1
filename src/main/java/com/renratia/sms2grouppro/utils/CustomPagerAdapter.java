/*
 * Serves fragments to a ViewPager by position from a given list. getItem returns the list's own
 * instances rather than new ones, and the count is the list's size at each call.
 */
package com.renratia.sms2grouppro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, shown in list order.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public CustomPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
