package com.pelmezo.android;

import android.app.Application;

/**
 * The main Application
 */
public class Mailtime extends Application {

    public static Mailtime sApplication = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        sApplication = this;
    }

    public static Mailtime getInstance() {
        return sApplication;
    }

}
