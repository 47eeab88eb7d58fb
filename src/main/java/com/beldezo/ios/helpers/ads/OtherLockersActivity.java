/*
 * Shows a full-screen pager of promotional images fetched from a remote config, and opens the
 * store page of the image on screen when the select button is pressed. onCreate starts
 * LoadImagesTask, whose first run loads the config into imageUrls and linkUrls and downloads
 * images 0 through maxIndex; the adapter is attached once loadedIndex reaches maxIndex.
 * Afterwards, settling the pager on the last loaded page starts a new task that appends one more
 * image. The task and the activity share images, loadedIndex and progressDialog, and a download
 * failure finishes the activity.
 */
package com.beldezo.ios.helpers.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.logging.core.AppLogger;
import com.phonex.ios12.locker.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class OtherLockersActivity extends Activity {
    /**
     * Index of the last image fetched on the first run; with 1, images 0 and 1 must load before
     * the pager gets its adapter.
     */
    int maxIndex = 1;
    /**
     * Index of the newest downloaded image; it stays 0 until a download succeeds, and 0 is also
     * how doInBackground tells the first run from later ones.
     */
    int loadedIndex = 0;

    List<Drawable> images;
    ProgressDialog progressDialog;
    LoadImagesTask imageTask;

    String imageUrlsText = "";
    String linkUrlsText = "";
    /**
     * Filled by loadConfig from "::"-separated strings; positions in linkUrls match those in
     * imageUrls, so the page index picks the link.
     */
    String[] imageUrls = null;
    String[] linkUrls = null;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ViewPager pager;
    private Button selectButton;
    ImagePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        images = new ArrayList<>();
        imageTask = new LoadImagesTask(this);

        // The task starts before setContentView, but pager and selectButton are assigned later in
        // onCreate, and onPostExecute runs on the main thread only after onCreate returns, so it
        // sees them set.
        setProgressBarIndeterminateVisibility(true);
        imageTask.execute("");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_fullscreen_interstitial);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        pager = (ViewPager) findViewById(R.id.dialog_android_pager);
        selectButton = (Button) findViewById(R.id.dialog_android_btn_select);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling on the last loaded page triggers loading the next image
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // Another image is fetched only when the current page is the newest loaded
                    // one, so swiping back over loaded pages starts no download.
                    if (loadedIndex == pager.getCurrentItem())
                        reloadImages();
                }
            }
        });
    }

    /**
     * url is a package id; the market scheme is tried first, and if no app handles it the same id
     * is opened as a web store page.
     */
    public void openMarket(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
        }
    }

    /**
     * Downloads images off the main thread and updates the pager afterwards; an instance runs only
     * once, so reloadImages builds a new one each time.
     */
    class LoadImagesTask extends AsyncTask<String, String, String> {
        Context context;

        public LoadImagesTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown on every run, including the one-image loads after the first.
            progressDialog = ProgressDialog.show(context, getResources().getString(
                    R.string.please_wait), getResources().getString(
                    R.string.loading));
        }

        protected String doInBackground(String... params) {
            // First run: loadConfig is called here on the worker thread, then images 0..maxIndex
            // are fetched in order. Example: with maxIndex 1 and two URLs, images holds two
            // drawables and loadedIndex ends at 1.
            if (loadedIndex == 0) {
                loadConfig();
                for (int i = 0; i <= maxIndex; i++) {
                    try {
                        InputStream is = (InputStream) new URL(imageUrls[i])
                                .getContent();
                        Drawable d = Drawable.createFromStream(is, null);
                        is.close();
                        images.add(d);
                        loadedIndex = i;
                    } catch (Exception ex) {
                        AppLogger.log();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Problem with Internet connection",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        // finish only asks the activity to close; the loop carries on with the
                        // next index.
                        finish();
                    }
                }
            } else {
                // Later runs add the single image after loadedIndex if the config has one; past
                // the end of the list nothing is downloaded and the run only refreshes the
                // adapter.
                if (loadedIndex + 1 < imageUrls.length) {
                    try {
                        InputStream is = (InputStream) new URL(
                                imageUrls[loadedIndex + 1]).getContent();
                        Drawable d = Drawable.createFromStream(is, null);
                        is.close();
                        images.add(d);
                        loadedIndex++;
                    } catch (Exception ex) {
                        Log.e("OtherLockers", "doInBackground: " + ex.getMessage());
                        finish();
                    }
                }
            }
            // onPostExecute does not read this result.
            return "0";
        }

        protected void onPostExecute(String result) {
            try {
                setProgressBarIndeterminateVisibility(false);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Log.e("Loaded", Integer.toString(loadedIndex));
                // The adapter is built once, when the first run has loaded through maxIndex; later
                // runs only call notifyDataSetChanged.
                if (loadedIndex == maxIndex && pagerAdapter == null) {
                    Log.e("OtherLockers", "onPostExecute: ");
                    pagerAdapter = new ImagePagerAdapter(getBaseContext(),
                            images);
                    pager.setAdapter(pagerAdapter);
                }
                AppLogger.log();

                // When no adapter exists yet this call fails and lands in the general catch below,
                // which shows the connection toast and finishes.
                pagerAdapter.notifyDataSetChanged();
            } catch (IllegalArgumentException e) {
                AppLogger.log();
                Log.e("OtherLockers", "onPostExecute: " + e.getMessage());
                finish();
            } catch (Exception ex) {
                AppLogger.log();
                Log.e("OtherLockers", "onPostExecute: " + ex.getMessage());
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Problem with Internet connection",
                                Toast.LENGTH_LONG).show();
                    }
                });
                finish();
            }

            // The click listener is set again after every run; it maps the current page to the
            // link at the same position and ignores pages beyond the link list.
            if (linkUrls != null && pager != null && linkUrls.length != 0) {
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = pager.getCurrentItem();
                        if (current >= 0 && current < linkUrls.length) {
                            openMarket(linkUrls[current]);
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    private void loadConfig() {
        try {
            // Allowing every thread operation lets the network call run even if this is reached on
            // the main thread; here it is called from doInBackground.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            JSONObject json = JsonFetcher
                    .fetchJson("http://lockers.example/selfpromo/interstitiallockers.php");

            // When the fetch returns null both arrays stay null. A missing key leaves the matching
            // text field unchanged before splitting.
            if (json != null) {
                try {
                    imageUrlsText = json.getString("img");
                    linkUrlsText = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Example: "a::b" splits into two entries, giving two pages.
                imageUrls = imageUrlsText.split("::");
                linkUrls = linkUrlsText.split("::");
            }
        } catch (Exception e) {
            // Any failure while fetching or parsing closes the activity.
            Toast.makeText(getApplicationContext(),
                    "Problem with Internet connection", Toast.LENGTH_LONG).show();
            AppLogger.log();
            finish();
        }
    }

    /**
     * Called from the pager listener on the main thread; a fresh task is needed because an
     * AsyncTask can run only once.
     */
    void reloadImages() {
        setProgressBarIndeterminateVisibility(true);
        imageTask = new LoadImagesTask(this);
        imageTask.execute("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the reference makes onPostExecute's null check skip dismissing a dialog from
        // the paused screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }
}
