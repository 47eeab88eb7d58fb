/*
 * Feeds a two-page ViewPager with one app-list fragment for installed apps and one for system
 * apps, each built from the lists in AppLists. Both fragments carry a "scroll" value in their
 * arguments bundle, and setScrollPosition overwrites that value in both at once. instantiateItem
 * replaces the held references with whichever fragments the pager actually attaches, so getItem
 * and setScrollPosition act on those.
 */
package com.beldezo.ios.main.ui.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class ApplicationPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles are indexed by page position, 0 for installed and 1 for system, matching the count of
     * 2 returned by getCount.
     */
    private static final String[] pageTitles = new String[]{"Installed Apps", "System Apps"};

    private ApplicationListFragment installedFragment;
    private ApplicationListFragment systemFragment;
    private int scrollPosition;

    public ApplicationPagerAdapter(FragmentManager manager, ApplicationPickerActivity.AppLists appLists) {
        super(manager);
        installedFragment = ApplicationListFragment.newInstance(appLists.installedApps);
        // scrollPosition still holds its default 0 here; setScrollPosition, called after
        // construction, puts the position it is given in their arguments.
        if (scrollPosition >= 0) {
            installedFragment.getArguments().putInt("scroll", scrollPosition);
        }

        systemFragment = ApplicationListFragment.newInstance(appLists.systemApps);

        if (scrollPosition >= 0) {
            systemFragment.getArguments().putInt("scroll", scrollPosition);
        }
    }

    /**
     * Writes the same position into both fragments' arguments, whichever page is currently
     * showing.
     */
    public void setScrollPosition(int appListPosition) {
        scrollPosition = appListPosition;
        installedFragment.getArguments().putInt("scroll", scrollPosition);
        systemFragment.getArguments().putInt("scroll", scrollPosition);
    }

    /**
     * The pager shows the fragments the fragment manager holds, which after a re-creation are
     * the restored ones; getItem then answers with those.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ApplicationListFragment fragment = (ApplicationListFragment) super.instantiateItem(container, position);
        if (position == 0) {
            installedFragment = fragment;
        } else {
            systemFragment = fragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return installedFragment;
            case 1:
                return systemFragment;
        }

        // Any position other than 0 or 1 falls through to the system page.
        return systemFragment;

    }

    @Override
    public int getCount() {
        return 2;
    }
}
