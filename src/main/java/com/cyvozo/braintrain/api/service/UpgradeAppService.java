/*
 * Asks the server whether a newer Android build is available. It sends a fixed platform tag and
 * the installed version name as a JSON body. Callers get the shared instance from getInstance,
 * which resets the inherited cache and request-limit settings each time. They then call
 * postUpdateApp off the main thread and get back an UpgradeAppRespBean whether the request
 * succeeds or fails.
 */
package com.cyvozo.braintrain.api.service;

import android.support.annotation.WorkerThread;

import com.cyvozo.braintrain.api.model.ReqBean.UpgradeAppReqBean;
import com.cyvozo.braintrain.api.model.RespBean.UpgradeAppRespBean;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.netlib.GenericSwift;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.service.BaseService;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class UpgradeAppService extends BaseService<UpgradeAppService> {

    /**
     * The shared instance is built lazily under the class lock.
     */
    private static UpgradeAppService instance;
    private Api api;

    // <网络请求>=============================================================================================

    public interface Api {

        /**
         * 升级app
         */
        @POST("/api/user/app/checkUpdate/android")
        Call<UpgradeAppRespBean> postUpdateApp(@Body RequestBody body);

    }

    // </网络请求>============================================================================================

    public static UpgradeAppService getInstance() {
        if (instance == null) {
            synchronized (UpgradeAppService.class) {
                if (instance == null) {
                    instance = new UpgradeAppService();
                }
            }
        }
        // This reset runs on every fetch of the instance, not only the first.
        instance.clearCacheAndRequestLimitConfig();
        return instance;
    }

    public UpgradeAppService() {
        api = ServiceGenerator.createService(Api.class);
    }

    // <HttpTask>===========================================================================================

    /**
     * 升级app
     */
    @WorkerThread
    public UpgradeAppRespBean postUpdateApp() {
        try {
            UpgradeAppReqBean reqBean = new UpgradeAppReqBean();
            // The platform value is a constant string sent with every check; callers can't change
            // it.
            reqBean.setPlatform("BRAINTRAIN_AM");
            // The version name is read from AppUtil on each call, so it always reflects the
            // installed build.
            reqBean.setAppVersion(AppUtil.getVersionName());
            Call<UpgradeAppRespBean> call = api.postUpdateApp(encode(reqBean));
            return handleResponse(call.execute(), new GenericSwift<>(new UpgradeAppRespBean()));
        } catch (Exception e) {
            // Any failure, such as a network or encoding error, comes back as an
            // UpgradeAppRespBean from handleException instead of an exception.
            return handleException(e, new GenericSwift<>(new UpgradeAppRespBean()));
        }
    }

    // </HttpTask>==========================================================================================

}
