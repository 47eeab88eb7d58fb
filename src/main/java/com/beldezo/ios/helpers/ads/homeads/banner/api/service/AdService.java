package com.beldezo.ios.helpers.ads.homeads.banner.api.service;

import f.b.f_2;
import f.b.t;
import f.b_2;

import com.beldezo.ios.helpers.ads.homeads.banner.model.AdBanner;

import java.util.List;

public interface AdService {
        @f_2(a = "ads/banner1.1.php")
        b_2<List<AdBanner>> fetchBanners(@t(a = "user") Integer type);
}
