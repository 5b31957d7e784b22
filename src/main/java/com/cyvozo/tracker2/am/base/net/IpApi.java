/*
 * Retrofit GET that asks the gateway for the caller's IP address.
 */
package com.cyvozo.tracker2.am.base.net;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IpApi {
    @GET("zmGateway/client/ip")
    Call<IpResponse> getIp();
}
