/*
 * Loads every installed application once when the screen is created, splits the apps into the two
 * pages' lists and gives them to the pager adapter. The select-all and select-none buttons act
 * through the fragment of the page being shown. The scroll callbacks do nothing.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.beldezo.ios.main.ui.view.AppInfo;
import com.phonex.ios12.locker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the applications whose notifications are shown: installed apps and system apps on two
 * pages, each row a checkbox, plus buttons that select or clear every app of the shown page.
 */
public class ApplicationPickerActivity extends AppCompatActivity implements ObservableScrollViewCallbacks, View.OnClickListener {

    private ViewPager viewPager;
    private ApplicationPagerAdapter pagerAdapter;

    /**
     * The two pages' lists: user-installed apps and apps flagged as system apps, each sorted by
     * label.
     */
    public static class AppLists {
        /**
         * Both lists are filled and sorted in loadAppLists before the adapter receives them.
         */
        public List<AppInfo> installedApps, systemApps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_picker);

        viewPager = (ViewPager) findViewById(R.id.picker_view_pager);
        pagerAdapter = new ApplicationPagerAdapter(getSupportFragmentManager(), loadAppLists());
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.picker_select_all_button).setOnClickListener(this);
        findViewById(R.id.picker_select_none_button).setOnClickListener(this);
    }

    /**
     * Builds both lists from the package manager in one pass, then sorts them. It runs on the
     * calling thread during onCreate.
     */
    private AppLists loadAppLists() {
        PackageManager packageManager = getPackageManager();
        AppLists appLists = new AppLists();
        appLists.installedApps = new ArrayList<>();
        appLists.systemApps = new ArrayList<>();

        // Flags 0 asks for the basic ApplicationInfo of every installed package, with no extra
        // metadata.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            AppInfo app = new AppInfo(info.loadLabel(packageManager).toString(), info.packageName);
            // An app goes to systemApps when its FLAG_SYSTEM bit is set, and to installedApps
            // otherwise. Each app lands in exactly one list.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                appLists.systemApps.add(app);
            else
                appLists.installedApps.add(app);
        }

        Comparator<AppInfo> byLabel = new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo first, AppInfo second) {
                // Labels compare without regard to case, so "alarm" sorts before "Browser".
                return first.getLabel().compareToIgnoreCase(second.getLabel());
            }
        };
        Collections.sort(appLists.installedApps, byLabel);
        Collections.sort(appLists.systemApps, byLabel);
        return appLists;
    }

    @Override
    public void onClick(View view) {
        // Only the page being shown is changed; the other page keeps its selection.
        ApplicationListFragment fragment = (ApplicationListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        // Clicks from views other than the two buttons fall through and change nothing.
        switch (view.getId()) {
            case R.id.picker_select_all_button:
                fragment.loadApplications(true);
                break;
            case R.id.picker_select_none_button:
                fragment.loadApplications(false);
                break;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
