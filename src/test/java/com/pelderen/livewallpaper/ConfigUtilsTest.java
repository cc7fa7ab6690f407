/*
 * Checks the ConfigUtils calls that turn Android drawables and points into textures and hand them
 * to the native renderer, reading the results from ShadowNative. Images are blank bitmaps made by
 * image. texture makes a Texture whose psNames is null when no names are given, which these calls
 * treat as untagged. The dashboard test also draws one frame through GLDashboard to see where its
 * hands land. The last test works with the bundled star drawables.
 */
package com.pelderen.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;

import com.c.a.a.a_2;
import com.pelderen.diamondlivewallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.GLDashboard;
import com.pelderen.livewallpaper.widgets.ClockWidget;
import com.pelderen.livewallpapers.structs.ImageCandidate;
import com.pelderen.livewallpapers.structs.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    private BitmapDrawable image(int w, int h) {
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    private static Texture texture(String... psNames) {
        Texture texture = new Texture();
        // An empty name list gives null, not an empty array, so the image reaches the code under
        // test untagged.
        texture.psNames = psNames.length == 0 ? null : psNames;
        return texture;
    }

    @Test
    public void changeBackgroundHandsTheImageAsTheOnlyBackground() {
        ConfigUtils.changeBackground(image(20, 10));
        assertEquals(1, ShadowNative.backgrounds.length);
        Texture background = ShadowNative.backgrounds[0];
        assertEquals(20, background.w);
        assertEquals(10, background.h);
        // The data holds four bytes a pixel: 20 * 10 * 4 is 800 bytes.
        assertEquals(20 * 10 * 4, background.data.length);
        assertEquals(0, background.layer);
        assertEquals(1, background.with_water);

        // A null texture leaves the background already handed over in place.
        ConfigUtils.changeBackground((Texture) null);
        assertSame(background, ShadowNative.backgrounds[0]);
    }

    @Test
    public void changeClockHandsTheKeptClockWithNewHandsAndRestoreHandsTheExample() {
        // Each hand is an image with a point. The positions expected back are a quarter of the
        // points given (8 gives 2, 28 gives 7), and the dial width is 0.25.
        Texture[] hands = ConfigUtils.changeClock(image(4, 4), new PointF(8, 12), image(5, 5), new PointF(16, 20),
                image(6, 6), new PointF(24, 28));
        ClockWidget clock = ShadowNative.clock;
        assertSame(hands[0], clock.hoursTex);
        assertSame(hands[1], clock.minsTex);
        assertSame(hands[2], clock.secsTex);
        assertEquals(6, hands[2].w);
        assertEquals(2f, clock.hoursX, 0f);
        assertEquals(7f, clock.secsY, 0f);
        assertEquals(0.25f, clock.dialW, 0f);

        // A second call, with a 7-pixel hours image and the same point, keeps the same clock
        // object and still gives 2, so that position does not depend on the image size.
        Texture[] newHands = ConfigUtils.changeClock(image(7, 7), new PointF(8, 12), image(5, 5), new PointF(16, 20),
                image(6, 6), new PointF(24, 28));
        assertSame(clock, ShadowNative.clock);
        assertSame(newHands[0], clock.hoursTex);
        assertEquals(2f, clock.hoursX, 0f);

        // restoreClock hands over a new clock without hand textures and with a dial width of 0.8,
        // instead of changing the kept one.
        ConfigUtils.restoreClock();
        assertNotSame(clock, ShadowNative.clock);
        assertNull(ShadowNative.clock.hoursTex);
        assertEquals(0.8f, ShadowNative.clock.dialW, 0f);
    }

    @Test
    public void changeDashboardKeepsTheHandsThatTheDashboardDraws() {
        // Each point is a fraction of the surface. On the 100 by 200 surface below, 0.5, 0.25
        // gives 50, 50 and 0.1, 0.2 gives 10, 40.
        Texture[] hands = ConfigUtils.changeDashboard(image(4, 2), new PointF(0.5f, 0.25f), image(3, 1), new PointF(0.1f, 0.2f));
        assertEquals(4, hands[0].w);
        assertEquals(3, hands[1].w);

        GLDashboard dashboard = new GLDashboard();
        dashboard.onSurfaceChanged(null, 100, 200);
        dashboard.onAfterDraw(null);
        // The first batch made. ShadowNative records each quad as x, y, w, h and texture index, so
        // the hours hand is drawn with texture 0 and the minutes hand with texture 1.
        ShadowNative.Batch batch = ShadowNative.batches.values().iterator().next();
        assertArrayEquals(new float[]{50, 50, 4, 2, 0}, batch.drawnQuads.get(0), 0f);
        assertArrayEquals(new float[]{10, 40, 3, 1, 1}, batch.drawnQuads.get(1), 0f);
    }

    @Test
    public void setParticleSystemTagsForTheManualOrAutoSystem() {
        // The array holds an untagged image, a null slot and an image tagged with another name.
        // The null is skipped, and both others end up with only the manual system's name, so an
        // earlier tag is replaced.
        Texture[] particles = {texture(), null, texture("Other")};
        ConfigUtils.setParticleSystem(particles, true);
        assertArrayEquals(new String[]{"StarsParticleSystem"}, particles[0].psNames);
        assertArrayEquals(new String[]{"StarsParticleSystem"}, particles[2].psNames);

        // With false, false the automatic system's name is added after an existing name instead of
        // replacing it; an untagged image gets that name alone.
        ConfigUtils.setParticleSystem(particles, false, false);
        assertArrayEquals(new String[]{"StarsParticleSystem", "AutoStarsParticleSystem"}, particles[0].psNames);

        Texture untagged = texture();
        ConfigUtils.setParticleSystem(new Texture[]{untagged}, false, false);
        assertArrayEquals(new String[]{"AutoStarsParticleSystem"}, untagged.psNames);
    }

    @Test
    public void changeParticleImagesTagsUntaggedImagesByIndexAndReplacesThoseSystems() {
        // With 2, untagged images below index 2 go to the manual system and those from 2 up go to
        // the automatic one, while a tagged image keeps its tag. Here index 0 becomes manual and
        // indexes 2 and 3 automatic, so images 1 to 3 make 3 automatic and 1 manual.
        Texture[] images = {texture(), texture("AutoStarsParticleSystem"), texture(), texture()};
        ConfigUtils.changeParticleImages(images, 2);
        assertArrayEquals(new String[]{"StarsParticleSystem"}, images[0].psNames);
        assertArrayEquals(new String[]{"AutoStarsParticleSystem"}, images[1].psNames);
        assertArrayEquals(new String[]{"AutoStarsParticleSystem"}, images[2].psNames);
        assertEquals(1, ConfigUtils.getManualParticleCount());
        assertEquals(3, ConfigUtils.getAutoParticleCount());

        // Both untagged images sit at indexes 0 and 1, below 2, so both are manual. They replace
        // the one manual image, giving 2, and leave the 3 automatic ones alone.
        ConfigUtils.changeParticleImages(new Texture[]{texture(), texture()}, 2);
        assertEquals(2, ConfigUtils.getManualParticleCount());
        assertEquals(3, ConfigUtils.getAutoParticleCount());
    }

    @Test
    public void candidatesThatFitAreChosenLargestFirstElseTheSmallestAlone() {
        // The candidates are ordered from the largest drawable to the smallest; the one ending in
        // 16 is 16 pixels square, as the texture made from it below shows.
        ImageCandidate[] stars = {new ImageCandidate(R.drawable.res_star_1_file_32),
                new ImageCandidate(R.drawable.res_star_1_file_16), new ImageCandidate(R.drawable.res_star_1_file_8)};
        assertArrayEquals(new Integer[]{R.drawable.res_star_1_file_16, R.drawable.res_star_1_file_8},
                a_2.a(context, 16, stars));
        assertArrayEquals(new Integer[]{R.drawable.res_star_1_file_8}, a_2.a(context, 4, stars));

        Texture first = a_2.a(context, new Integer[]{R.drawable.res_star_1_file_16, R.drawable.res_star_1_file_8});
        assertEquals(16, first.w);
        // 16 * 16 * 4 is 1024 bytes, four a pixel. The next lines cut the data by one byte, so it
        // no longer matches the texture's size.
        assertEquals(16 * 16 * 4, first.data.length);

        first.data = new byte[16 * 16 * 4 - 1];
        assertFalse(a_2.a(first));
    }
}
