/*
 * The app's Application: sets up the process-wide singletons before any screen starts.
 */
package com.elnoren.mobile.study.app;

import android.app.Application;

import com.elnoren.study.account.AccountManager;

import app.contacts.sync.ContactSyncManager;
import app.session.AntiAddictionTimer;
import app.session.AppProfile;
import framework.app.AppContext;

public class StudyApplication extends Application {
    /** The system property that points the app's network layer at its server. */
    public static final String SERVER_PROPERTY = "app.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080";

    @Override
    public void onCreate() {
        super.onCreate();
        if (System.getProperty(SERVER_PROPERTY) == null) {
            System.setProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        }
        AppContext.getInstance().init(this);
        AccountManager.getInstance().init(this);
        AppProfile.getInstance(this);
        AntiAddictionTimer.getInstance().register();
        ContactSyncManager.getInstance(this).syncOnFirstLaunch();
    }
}
