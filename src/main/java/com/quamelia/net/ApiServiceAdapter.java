package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    // The API on the vendor's server, through Retrofit's default client.
    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder()
                .setEndpoint(NetUtils.getServer())
                .build()
                .create(ApiService.class);
    }
}
