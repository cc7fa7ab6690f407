/*
 * Gathers shared constants: preference and intent key strings, activity request codes, a store
 * product id and integer feature flags. The LWP_ flags hold 0 or 1, and TB_MainApp sends three of
 * them as settings request parameters when the application starts.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;

public class Constants {
    public static final String WALLPAPER_APPLIED = "com.timmy.wallpaper_applied";
    public static final String IS_BACK_IN_APP = "com.timmy.IS_BACK_IN_APP";
    public static final String WEATHER_ENABLED = "com.timmy.WEATHER_ENABLED";
    public static final String SHOW_RATE_NOTIFICATION = "com.timmy.SHOW_RATE_NOTIFICATION";
    public static final String SHOW_WEATHER_CURTAIN = "com.timmy.SHOW_WEATHER_CURTAIN";
    public static final String SHOW_APPLY_NOTIFICATION = "com.timmy.SHOW_APPLY_NOTIFICATION";
    public static final String REAL_TIME_REQUEST = "com.timmy.REAL_TIME_REQUEST";
    public static final String START_APPLY_SERVICE_ELAPSED_TIME = "com.timmy.START_APPLY_SERVICE_ELAPSED_TIME";
    public static final String ENABLE_LAUNCHER = "com.timmy.ENABLE_LAUNCHER";

    /**
     * Request codes must stay distinct from each other so their results can be told apart; this
     * one and ENABLE_LAUNCHER_REQUEST_CODE differ.
     */
    public static final int WALLPAPER_APPLY_REQUEST_CODE = 101;
    /**
     * The result a successful wallpaper apply returns.
     */
    public static final int WALLPAPER_APPLY_RESULT_CODE = Activity.RESULT_OK;
    public static final int ENABLE_LAUNCHER_REQUEST_CODE = 1000;
    
    public static final String AD_REMOVE_PRODUCT = "ad_remove";
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    /**
     * The flags are ints, and TB_MainApp sends LWP_HAS_CLOCK, LWP_UNIFIED_PARTICLES and
     * LWP_HAS_FISH as decimal strings, so a value of 0 goes out as "0".
     */
    public static final int LWP_HAS_CLOCK = 0;
    public static final int LWP_HAS_DASHBOARD = 0;

    public static final int LWP_HAS_FISH = 0;
    public static final int LWP_DEFAULT_TOUCH = 1;
    public static final int LWP_DEFAULT_AUTODROP = 0;
    public static final int LWP_DEFAULT_HPOTTER = 0;
    public static final int LWP_DEFAULT_WATER = 1;
    public static final int LWP_UNIFIED_PARTICLES = 1;
    public static final String IAB_KEY = "YOUR_IAB_PUBLIC_KEY";
}
