/*
 * Declares the single Retrofit endpoint that fetches the banner list, sending the integer argument
 * as the user query parameter.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.api.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.beldezo.ios.helpers.ads.homeads.banner.model.AdBanner;

import java.util.List;

public interface AdService {
        @GET("ads/banner1.1.php")
        Call<List<AdBanner>> fetchBanners(@Query("user") Integer type);
}
