/*
 * Checks what starting the app hands to the native renderer and to the libraries, reading it back
 * from ShadowNative, TmeLib and Localytics. One test reads what the app's own start already did.
 * Another saves PNG files to the files directory and reruns ConfigUtils.initializeOnce, so the
 * saved images replace the bundled ones. A third installs a default crash handler, reruns
 * Application.onCreate and raises a crash through the resulting chain, and the last parses a
 * settings model with Gson. Each rerun first calls resetAppStatics, which clears
 * ConfigUtils.bInitialized and what ShadowNative kept from the earlier start.
 */
package com.pelderen.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.pelderen.livewallpaper.tb_wallpaper.ExceptionReporterActivity;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpapers.structs.Texture;
import com.timmystudios.tmelib.TmeLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void startHandsTheBundledImagesAndSettingsToTheRenderer() {
        // Robolectric has already created the application and run its onCreate before the test
        // body, so the asserts below read what that one start left behind, including a single
        // staticInit call.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, ShadowNative.staticInits);
        assertEquals(13051, TmeLib.getConfig().exportId);
        assertSame(app, Localytics.getIntegratedApplication());

        // The bundled background arrives alone, 1024 pixels wide, on layer 0 and with with_water
        // set to 1.
        assertEquals(1, ShadowNative.backgrounds.length);
        Texture background = ShadowNative.backgrounds[0];
        assertEquals(1024, background.w);
        assertEquals(0, background.layer);
        assertEquals(1, background.with_water);

        // Two bundled particle images are handed, each tagged with one system name, so counting by
        // name gives one manual and one automatic image; the next test relies on the automatic one
        // staying when only manual images are saved.
        assertEquals(2, ShadowNative.particleImages.size());
        assertArrayEquals(new String[]{"StarsParticleSystem"}, ShadowNative.particleImages.get(0).psNames);
        assertArrayEquals(new String[]{"AutoStarsParticleSystem"}, ShadowNative.particleImages.get(1).psNames);
        // Robolectric's GL reports a texture limit of 0, so the smallest stars are taken
        assertEquals(8, ShadowNative.particleImages.get(0).w);
        // The system lists come back as two arrays of one system each, named as the tags on the
        // images above.
        assertEquals("AutoStarsParticleSystem", ShadowNative.autoSystems[0].name);
        assertEquals(1, ShadowNative.autoSystems.length);
        assertEquals("StarsParticleSystem", ShadowNative.userSystems[0].name);
        assertEquals(1, ShadowNative.userSystems.length);

        // The hpotter textures, water drops and hue changer data are handed too; only a few values
        // of each are checked.
        assertEquals(3, ShadowNative.hpotterTextures.length);
        assertEquals(64, ShadowNative.hpotterTextures[2].w);
        assertArrayEquals(new int[]{5, 10, 20}, ShadowNative.water.nrDrops);
        assertEquals(8, ShadowNative.hueData.color_values.length);
    }

    @Test
    public void savedBackgroundAndParticleImagesReplaceTheBundledOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Files are saved under the names the start reads: a 40 by 30 background and two particle
        // images, 12 and 10 pixels square.
        save(app, "background.png", 40, 30);
        save(app, "particle_0.png", 12, 12);
        save(app, "particle_1.png", 10, 10);
        // Clears bInitialized and what ShadowNative kept, so the call below runs the
        // initialization again and picks up the saved files.
        resetAppStatics();

        ConfigUtils.initializeOnce(app);

        assertEquals(40, ShadowNative.backgrounds[0].w);
        assertEquals(30, ShadowNative.backgrounds[0].h);
        // Both saved particle images count as manual images, while the bundled automatic one
        // stays, which gives 2 and 1.
        assertEquals(2, ConfigUtils.getManualParticleCount());
        assertEquals(1, ConfigUtils.getAutoParticleCount());
    }

    /**
     * Writes a blank ARGB_8888 bitmap of that size as a PNG into the app's files directory. PNG is
     * lossless, so the quality of 100 has no effect. The try block closes the stream, so the file
     * is complete before the app reads it.
     */
    private static void save(Application app, String name, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void uncaughtExceptionOpensTheReporterThenTheEarlierHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Throwable> earlier = new ArrayList<>();
        // Installed before onCreate runs again, so the handler the app installs is expected to
        // pass crashes on to this one.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> earlier.add(ex));
        resetAppStatics();
        app.onCreate();

        RuntimeException crash = new RuntimeException("boom");
        // Calls the handler directly on this thread instead of throwing, so the test keeps running
        // after the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // The reporter activity must have been started, and the earlier handler must still get the
        // very same exception object.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionReporterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(List.of(crash), earlier);
        // Builds the reporter from the intent the app started, so it shows the crash that intent
        // carries.
        ExceptionReporterActivity reporter = Robolectric.buildActivity(ExceptionReporterActivity.class, started).setup().get();
        ViewGroup content = reporter.findViewById(android.R.id.content);
        // The reporter's content frame holds a ScrollView whose first child is the TextView with
        // the report.
        String text = ((TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("java.lang.RuntimeException: boom"));
        // The exception is made in this method, so its stack trace names the test; finding the
        // name shows the whole trace is written out, not only the message.
        assertTrue(text, text.contains("uncaughtExceptionOpensTheReporterThenTheEarlierHandler"));
    }

    @Test
    public void settingsModelReadsItsBackgrounds() {
        // The JSON key hues is expected to fill the field hueList, so the model's JSON names need
        // not match its field names.
        CustomSettings settings = new Gson().fromJson(
                "{\"backgrounds\":[{\"name\":\"bg_2\",\"hues\":[{\"h\":30,\"s\":1.2,\"v\":1}]}]}", CustomSettings.class);
        assertEquals("bg_2", settings.backgrounds.get(0).name);
        assertEquals(30f, settings.backgrounds.get(0).hueList.get(0).h, 0f);
    }
}
