/*
 * Supplies a pager with fragments taken from a list of BaseEditorActivity objects, reporting zero
 * pages while that list is null.
 */
package com.syneno.function.gallery.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syneno.app.BaseEditorActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseEditorActivity> fragments;
    private List<String> titles;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<BaseEditorActivity> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    @Override
    public Fragment getItem(int position) {
        if (fragments != null)
            return fragments.get(position);
        return null;
    }

    @Override
    public int getCount() {
        if (fragments != null) {
            return fragments.size();
        }
        return 0;
    }


    /**
     * Only swaps the list reference. The pager sees the new count only after the caller invokes
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<BaseEditorActivity> list) {
        fragments = list;

    }


    public ArrayList<BaseEditorActivity> getData() {
        return fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the titles list when one is set; otherwise the superclass default is
        // returned.
        if (titles != null)
            return titles.get(position);
        return super.getPageTitle(position);
    }


}
