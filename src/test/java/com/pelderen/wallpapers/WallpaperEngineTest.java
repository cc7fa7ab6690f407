/*
 * Checks how the wallpaper service's engine drives its native engine. It covers what the engine
 * hands over when created and on each frame; how touches, scrolling and visibility reach it; how
 * the clock and the engine are torn down; and when the first-use hint and the APPLY_WALLPAPER
 * event appear. Each test starts the service through Robolectric and creates the engine by hand
 * with startEngine, then reads ShadowNative, Localytics and the shared preferences. Timers on the
 * main looper run by advancing Robolectric's clock, and work on other threads is polled for.
 */
package com.pelderen.wallpapers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.WallpaperStart.touch;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.localytics.android.Localytics;
import com.pelderen.livewallpaper.AppTestBase;
import com.pelderen.livewallpaper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import stubs.ShadowNative;
import stubs.ShadowWallpaperEngine;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest extends AppTestBase {
    /**
     * Kept so a test can destroy the service after starting it.
     */
    private ServiceController<WallpaperService> service;

    private SharedPreferences prefs() {
        return Utils.getSharedPrefs(RuntimeEnvironment.getApplication());
    }

    private WallpaperService.MyEngine startEngine() {
        service = Robolectric.buildService(WallpaperService.class).create();
        WallpaperService.MyEngine engine = (WallpaperService.MyEngine) service.get().onCreateEngine();
        // onCreate is called by hand, with the engine's own surface holder, since onCreateEngine
        // alone does not call it.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    /**
     * Creates the surface and then sizes it at 1080 by 1920, the order in which GLSurfaceView
     * calls a renderer.
     */
    private static void surface(TMERenderer renderer) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    @Test
    public void nativeSideIsCreatedOnceWithTheSavedSettingsAndEachFrameCallsTheHooks() {
        // Saved before the engine starts, so it reads them on creation. The asserts below expect
        // rain true as autodrop on, water false as water touch off and particles false as touch
        // off; hpotter and hue 4 pass straight through.
        prefs().edit().putBoolean("particles", false).putBoolean("rain", true).putBoolean("water", false)
                .putBoolean("hpotter", true).putInt("hue", 4).commit();
        TMERenderer renderer = startEngine().getRenderer();
        List<String> calls = new ArrayList<>();
        renderer.setListener(new TMERenderer.Listener() {
            public void onSurfaceChanged(GL10 gl, int w, int h) { calls.add("changed " + w); }
            public void onBeforeDraw(GL10 gl) { calls.add("before"); }
            public void onAfterDraw(GL10 gl) { calls.add("after"); }
            public void onAfterBkgDraw(GL10 gl) { calls.add("bkg"); }
            public void onBeforeWaterDraw(GL10 gl) { calls.add("beforeWater"); }
            public void onAfterWaterDraw(GL10 gl) { calls.add("afterWater"); }
        });

        surface(renderer);
        // A second onSurfaceCreated, as after a lost GL context, counts a second surface but must
        // not create the native engine again.
        renderer.onSurfaceCreated(null, null);
        renderer.onDrawFrame(null);

        ShadowNative.Engine engine = ShadowNative.engine(renderer.getEngineId());
        assertEquals(1, engine.creations);
        assertEquals(2, engine.surfacesCreated);
        assertEquals(false, ShadowNative.touchEnabled);
        assertEquals(true, engine.autodrop);
        assertEquals(false, engine.waterTouch);
        assertEquals(true, engine.hpotter);
        assertEquals(Integer.valueOf(4), ShadowNative.hue);
        // before and after wrap the frame. bkg, beforeWater and afterWater come from
        // ShadowNative.onSurfaceDraw calling back into the renderer in drawing order.
        assertEquals(List.of("changed 1080", "before", "bkg", "beforeWater", "afterWater", "after"), calls);
        assertEquals(1, engine.frames);
    }

    @Test
    public void eachPointerReachesTheRendererOnlyAfterTheFirstSurface() {
        WallpaperService.MyEngine engine = startEngine();
        ShadowNative.Engine nativeEngine = ShadowNative.engine(engine.getRenderer().getEngineId());
        // No surface exists yet, so this touch is dropped.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[]{1, 2}));
        assertTrue(nativeEngine.touches.isEmpty());

        surface(engine.getRenderer());
        // Pointer index 1 goes in the bits from ACTION_POINTER_INDEX_SHIFT, which is 8. The
        // expected list shows a tap for each pointer in this event, a move for each pointer in the
        // next, and an up for pointer 0 alone.
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{1, 2}, new float[]{3, 4}));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[]{5, 6}, new float[]{7, 8}));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[]{5, 6}));
        assertEquals(List.of("tap 0 1.0,2.0", "tap 1 3.0,4.0", "move 0 5.0,6.0", "move 1 7.0,8.0", "up 0 5.0,6.0"),
                nativeEngine.touches);
    }

    @Test
    public void scrollAndVisibilityReachTheEngine() {
        WallpaperService.MyEngine engine = startEngine();
        int id = engine.getRenderer().getEngineId();

        // The arguments are x offset 0.75, y offset 0, x step 0.25 and y step 0. A non-zero step
        // passes the offset through and marks more than one page.
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        assertEquals(0.75f, ShadowNative.engine(id).xOffset, 0f);
        assertFalse(ShadowNative.engine(id).singlePage);

        // A step of 0 is taken as a single page, and the offset becomes 0.5 whatever x offset is
        // given.
        engine.onOffsetsChanged(0.75f, 0, 0, 0, 0, 0);
        assertEquals(0.5f, ShadowNative.engine(id).xOffset, 0f);
        assertTrue(ShadowNative.engine(id).singlePage);

        engine.onVisibilityChanged(false);
        assertEquals(false, ShadowNative.engine(id).visible);
    }

    @Test
    public void clockTicksFromServiceStartUntilDestroyAndEngineDestroyFreesItsNativeEngine() {
        // Starting the service sets the time at once. Clearing it and running the main looper for
        // a second shows the clock sets it again by itself.
        WallpaperService.MyEngine engine = startEngine();
        assertNotNull(ShadowNative.time);
        ShadowNative.time = null;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(ShadowNative.time);

        int id = engine.getRenderer().getEngineId();
        // Destroying the engine frees its native engine, while the clock keeps running until the
        // service goes.
        engine.onDestroy();
        assertTrue(ShadowNative.engine(id).destroyed);

        service.destroy();
        ShadowNative.time = null;
        // Three seconds on the main looper after the service is destroyed bring no new time, so
        // the clock stopped with the service.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowNative.time);
    }

    @Test
    public void hintShowsUntilATapOnItAndNotWhenTheStepIsDone() throws Exception {
        WallpaperService.MyEngine engine = startEngine();
        surface(engine.getRenderer());
        engine.getRenderer().onDrawFrame(null);
        // The hint is the first batch made after the reset, and the first frame draws it once.
        ShadowNative.Batch hint = ShadowNative.batches.values().iterator().next();
        assertEquals(1, hint.draws);

        // A tap at 10, 10 misses the hint; one at 540, 960, the middle of the 1080 by 1920
        // surface, hits it.
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[]{10, 10}));
        assertEquals(0, prefs().getInt("max_step", 0));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[]{540, 960}));
        // The step is saved only once the main looper runs what the tap posted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, prefs().getInt("max_step", 0));
        // The batch is deleted on another thread, so this waits up to 2 seconds; the frame after
        // that must not draw the hint again.
        for (int wait = 0; wait < 200 && !hint.deleted; wait++) {
            Thread.sleep(10);
        }
        assertTrue(hint.deleted);
        engine.getRenderer().onDrawFrame(null);
        assertEquals(1, hint.draws);

        ShadowNative.batches.clear();
        // A new engine reads max_step 1 from the same preferences and makes no hint batch at all.
        WallpaperService.MyEngine second = startEngine();
        surface(second.getRenderer());
        second.getRenderer().onDrawFrame(null);
        assertTrue(ShadowNative.batches.isEmpty());
    }

    @Test
    public void applyIsTaggedAtStartAndFiveMinutesAfterAChangeOnlyWhenTheSettingsDiffer() {
        startEngine();
        // Starting tags one event at once, naming the background in use, bg_1 here.
        assertEquals(1, Localytics.getTaggedEvents().size());
        assertEquals("APPLY_WALLPAPER", Localytics.getTaggedEvents().get(0).name);
        assertEquals("bg_1", Localytics.getTaggedEvents().get(0).attributes.get("BACKGROUND"));

        // Saving the background already applied brings no second event, even after six minutes.
        prefs().edit().putString("background", "bg_1").commit();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(1, Localytics.getTaggedEvents().size());

        prefs().edit().putString("background", "bg_2").commit();
        // After a change to bg_2, four minutes bring nothing, and the fifth minute brings the
        // event with the new background.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(1, Localytics.getTaggedEvents().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, Localytics.getTaggedEvents().size());
        assertEquals("bg_2", Localytics.getTaggedEvents().get(1).attributes.get("BACKGROUND"));
    }

    @Test
    public void previewTagsNothing() {
        // Set before the engine starts, so the whole engine runs as a preview; it tags nothing at
        // start or after a change.
        ShadowWallpaperEngine.preview = true;
        startEngine();
        prefs().edit().putString("background", "bg_2").commit();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue(Localytics.getTaggedEvents().isEmpty());
    }
}
