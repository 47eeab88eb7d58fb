/*
 * Shows a list of apps in a RecyclerView inside an ApplicationPickerActivity and saves the user's
 * selection on a background thread. The list travels from newInstance through the fragment
 * arguments to onCreate, and onViewCreated hands it to an ApplicationListAdapter. loadApplications
 * runs ApplicationsLoadTask in three steps: it shows a progress dialog on the UI thread, calls the
 * adapter's saveSelectedApps off the UI thread, then refreshes the list and dismisses the dialog.
 * The dialog sits in a static field, so every instance of this fragment shares it.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.beldezo.ios.main.ui.view.AppInfo;
import com.phonex.ios12.locker.R;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListFragment extends Fragment {

    /**
     * Static, so one dialog slot is shared by all instances; dismissProgress clears it back to
     * null.
     */
    private static ProgressDialog progressDialog;

    private List<AppInfo> apps;
    private ApplicationPickerActivity activity;
    private ObservableRecyclerView recyclerView;

    /**
     * The list goes in the arguments, with the optional "scroll" position, so a fragment the
     * system re-creates (after a rotation, say) still has it.
     */
    public static ApplicationListFragment newInstance(List<AppInfo> apps) {
        ApplicationListFragment fragment = new ApplicationListFragment();
        Bundle args = new Bundle();
        // An ArrayList copy is stored because Bundle.putSerializable needs a Serializable, and a
        // plain List does not guarantee that.
        args.putSerializable("apps", new ArrayList<>(apps));
        fragment.setArguments(args);
        fragment.setApps(apps);
        return fragment;
    }

    private void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ApplicationPickerActivity, or this cast throws ClassCastException;
        // the same object later receives the scroll callbacks.
        this.activity = (ApplicationPickerActivity) activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces whatever setApps stored in newInstance with the list from the arguments, so a
        // fresh and a re-created fragment read the same source.
        setApps((List<AppInfo>) getArguments().getSerializable("apps"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_installed_applications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.applications_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(new ApplicationListAdapter(apps, getActivity()));
        // The activity receives the RecyclerView's scroll events.
        recyclerView.setScrollViewCallbacks(activity);
        Bundle args = getArguments();
        if (args != null && args.containsKey("scroll")) {
            final int scrollPosition = args.getInt("scroll", 0);
            // Scrolling waits for the first global layout, because scrollToPosition needs the
            // RecyclerView to be measured and attached.
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(scrollPosition);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the fragment.
        dismissProgress();
        super.onDestroy();
    }

    public void loadApplications(boolean save) {
        // Each call starts a new task; the save flag is passed unchanged to saveSelectedApps.
        new ApplicationsLoadTask(save).execute();
    }

    synchronized private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    class ApplicationsLoadTask extends AsyncTask<Void, Void, Void> {

        private final boolean save;

        ApplicationsLoadTask(boolean save) {
            this.save = save;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ApplicationListFragment.this.getActivity(),
                    "Loading...",
                    "Please wait a little while");
        }

        @Override
        protected Void doInBackground(Void... params) {
            ApplicationListAdapter adapter = (ApplicationListAdapter) recyclerView.getAdapter();
            // Runs on a worker thread and uses the application context, so nothing it holds is
            // tied to the activity.
            adapter.saveSelectedApps(ApplicationListFragment.this.getActivity().getApplicationContext(), save);
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            refreshList(aVoid);
        }

        /**
         * Runs on the UI thread through onPostExecute, redraws every row and then closes the
         * shared dialog.
         */
        protected void refreshList(Void aVoid) {
            recyclerView.getAdapter().notifyDataSetChanged();
            dismissProgress();
        }
    }
}
