/*
 * Serves three prebuilt views as pager pages in the order info, main, authentication, with each
 * view serving as its own page key.
 */
package com.caldano.lockscreentemplate.ui.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class LockScreenPagerAdapter extends PagerAdapter {
	
	private View mainView;
	private View authView;
	private View infoView;
	
	/**
	 * The argument order (main, info, auth) differs from the page order.
	 */
	public LockScreenPagerAdapter( View mainView, View infoView, View authView) {
		this.mainView = mainView;
		this.authView = authView;
		this.infoView = infoView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View vw = null;
		switch(position){
		case 0:
			vw = infoView;
			break;
		case 1:
			vw = mainView;
			break;
		case 2:
			vw = authView;
			break;
		// Not reached while getCount returns 3.
		default:
			vw = mainView;
			break;
		}
		try {
			// addView throws for a view that already has a parent; the exception is dropped and
			// the view is still returned.
			container.addView(vw);
		}catch(Exception e) {}
		
		return vw;
	}

	@Override
	public int getItemPosition(Object object) {
		if (object == mainView) {
			return 0;
		} else if (object == authView) {
			return 1;
		} else if (object == infoView) {
			return 2;
		}
		return POSITION_UNCHANGED;
	}
	
	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
