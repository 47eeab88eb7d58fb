/*
 * A view that inflates its own layout, starts hidden and asks BannerRotator for a banner, then
 * fills in the title, subtitle, footer, button text, icon and a flipping image strip once one is
 * chosen. It becomes visible only when it has not been suppressed through setHidden, the ad is
 * switched on, and the ad's target is not this app's own package. The close button hides it again.
 * The download button opens the target in a store app and falls back to the web store page. After
 * the first real layout pass, the image flipper is resized to the container's width with a 16:9
 * height.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.containers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldezo.ios.helpers.ads.homeads.banner.adapter.BannerImageAdapter;
import com.beldezo.ios.helpers.ads.homeads.banner.model.AdBanner;
import com.beldezo.ios.helpers.ads.homeads.banner.item.BannerAdItem;
import com.beldezo.ios.helpers.ads.homeads.banner.rotation.BannerRotator;
import com.phonex.ios12.locker.R;
import com.squareup.picasso.Picasso;

public class HomeAdSettingsBanner extends LinearLayout implements View.OnClickListener {

    private String tag = HomeAdSettingsBanner.class.getSimpleName();
    private TextView bodyTitle;
    private ImageView iconView;
    private TextView subtitleView;
    private TextView footerView;
    private TextView downloadButton;
    private AdapterViewFlipper flipper;
    private AdBanner ad;
    private boolean hidden = false;

    public HomeAdSettingsBanner(Context context) {
        super(context);
        init();

    }

    public HomeAdSettingsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeAdSettingsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this. The view stays GONE until showAd decides the ad qualifies.
     * Views are bound and the flipper is set up before loadContent, because the selection callback
     * writes straight into them.
     */
    public void init() {
        setVisibility(GONE);
        final View inflated = inflate(getContext(), R.layout.home_ad_container, null);
        addView(inflated);
        bindViews();
        setupFlipper(inflated);
        loadContent();
    }

    /**
     * Hiding takes effect at once, but passing false does not show the view again. Visibility only
     * turns on inside showAd, so an ad that has already been delivered stays hidden.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (hidden) {
            setVisibility(GONE);
        }
    }

    private void bindViews() {
        TextView close = (TextView) findViewById(R.id.home_ad_container_close);
        downloadButton = (TextView) findViewById(R.id.home_ad_container_download);


        bodyTitle = (TextView) findViewById(R.id.home_ad_container_body_title);
        subtitleView = (TextView) findViewById(R.id.home_ad_container_subtitle);
        footerView = (TextView) findViewById(R.id.home_ad_container_footer);
        iconView = (ImageView) findViewById(R.id.icon_image_view);


        downloadButton.setOnClickListener(this);
        close.setOnClickListener(this);

    }

    private void loadContent() {
        BannerRotator.create(getContext()).load(new BannerRotator.OnBannerSelectedListener() {
            @Override
            public void onBannerSelected(BannerAdItem bannerAdItem) {
                showAd(bannerAdItem.getAd());
            }
        });
    }

    /**
     * The ad is stored even when it is not shown, so the download click always acts on the last
     * delivered banner.
     */
    private void showAd(AdBanner ad) {
        this.ad = ad;
        // isEnabled runs first, so a null ad is rejected before isForeignAd reads its target URL.
        if (!hidden && isEnabled(ad) && isForeignAd(ad)) {
            setVisibility(VISIBLE);
            Log.e(tag, ad.getIconUrl());
            loadIcon(ad);
            bodyTitle.setText(ad.getTitle());
            subtitleView.setText(ad.getSubtitle());
            footerView.setText(ad.getFooter());
            downloadButton.setText(ad.getDownloadText());
            flipper.setAdapter(new BannerImageAdapter(getContext(), ad));
            flipper.startFlipping();

        }
    }

    private void loadIcon(AdBanner ad) {
        Picasso.with(getContext())
                .load(ad.getIconUrl())
                .fit().centerCrop()
                .into(iconView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e(tag, "icon success");
                    }

                    @Override
                    public void onError() {
                        Log.e(tag, "icon error");
                    }
                });
    }

    private boolean isForeignAd(AdBanner ad) {


        // Treats the text before the first ampersand as the package name, so a.b&ref=c gives a.b;
        // a target with no ampersand is used whole.
        String packageName = ad.getTargetUrl().split("&")[0];
        String appPackageName = getContext().getApplicationContext().getPackageName();
        return !packageName.equals(appPackageName);
    }

    /**
     * Only an on value of 1 enables the ad, and a null ad counts as disabled.
     */
    private boolean isEnabled(AdBanner ad) {
        return ad == null ? false : ad.getEnabled() == 1 ? true : false;
    }

    private void setupFlipper(final View inflated) {
        flipper = (AdapterViewFlipper) inflated.findViewById(R.id.home_ad_container_viewfliper);
        flipper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layout passes can report zero width, so the listener waits for a real
                // width and then removes itself, which makes the resize run once. The width comes
                // from the inflated container and the height from computeHeight.
                if (flipper.getWidth() > 0) {
                    flipper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) flipper.getLayoutParams();
                    p.width = inflated.getWidth();
                    p.height = computeHeight(inflated.getWidth());
                    flipper.setLayoutParams(p);
                }
            }
        });
        // Each image stays 3000 ms before the flipper moves on; flipping itself only starts in
        // showAd.
        flipper.setFlipInterval(3000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_ad_container_close) {
            setVisibility(GONE);
        }
        // The two id checks run independently. A download click passes the whole stored target
        // URL, not just the trimmed package name.
        if (v.getId() == R.id.home_ad_container_download) {
            openStore(ad.getTargetUrl());

        }

    }

    /**
     * Tries the market: scheme first; if no activity handles it, the same id goes to the web store
     * page instead.
     */
    private void openStore(String packageName) {
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));

        }

    }


    /**
     * The height is 9/16 of the width: for example, a width of 1080 gives 607.5, which is
     * truncated to 607.
     */
    private int computeHeight(int width) {
        return (int) (width * 0.5625);
    }

}
