/*
 * Gives a ViewPager one centered ImageView per drawable, which the pager adds and removes as pages
 * come and go.
 */
package com.beldezo.ios.helpers.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One ImageView page per loaded drawable. The list is kept, not copied, so drawables the caller
 * adds later show after notifyDataSetChanged.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<Drawable> images;

    public ImagePagerAdapter(Context context, List<Drawable> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // This is read live from the shared list, so the count follows what the caller added.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for each page and nothing is recycled. The view itself is returned as
        // the page key.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager's key is the ImageView returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This is a plain identity check, which works because the key and the view are the same
        // object.
        return view == object;
    }
}
