/*
 * Where BannerRotator takes banners from: the API or saved preferences.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.rotation;

enum BannerSource {
	ONLINE,
	LOCAL
}
