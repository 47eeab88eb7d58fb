/*
 * Picks which downloaded or saved banner to show and rotates through them across calls, reporting
 * the choice to a listener. load reads the stored impression count and fetches banners from the
 * API when the last update is over six hours old; otherwise it uses the saved list. The selected
 * flag on each BannerAdItem and the impression count are kept in Preferences, so rotation state
 * survives between calls. Each showing raises the count, and once it exceeds 1 the next banner is
 * selected and the count resets.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.rotation;

import android.content.Context;
import android.util.Log;

import com.beldezo.ios.helpers.ads.homeads.banner.api.AdApiClient;
import com.beldezo.ios.helpers.ads.homeads.banner.model.AdBanner;
import com.beldezo.ios.helpers.ads.homeads.banner.item.BannerAdItem;
import com.beldezo.ios.main.util.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class BannerRotator {
	private Context context;
	private int rotationCount;
	private String logTag = BannerRotator.class.getSimpleName();
	private OnBannerSelectedListener listener;

	private BannerRotator(Context context) {
		this.context = context;
	}

	public static BannerRotator create(Context context) {
		return new BannerRotator(context);
	}

	/**
	 * The listener may be called right away for saved data or later from the network callback; the
	 * returned AdBanner is a new empty one, not the chosen banner.
	 */
	public AdBanner load(OnBannerSelectedListener listener) {
		this.listener = listener;
		rotationCount = Preferences.getBannerImpressionCount(context);
		switch (getSource()) {
			case ONLINE:
				fetchRemote();
				break;
			case LOCAL:
				showBanner(Preferences.getBannerList(context));
				break;
		}
		return new AdBanner();
	}

	private void fetchRemote() {
		// 115 is passed to fetchBanners as it stands.
		Call<List<AdBanner>> call = AdApiClient.getInstance().service.fetchBanners(115);
		call.enqueue(new Callback<List<AdBanner>>() {
			@Override
			public void onResponse(Call<List<AdBanner>> call, Response<List<AdBanner>> response) {
				List<AdBanner> data = response.body();
				if (data != null) {
					List<BannerAdItem> items = new ArrayList<>();
					// A body with an unsuccessful status does nothing, and the listener is not
					// called.
					if (response.isSuccessful())
					{
						for (AdBanner adBanner : data) {
							items.add(new BannerAdItem(adBanner, false));
						}

						handleData(items);
					}
				} else {
					// an error status or no body: the saved banners stand in, as on a failure
					showLocalData();
				}

			}

			@Override
			public void onFailure(Call<List<AdBanner>> call, Throwable t) {
				showLocalData();
			}
		});
	}

	private void handleData(List<BannerAdItem> items ) {
		Log.e(logTag, "handleData");
		// The update time is stamped before comparing, so any load within the next six hours uses
		// the saved list.
		Preferences.setAdsUpdateTime(context, System.currentTimeMillis());
		updateData(items);
	}

	/**
	 * Compares fresh items with the saved list position by position using equals; a different size
	 * or any unequal pair counts as changed. With no saved list, the first fresh item is selected,
	 * shown and saved.
	 */
	private void updateData(List<BannerAdItem> items) {
		Log.e(logTag, "checkNewDataIsAvailable");
		boolean hasBeenChanged = false;
		List<BannerAdItem> localData = new ArrayList<>();
		localData = Preferences.getBannerList(context);
		if (localData != null && !localData.isEmpty()) {
			if (localData.size() == items.size()) {
				for (int i = localData.size()-1; i>=0; i--) {
					if (!localData.get(i).equals(items.get(i)))
					{
						hasBeenChanged = true;
					}
				}
			} else {
				hasBeenChanged = true;
			}
		}
		else
		{
			if (items.size() > 0)
			{
				items.get(0).setSelected(true);
				showBanner(items);
				Preferences.saveBannerList(context, items);
			}
			return;
		}

		// Unchanged data keeps the saved list, so its stored selection and rotation continue.
		if (hasBeenChanged) resetBanners(items);
		else showLocalData();
	}

	private void showLocalData() {
		showBanner(Preferences.getBannerList(context));
	}

	/**
	 * Selection restarts at the first banner. Only the stored count is zeroed; showBanner right
	 * after still uses the rotationCount read in load.
	 */
	private void resetBanners(List<BannerAdItem> items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				BannerAdItem adItem = items.get(i);
				if (i == 0) {
					adItem.setSelected(true);
				} else {
					adItem.setSelected(false);
				}
			}
			Preferences.setBannerImpressionCount(context, 0);
			saveList(items);
			showBanner(items);
		}
	}

	private void showBanner(List<BannerAdItem> items) {
		if (items != null && !items.isEmpty()) {
			// Example: a stored count of 0 shows the selected banner and stores 1, and the next
			// load shows it again and stores 2. The load after that moves to the next banner and
			// stores 0, so each banner is shown on three loads.
			if (rotationCount > 1) {
				showNext(items);
			} else {
				listener.onBannerSelected(items.get(findSelectedIndex(items)));
				incrementCount();
			}
		}
	}

	/**
	 * Moves the selection one step, wrapping from the last item to the first, and saves the list
	 * so the next load starts from there.
	 */
	private void showNext(List<BannerAdItem> items) {
		int index = findSelectedIndex(items);
		if (index+1 < items.size()) {
			items.get(index).setSelected(false);
			items.get(index+1).setSelected(true);
			listener.onBannerSelected(items.get(index+1));
			saveList(items);
		} else {
			items.get(items.size()-1).setSelected(false);
			items.get(0).setSelected(true);
			listener.onBannerSelected(items.get(0));
			saveList(items);
		}
		resetCount();
	}

	private void incrementCount() {
		rotationCount++;
		Preferences.setBannerImpressionCount(context, rotationCount);
	}

	private void resetCount() {
		rotationCount = 0;
		Preferences.setBannerImpressionCount(context, rotationCount);
	}

	/**
	 * Returns the last flagged item, or 0 when none is flagged.
	 */
	private int findSelectedIndex(List<BannerAdItem> items) {
		int index = 0;
		for (int i = 0; i < items.size(); i++) {
			BannerAdItem adItem = items.get(i);
			if (adItem.isSelected()) {
				index = i;
			}
		}
		return index;
	}

	private void saveList(List<BannerAdItem> items) {
		Preferences.saveBannerList(context, items);
	}

	private BannerSource getSource() {
		if (isCacheExpired(context)) {
			return BannerSource.ONLINE;
		} else {
			return BannerSource.LOCAL;
		}
	}

	// Remote banners are fetched again once six hours have passed since the last update
	private boolean isCacheExpired(Context context) {
		// 6 × 3600 × 1000 is 21,600,000 ms. Example: a stamp seven hours old gives a larger
		// difference, so the source is ONLINE.
		int limit = 6 * 3600 * 1000;
		long lastUpdateTime = Preferences.getAdsUpdateTime(context);
		return System.currentTimeMillis() - lastUpdateTime > limit;
	}

	/**
	 * Receives the item chosen on each load.
	 */
	public interface OnBannerSelectedListener {
		void onBannerSelected(BannerAdItem item);
	}
}
