/*
 * Subclasses implement onResponse, which receives the service itself and a download URL.
 */
package com.cyvozo.braintrain.checkversion.core;

import android.app.Service;

/**
 * 版本检查服务的基类：子类在 onResponse 里拿到新版本的下载地址
 */
public abstract class AVersionService extends Service {

    public abstract void onResponse(AVersionService service, String downloadUrl);
}
