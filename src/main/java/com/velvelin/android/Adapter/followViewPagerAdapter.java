/*
 * Supplies the pages of a follow screen's view pager. Position 0 builds a new showFollowing
 * fragment and every other position builds a showFollowers one. The page count is the number the
 * caller passes in, so it has to match the number of tabs.
 */
package com.velvelin.android.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvelin.android.fragment.viewPager.showFollowers;
import com.velvelin.android.fragment.viewPager.showFollowing;

/**
 * Pages of showFollow, in the order of its tabs: 0 Following, 1 Followers.
 */
public class followViewPagerAdapter extends FragmentStatePagerAdapter {
    int count;

    public followViewPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new showFollowing();
        }
        return new showFollowers();
    }

    @Override
    public int getCount() {
        return count;
    }
}
