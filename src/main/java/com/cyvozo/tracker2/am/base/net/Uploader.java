/*
 * Static helpers that build Retrofit calls through the RetrofitManager singleton but do not run
 * them, so RetrofitManager.init must already have run.
 */
package com.cyvozo.tracker2.am.base.net;

import com.cyvozo.tracker2.am.base.ZMTracker;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class Uploader {
    private static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public static Call<Void> upload(String events){
        UploadApi api = RetrofitManager.getInstance().getUploadApi();
        String url = ZMTracker.getInstance().getServerPath();
        // events goes out unchanged as a UTF-8 JSON body, so it must already be serialized JSON
        // text.
        RequestBody body = RequestBody.create(jsonMediaType,events);
        return api.send(url, body);
    }

    public static Call<IpResponse> fetchIp(){
        IpApi api = RetrofitManager.getInstance().getIpApi();
        return api.getIp();
    }
}
