/*
 * Lazily builds one shared Retrofit client whose AdService talks to the banner ad server and
 * decodes JSON bodies with Gson; callers reach it through getInstance().service.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.beldezo.ios.helpers.ads.homeads.banner.api.service.AdService;

public class AdApiClient {
    private static AdApiClient instance;
    public AdService service;

    /**
     * Synchronized so that two threads racing on the first call cannot each build a client; every
     * later call returns the same instance.
     */
    public static synchronized AdApiClient getInstance() {
        if (instance == null) {
            instance = new AdApiClient();
        }
        return instance;
    }
    private AdApiClient(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://ads-server.example/inzynierka/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(AdService.class);
    }

}
