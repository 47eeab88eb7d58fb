package com.beldezo.ios.helpers.ads.homeads.banner.api;

import f.m;

import com.beldezo.ios.helpers.ads.homeads.banner.api.service.AdService;

public class AdApiClient {
    private static AdApiClient instance;
    public AdService service;

    public static synchronized AdApiClient getInstance() {
        if (instance == null) {
            instance = new AdApiClient();
        }
        return instance;
    }
    private AdApiClient(){
        m adapter = new m.a_2()
                .a("http://ads-server.example/inzynierka/")
                .a(f.a.a.a_2.a())
                .a();
        service = adapter.a(AdService.class);
    }

}
