package com.ralrira;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器
 */

public class FrgmPagerAdp extends FragmentPagerAdapter {
    private FragmentManager Fm = null;
    private final ArrayList<Fragment> FrgmList = new ArrayList<>();
	public AlbumEvenCbk EvenCbk =null;

    public FrgmPagerAdp(FragmentManager fm) {
        super(fm);
        this.Fm  = fm;
    }
    public void Clean(){
        FrgmList.clear();;
    }
    public void Add(Fragment F){
        if(F!=null){
            FrgmList.add(F);
        }
    }
    public void Del(Fragment F){
        if(F!=null){
            FrgmList.remove(F);
        }
    }
    /**
     * This is the live list, not a copy, so changes made through it change the adapter's pages.
     */
    public ArrayList<Fragment> getList(){
        return  FrgmList;
    }

    @Override
    public int getCount() {
        return FrgmList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position yields null instead of throwing.
        if(position<0 || position>=FrgmList.size())
            return null;
        return FrgmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each fragment has its own id, so a page rebuilt after Add, Del or Clean gets the
        // fragment now at its position, not the one the pager cached there before.
        return FrgmList.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged rebuilds all pages after Add,
        // Del or Clean.
        return POSITION_NONE;
    }
}
