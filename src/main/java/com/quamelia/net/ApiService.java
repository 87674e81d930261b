/*
 * Retrofit builds the call from this interface: registerDevice posts its four values as
 * form-encoded fields to /registerdevice on the endpoint ApiServiceAdapter sets, and, returning
 * void with a Callback, runs asynchronously.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

// The vendor server's API.
public interface ApiService {

    @FormUrlEncoded
    @POST("/registerdevice")
    void registerDevice(@Field("regId") String regId, @Field("packageName") String packageName,
                        @Field("versionCode") String versionCode, @Field("deviceId") String deviceId,
                        Callback<Response> callback);
}
