/*
 * Checks that a GLPreview view drives a native engine of its own. Its renderer uses the id found
 * for the view, and touches, fake touches and settings reach that engine. The engine is destroyed
 * once the view is garbage collected. Work done on the GL or timer thread is waited for by
 * polling.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.WallpaperStart.touch;

import android.view.MotionEvent;

import com.pelderen.livewallpaper.AppTestBase;
import com.pelderen.livewallpaper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class GLPreviewTest extends AppTestBase {

    /** Waits for what the GL or timer thread does. */
    private static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart, about 3 seconds in all. The final check counts a
        // condition met during the last sleep.
        for (int wait = 0; wait < 300 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void previewForwardsTouchesAndSettingsToItsOwnEngine() throws Exception {
        GLPreview preview = new GLPreview(RuntimeEnvironment.getApplication());
        int id = Utils.getEngineIdByReferrer(preview);
        assertEquals(id, preview.mRenderer.getEngineId());
        ShadowNative.Engine engine = ShadowNative.engine(id);

        preview.mRenderer.onSurfaceCreated(null, null);
        assertTrue(preview.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[]{1, 2})));
        // The tap is recorded on another thread, hence the wait.
        assertTrue(eventually(() -> engine.touches.equals(List.of("tap 0 1.0,2.0"))));
        preview.enableTouch(false);
        // With touch disabled, the view reports the event as not handled.
        assertFalse(preview.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[]{1, 2})));

        // Fake touch makes a tap at 0,0 followed by moves, and stopping it ends with an up at 0,0.
        // Index 0 holds the real tap from above, so the fake tap is index 1.
        preview.setFakeTouch(true);
        assertTrue(eventually(() -> engine.touches.size() >= 5));
        preview.setFakeTouch(false);
        assertTrue(eventually(() -> engine.touches.get(engine.touches.size() - 1).equals("up 0 0.0,0.0")));
        assertTrue(engine.touches.get(1).equals("tap 0 0.0,0.0") && engine.touches.get(2).startsWith("move 0"));

        preview.previewWaterTouch(false);
        preview.previewRandomWaterDrops(true);
        preview.enableHPotter(true);
        // The three settings are sent in this order; the test waits only for the last one and then
        // expects the two before it to have arrived too.
        assertTrue(eventually(() -> Boolean.TRUE.equals(engine.hpotter)));
        assertEquals(false, engine.waterTouch);
        assertEquals(true, engine.autodrop);
    }

    /**
     * Kept in its own method so no local of the test refers to the preview once it returns, which
     * lets the garbage collector take it.
     */
    private static int dropAPreview() {
        GLPreview preview = new GLPreview(RuntimeEnvironment.getApplication());
        preview.mRenderer.onSurfaceCreated(null, null);
        return Utils.getEngineIdByReferrer(preview);
    }

    @Test
    public void previewEngineIsDestroyedOnceTheViewIsCollected() throws Exception {
        int id = dropAPreview();
        // Each poll asks for a collection and finalization, because the engine is destroyed only
        // after the view is collected.
        assertTrue(eventually(() -> {
            System.gc();
            System.runFinalization();
            return ShadowNative.engine(id).destroyed;
        }));
        // An object never given an engine gives -1.
        assertEquals(-1, Utils.getEngineIdByReferrer(new Object()));
    }
}
