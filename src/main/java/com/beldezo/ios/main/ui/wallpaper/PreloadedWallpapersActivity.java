/*
 * Picks the bundled wallpaper set from the intent extra and shows it in a grid. A pick first
 * checks premium for the premium set, then builds an android.resource URI for the chosen drawable
 * and passes it to both storage calls before returning RESULT_OK.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.WallpaperType;
import com.beldezo.ios.main.util.Preferences;
import com.beldezo.ios.main.util.WallpaperStorage;
import com.phonex.ios12.locker.R;

/**
 * A grid of the wallpapers bundled with the app, of the WallpaperType passed as the
 * "wallpaper.resource" extra. Picking one stores it like a cropped wallpaper and returns
 * RESULT_OK. Premium wallpapers are shown to everyone, but without premium a pick opens the
 * purchase screen instead.
 */
public class PreloadedWallpapersActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Grid positions index these arrays directly, so their order is the display order.
     */
    private static final int[] STANDARD_WALLPAPERS = {
            R.drawable.wallpaper_standard_1,
            R.drawable.wallpaper_standard_2,
            R.drawable.wallpaper_standard_3};
    private static final int[] PREMIUM_WALLPAPERS = {
            R.drawable.wallpaper_premium_1,
            R.drawable.wallpaper_premium_2,
            R.drawable.wallpaper_premium_3};

    private WallpaperType wallpaperType;
    private int[] wallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preloaded_wallpapers);

        wallpaperType = (WallpaperType) getIntent().getSerializableExtra("wallpaper.resource");
        // A missing extra gives null, which falls through to the standard set, as STANDARD does.
        if (wallpaperType == WallpaperType.PREMIUM) {
            wallpapers = PREMIUM_WALLPAPERS;
            setTitle(R.string.wallpapers_title_premium);
        } else {
            wallpapers = STANDARD_WALLPAPERS;
            setTitle(R.string.wallpapers_title_standard);
        }

        GridView gridView = (GridView) findViewById(R.id.wallpapers_grid);
        gridView.setAdapter(new WallpaperAdapter());
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without premium, the screen stays open behind the purchase screen and nothing is stored.
        if (wallpaperType == WallpaperType.PREMIUM && !Preferences.isPremium(this)) {
            startActivity(new Intent(this, InAppBilling.class));
            return;
        }
        String uri = "android.resource://" + getPackageName() + "/" + wallpapers[position];
        WallpaperStorage.save(this, uri);
        AppPreferences.setWallpaperImage(this, uri);
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    private class WallpaperAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wallpapers.length;
        }

        @Override
        public Object getItem(int position) {
            return wallpapers[position];
        }

        @Override
        public long getItemId(int position) {
            // The resource id is also used as the row id, and each id is unique within an array.
            return wallpapers[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is. The item layout's root must be an ImageView for
            // this cast and the one below to work.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_preloaded_wallpaper, parent, false);
            }
            imageView.setImageResource(wallpapers[position]);
            return imageView;
        }
    }
}
