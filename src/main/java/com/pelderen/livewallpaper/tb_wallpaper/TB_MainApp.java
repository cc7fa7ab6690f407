/*
 * Sets up process-wide state when the application starts: a static context, native static
 * initialisation, the TmeLib configuration with its custom settings class and extra request
 * parameters, a Picasso singleton, config utilities and Localytics. Last, it installs a crash
 * handler that opens ExceptionReporterActivity with the throwable and then passes the crash on to
 * the handler that was installed before it.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.localytics.android.Localytics;
import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeLib;
import com.timmystudios.tmelib.TmeLocalyticsAdapter;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

public class TB_MainApp extends Application {
    @SuppressLint("StaticFieldLeak")
    protected static Context sContext;

    @Override
    public void onCreate() {

        super.onCreate();

        // This is assigned first so getContext works for code called later in onCreate; before
        // onCreate runs, getContext returns null.
        sContext = this;

        Native.staticInit();

        TmeLib.ConfigBuilder builder = new TmeLib.ConfigBuilder();
        builder.setCustomSettingsClass(CustomSettings.class);
        builder.setExportId(13051).setThemeId(4366);
        builder.setStore("googleplay");
        builder.setPlatform("timmy");
        builder.putAdditionalSettingsRequestParameter("clock", Integer.toString(Constants.LWP_HAS_CLOCK));
        builder.putAdditionalSettingsRequestParameter("uni", Integer.toString(Constants.LWP_UNIFIED_PARTICLES));
        builder.putAdditionalSettingsRequestParameter("fish", Integer.toString(Constants.LWP_HAS_FISH));
        builder.setDebugAlwaysLoadAds(false);
        builder.addAdMobTestDevice("998E203F725D04B2F3E08DB8313E5974");
        builder.addFacebookTestDevice("4af8924fd01284582ae1ac516f9b957d");
        TmeLib.initialize(this, builder.build());
        // Picasso lets the singleton be set only once and throws if it is already set, so this
        // call belongs here and nowhere else.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        ConfigUtils.initializeOnce(this);
        Localytics.autoIntegrate(this);
        // Report advertising events to Localytics
        TmeLib.addAdvertisingEventsListener(new TmeLocalyticsAdapter());
        // The current default handler is captured and chained, so a crash still reaches it after
        // the report activity has been started.
        Thread.setDefaultUncaughtExceptionHandler(new CrashListener(Thread.getDefaultUncaughtExceptionHandler()));
    }

    public static Context getContext()
    {
        return sContext;
    }

    private class CrashListener implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler mPreviousHandler;

        public CrashListener(Thread.UncaughtExceptionHandler previousHandler) {
            mPreviousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            final Intent intent = new Intent(TB_MainApp.this, ExceptionReporterActivity.class);
            // NEW_TASK is required when an activity is started from the application context rather
            // than from another activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The throwable is passed as a Serializable extra for the report activity to read.
            intent.putExtra("exception", ex);
            startActivity(intent);

            if(mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, ex);
            }

        }
    }
}
