/*
 * The app's Application: sets up the process-wide singletons before any screen starts.
 */
package com.elnoren.mobile.study.app;

import android.app.Application;
import android.content.Context;

import com.elnoren.bookshelf.BookShelfModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import com.elnoren.study.account.AccountManager;

import app.contacts.sync.ContactSyncManager;
import app.editor.EditorUpdateManager;
import app.session.AntiAddictionTimer;
import app.session.AppProfile;
import framework.app.AppContext;

import java.lang.reflect.Method;

public class StudyApplication extends Application {
    /** The system property that points the app's network layer at its server. */
    public static final String SERVER_PROPERTY = "app.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080";
    /** How long after the start the offline editor package is installed and its update checked. */
    public static final long EDITOR_CHECK_DELAY = 30000;

    private Injector injector;

    @Override
    public void onCreate() {
        super.onCreate();
        if (System.getProperty(SERVER_PROPERTY) == null) {
            System.setProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        }
        AppContext.getInstance().init(this);
        ARouter.init(this);
        registerRoutes();
        AccountManager.getInstance().init(this);
        AppProfile.getInstance(this);
        AntiAddictionTimer.getInstance().register();
        ContactSyncManager.getInstance(this).syncOnFirstLaunch();
        EditorUpdateManager.getInstance(this).checkUpdateDelayed(EDITOR_CHECK_DELAY);
    }

    /** The app's Guice injector: the bookshelf's bindings, with this Application as the Context. */
    public synchronized Injector getInjector() {
        if (injector == null) {
            injector = Guice.createInjector(new BookShelfModule(),
                    binder -> binder.bind(Context.class).toInstance(this));
        }
        return injector;
    }

    /**
     * What the arouter-register build plugin does in a Gradle build: hands the route tables that
     * arouter-compiler generated for this module (module name "app" in pom.xml) to the router. A
     * JVM host has no dex files in which ARouter.init could find them.
     */
    private static void registerRoutes() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : new String[]{"Root", "Providers"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + table + "$$app");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
