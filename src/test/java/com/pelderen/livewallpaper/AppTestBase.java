package com.pelderen.livewallpaper;

import com.localytics.android.Localytics;
import com.squareup.picasso.Picasso;

import org.junit.After;

import java.lang.reflect.Field;

import stubs.ShadowNative;
import stubs.ShadowWallpaperEngine;

/**
 * Robolectric keeps loaded classes between tests: this clears what the app's statics and the
 * stand-ins keep, so the next test's app starts afresh.
 */
public abstract class AppTestBase {
    @After
    public void resetAppStatics() throws Exception {
        setStatic(Picasso.class, "singleton", null);
        setStatic(ConfigUtils.class, "bInitialized", false);
        Localytics.clearTaggedEvents();
        ShadowNative.reset();
        ShadowWallpaperEngine.preview = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
