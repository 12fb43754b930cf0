/*
 * Hosts a ViewPager with three child fragments and links it to a TabLayout, which takes its tab
 * titles from the adapter's getPageTitle. Pages are built through the child fragment manager, so
 * they belong to this fragment rather than to the activity. The adapter maps positions to pages
 * and titles: 0 is Radio, 1 is Category, and any other position is Jokes.
 */
package com.welriren.hamronepaliradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welriren.hamronepaliradio.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The tab screen that MainActivity shows at start: Radio, Category and Jokes as child fragments.
 */
public class FragmentTabLayout extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_layout, container, false);

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        // All three tabs are created at start.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fragmentManager) {
            // Only the visible page is resumed; off-screen pages stay at STARTED, so work tied to
            // onResume runs only for the selected tab.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentRadio();
                case 1:
                    return new FragmentCategory();
                default:
                    return new FragmentJokes();
            }
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and getPageTitle, where position 2 falls to
            // default.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_title_radio);
                case 1:
                    return getString(R.string.tab_title_category);
                default:
                    return getString(R.string.tab_title_jokes);
            }
        }
    }
}
