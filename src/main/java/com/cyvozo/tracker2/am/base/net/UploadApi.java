/*
 * Retrofit POST that takes a full URL on each call and a prebuilt body; the reply body is thrown
 * away.
 */
package com.cyvozo.tracker2.am.base.net;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface UploadApi {
    @POST
    Call<Void> send(@Url String uploadUrl,@Body RequestBody body);
}
