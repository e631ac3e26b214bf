/*
 * Maps pager positions to fragments. Positions below the page count get a new
 * IntroductionPageFragment with the Page as argument, the position equal to the count gets the
 * setup fragment, and any later position gets a blank page.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Introduction pager: the info pages, then the setup page, then (once fuel type and privacy are
 * valid) a blank page; swiping onto the blank page saves the setup.
 */
public class PageAdapter extends FragmentPagerAdapter {

    private ArrayList<Page> pages;
    private IntroductionFuelTypeFragment setupPage;

    public PageAdapter(FragmentManager fragmentManager, ArrayList<Page> pages, IntroductionFuelTypeFragment setupPage) {
        super(fragmentManager);
        this.pages = pages;
        this.setupPage = setupPage;
    }

    @Override
    public Fragment getItem(int position) {
        // With 3 pages, position 3 is the setup fragment, and the same instance is returned every
        // time.
        if (position == pages.size()) {
            return setupPage;
        }
        Page page = position < pages.size() ? pages.get(position) : new Page("", "", 0);
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        IntroductionPageFragment fragment = new IntroductionPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // Read again by the pager, e.g. after notifyDataSetChanged. With 3 pages this gives 4
        // until the setup is valid, then 5, with position 4 being the blank page.
        return pages.size() + (setupPage.isFuelTypeAndPrivacyValid() ? 2 : 1);
    }
}
