/*
 * Listener with start, finish-with-File and integer progress hooks, plus a no-argument onError.
 */
package com.cyvozo.braintrain.checkversion.callback;

import java.io.File;

public interface UpdateCallback {

    void onStart();

    void onFinish(File file);

    void onProgress(int progress);

    void onError();
}
