/*
 * Pages through a list of gallery view fragments, returning the fragment at each index.
 * setFragments removes the old fragments from the manager before swapping the list, and
 * getItemPosition makes every page rebuild from the new one.
 */
package com.teltenex.gardepro.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.teltenex.gardepro.fragment.GalleryViewFragment;

import java.util.List;

public class GalleryViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<GalleryViewFragment> mFragmentList;
    /**
     * Kept so setFragments can remove the previous fragments.
     */
    private FragmentManager fm;

    public GalleryViewPagerAdapter(FragmentManager fm, List<GalleryViewFragment> list){
        super(fm);
        this.fm = fm;
        mFragmentList = list;
    }
    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int i) {
       return mFragmentList.get(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public void setFragments(List<GalleryViewFragment> fragments) {
        if (this.mFragmentList != null){
            // Executing the removal at once takes the old fragments out of the manager before the
            // pager asks for pages from the new list.
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.mFragmentList){
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
        }

        this.mFragmentList = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
        // keeping old fragments in place.
        return POSITION_NONE;
    }
}
