/*
 * Supplies one ImageView per URL in a banner's semicolon-separated image list and loads each
 * asynchronously with Picasso. Example: "a;b" gives two views.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldezo.ios.helpers.ads.homeads.banner.model.AdBanner;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BannerImageAdapter extends BaseAdapter {
	private final Context context;
	private String[] urls;

	public BannerImageAdapter(Context context, AdBanner bannerAd) {
		// getCount is the number of ";" parts, so each part becomes one position.
		urls = bannerAd.getImageUrl().split(";");
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call; convertView is not reused.
		final ImageView imageView = new ImageView(context);
		Picasso.with(context).load(urls[position])
				.into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						// Redraws once Picasso has set the image; on error the view stays empty.
						imageView.invalidate();
					}

					@Override
					public void onError() {

					}
				});

		return imageView;
	}

}
