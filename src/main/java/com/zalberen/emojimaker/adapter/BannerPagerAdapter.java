/*
 * Serves the banner pages of a view pager, one ImageFragment per drawable id in bannerIds. The
 * page count is fixed at construction, and the pages have no titles.
 */
package com.zalberen.emojimaker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalberen.emojimaker.ImageFragment;
import com.zalberen.emojimaker.R;

public class BannerPagerAdapter extends FragmentPagerAdapter {

    private int count;

    public static  final  int[] bannerIds = {R.drawable.bannerpic1};


    public BannerPagerAdapter(FragmentManager fm) {
        super(fm);
        count = bannerIds.length;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int i) {
        // The modulo keeps the index inside the array; with one banner, every position maps to
        // index 0.
        return ImageFragment.newInstance(bannerIds[i % bannerIds.length]);
    }

}
