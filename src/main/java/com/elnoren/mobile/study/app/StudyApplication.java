/*
 * The app's Application: sets up the process-wide singletons before any screen starts.
 */
package com.elnoren.mobile.study.app;

import android.app.Application;
import android.content.Context;

import com.elnoren.bookshelf.BookShelfModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import com.elnoren.study.account.AccountManager;

import app.contacts.sync.ContactSyncManager;
import app.session.AntiAddictionTimer;
import app.session.AppProfile;
import framework.app.AppContext;

public class StudyApplication extends Application {
    /** The system property that points the app's network layer at its server. */
    public static final String SERVER_PROPERTY = "app.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080";

    private Injector injector;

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

    /** The app's Guice injector: the bookshelf's bindings, with this Application as the Context. */
    public synchronized Injector getInjector() {
        if (injector == null) {
            injector = Guice.createInjector(new BookShelfModule(),
                    binder -> binder.bind(Context.class).toInstance(this));
        }
        return injector;
    }
}
