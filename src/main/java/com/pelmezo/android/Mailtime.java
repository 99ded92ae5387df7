package com.pelmezo.android;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.branch.referral.Branch;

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
        Fresco.initialize(this);
        Branch.getAutoInstance(this);
    }

    public static Mailtime getInstance() {
        return sApplication;
    }

}
