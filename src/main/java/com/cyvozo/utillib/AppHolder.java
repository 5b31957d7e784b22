/*
 * Holds one Application in a static field for global access. The field stays null until
 * setApplication is called.
 */
package com.cyvozo.utillib;

import android.app.Application;

public class AppHolder {

    public static Application application;

    public static void setApplication(Application application) {
        AppHolder.application = application;
    }

}
