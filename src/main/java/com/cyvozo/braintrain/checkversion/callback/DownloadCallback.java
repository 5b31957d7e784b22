/*
 * Listener with start, finish-with-File and integer progress hooks, but no error hook.
 */
package com.cyvozo.braintrain.checkversion.callback;

import java.io.File;

public interface DownloadCallback {

    void onStart();

    void onFinish(File file);

    void onProgress(int progress);

}
