package com.pelderen.livewallpaper.tb_wallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelderen.diamondlivewallpaper";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tme_livewallpapers";
    public static final int VERSION_CODE = 75;
    public static final String VERSION_NAME = "1.230.19.75";
}
