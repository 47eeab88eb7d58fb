package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Two fixed pages: 0 is installed apps and 1 is system apps.
 */
public class ApplicationPagerAdapter extends FragmentPagerAdapter {
    private static final String[] pageTitles = new String[]{"Installed Apps", "System Apps"};

    private ApplicationListFragment installedFragment;
    private ApplicationListFragment systemFragment;
    private int scrollPosition;

    public ApplicationPagerAdapter(FragmentManager manager, ApplicationPickerActivity.AppLists appLists) {
        super(manager);
        installedFragment = ApplicationListFragment.newInstance(appLists.installedApps);
        // scrollPosition still holds its default 0 here, because setScrollPosition can only run
        // after construction. Both fragments therefore get "scroll" 0.
        if (scrollPosition >= 0) {
            Bundle args = new Bundle();
            args.putInt("scroll", scrollPosition);
            installedFragment.setArguments(args);
        }

        systemFragment = ApplicationListFragment.newInstance(appLists.systemApps);

        if (scrollPosition >= 0) {
            Bundle args = new Bundle();
            args.putInt("scroll", scrollPosition);
            systemFragment.setArguments(args);
        }
    }

    public void setScrollPosition(int appListPosition) {
        scrollPosition = appListPosition;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be 0 or 1.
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

        // Any other position also returns the system page.
        return systemFragment;

    }

    @Override
    public int getCount() {
        return 2;
    }
}
