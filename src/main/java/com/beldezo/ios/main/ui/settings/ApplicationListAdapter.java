/*
 * Shows a list of apps in a RecyclerView below one fixed header row, and lets each row be tapped
 * to add or remove that app's package name in the allowed-applications set kept by AppPreferences.
 * Position 0 is the header and each later position p maps to items.get(p - 1), so getItemViewType,
 * getItemCount and onBindViewHolder must keep that one-row offset in step. A row's checkbox is
 * read from stored preferences when it is bound and written back as soon as it is tapped, while
 * saveSelectedApps adds or removes every listed package at once.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.beldezo.ios.main.ui.view.AppInfo;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.phonex.ios12.locker.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppInfo> items;
    private final LayoutInflater inflater;
    private final View headerView;


    public ApplicationListAdapter(List<AppInfo> items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        // The header view is inflated once, with no parent, and is reused by every header holder
        // the adapter creates.
        headerView = inflater.inflate(R.layout.recycler_header, null);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is what getItemViewType returns for position 0, so it gets the header; every
        // other type gets an app row.
        if (viewType == 0) {
            return new HeaderViewHolder(headerView);
        } else {
            View view = inflater.inflate(R.layout.installed_apps_list_view_item, parent, false);
            return new AppViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header holders have nothing to bind. For an app row at adapter position 3, the item
        // shown is items.get(2) because of the header offset.
        if (holder instanceof AppViewHolder) {
            AppInfo appInfo = items.get(position - 1);
            ((AppViewHolder) holder).bind(appInfo);
        }


    }

    @Override
    public int getItemCount() {
        // headerView is set in the constructor, so the count is the item count plus the header
        // row; 5 apps give 6 positions.
        return headerView == null ? items.size() : items.size() + 1;
    }

    /**
     * Collects every listed package, not only the checked ones, and adds them all to the stored
     * allowed set or removes them all from it, depending on isAddApp.
     */
    public void saveSelectedApps(Context context, boolean isAddApp) {
        Set<String> selectedApps = new HashSet<>();

        for (AppInfo appInfo : items) {
            selectedApps.add(appInfo.getPackageName());
        }

        if (isAddApp)
            AppPreferences.addAllowedApplications(context.getApplicationContext(), selectedApps);
        else
            AppPreferences.removeAllowedApplications(context.getApplicationContext(), selectedApps);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextViewWithFont labelView;
        private final AppCompatCheckBox checkBox;
        /**
         * The item last bound to this holder. The click listener reads it, so a recycled holder
         * acts on the app it currently shows.
         */
        private AppInfo appInfo;

        public AppViewHolder(final View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.installed_applications_item_image_view);
            labelView = (TextViewWithFont) itemView.findViewById(R.id.installed_applications_item_text_view);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.installed_applications_checkbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of what the checkbox shows. Preferences are
                    // written before the checkbox changes, so the stored value leads.
                    boolean isChecked = !checkBox.isChecked();

                    if (isChecked)
                        AppPreferences.addAllowedApplication(itemView.getContext().getApplicationContext(), appInfo.getPackageName());
                    else
                        AppPreferences.removeAllowedApplication(itemView.getContext().getApplicationContext(), appInfo.getPackageName());

                    checkBox.setChecked(isChecked);

                    Log.i("ApplicationAdapter", "CHECKED CHANGED: " + appInfo.getLabel() + ":" + isChecked);
                }
            });

        }

        public void bind(AppInfo info) {
            appInfo = info;
            labelView.setText(info.getLabel());

            // The checked state comes from stored preferences, not from the holder, so a recycled
            // row shows the correct state for its new app.
            Set<String> allowedApps = AppPreferences.getAllowedApplications(iconView.getContext().getApplicationContext());

            checkBox.setChecked(allowedApps.contains(info.getPackageName()));

            try {
                iconView.setImageDrawable(iconView.getContext().getPackageManager().getApplicationIcon(info.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                iconView.setImageResource(com.romainpiel.shimmer.R.drawable.ic_launcher);
            }


        }

    }


}
