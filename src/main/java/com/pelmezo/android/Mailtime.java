package com.pelmezo.android;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelmezo.android.fullcloud.library.Session;

import app.push.PushManager;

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
        // A signed-in user's push platform is set up at each start, as after a sign-in.
        if (Session.getInstance().hasRegisteredUser()) {
            PushManager.getInstance().syncAliases();
        }
    }

    public static Mailtime getInstance() {
        return sApplication;
    }

}
