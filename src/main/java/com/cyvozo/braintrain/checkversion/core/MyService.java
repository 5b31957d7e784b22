/*
 * Subclass of AVersionService whose onBind throws UnsupportedOperationException, so binding to it
 * fails, and whose onResponse does nothing.
 */
package com.cyvozo.braintrain.checkversion.core;

import android.content.Intent;
import android.os.IBinder;

public class MyService extends AVersionService {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onResponse(AVersionService service, String downloadUrl) {

    }
}
