/*
 * Pager adapter whose pages and titles are filled in by addFragment and kept in two parallel
 * lists, so position n has the nth title and the nth fragment.
 */
package com.duanqu.qupai.live.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the home tabs; each page has the title a TabLayout shows for it.
 */
public class HomeListPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mTitleList = new ArrayList<>();

    public HomeListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(String title, Fragment fragment) {
        // Both lists must grow together, because getPageTitle relies on the same index in each.
        mTitleList.add(title);
        mFragmentList.add(fragment);
    }

    /**
     * Returns the list itself, not a copy, so callers see later additions and can change it.
     */
    public List<Fragment> getFragmentList() {
        return mFragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
}
