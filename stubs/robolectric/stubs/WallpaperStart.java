/*
 * Host stand-in: starts the live wallpaper in Robolectric and does the Android system's part, no
 * more: binds the service, creates an engine, gives its renderer a surface and draws frames as the
 * GL thread would, passes touches, a scroll and visibility, lets the clock tick, then destroys the
 * engine and the service. It prints what the renderer stand-in received.
 * Run it with the README's start command.
 */
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.localytics.android.Localytics;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.wallpapers.TMERenderer;
import com.pelderen.wallpapers.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

    /** A touch event with one pointer for each {x, y} pair, pointer ids 0, 1 and on. */
    public static MotionEvent touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void start() throws Exception {
        ServiceController<WallpaperService> service = Robolectric.buildService(WallpaperService.class).create();
        // Calls onCreateEngine and then onCreate by hand, while on Android the system attaches the
        // engine through the service's binder and the attach step calls onCreate with the engine's
        // surface holder; the engine here is never attached.
        WallpaperService.MyEngine engine = (WallpaperService.MyEngine) service.get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        TMERenderer renderer = engine.getRenderer();
        int id = renderer.getEngineId();
        Texture background = ShadowNative.backgrounds[0];
        System.out.println("app start: background " + background.w + "x" + background.h + ", particle images "
                + ConfigUtils.getManualParticleCount() + " manual and " + ConfigUtils.getAutoParticleCount()
                + " auto, HPotter textures " + ShadowNative.hpotterTextures.length + ", water drops "
                + Arrays.toString(ShadowNative.water.nrDrops) + ", hue presets " + ShadowNative.hueData.color_values.length);
        System.out.println("engine id " + id + ", time at start " + Arrays.toString(ShadowNative.time));

        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[]{5, 5}));
        System.out.println("a touch before the first surface reaches: " + ShadowNative.engine(id).touches);

        // Gives the renderer null for the GL object and the EGL config and calls it on the test
        // thread, unlike GLSurfaceView on Android, which calls these methods on its own GL thread
        // with its GL10 and EGLConfig; the three onDrawFrame calls below likewise get null.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        for (int frame = 0; frame < 3; frame++) {
            renderer.onDrawFrame(null);
        }

        float[] first = {300, 400};
        float[] second = {700, 900};
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, first));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first, second));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[]{310, 420}, new float[]{690, 880}));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{310, 420}, new float[]{690, 880}));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[]{310, 420}));

        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        System.out.println("scroll to 0.75 over five pages: xOffset " + ShadowNative.engine(id).xOffset
                + ", single page " + ShadowNative.engine(id).singlePage);
        engine.onOffsetsChanged(0.75f, 0, 0, 0, 0, 0);
        engine.onVisibilityChanged(false);
        System.out.println("after a single-page scroll and hiding: " + ShadowNative.engine(id));

        ShadowNative.time = null;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("clock a second later: " + Arrays.toString(ShadowNative.time));

        ShadowNative.Batch hint = ShadowNative.batches.get(1L);
        System.out.println("customize hint: drawn " + (hint == null ? 0 : hint.draws) + " times at "
                + (hint == null ? "-" : Arrays.toString(hint.drawnQuads.get(0))));
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[]{540, 960}));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[]{540, 960}));
        shadowOf(getMainLooper()).idle();
        for (int wait = 0; wait < 100 && !hint.deleted; wait++) {
            Thread.sleep(10); // the hint's batch is freed on the GL thread
        }
        System.out.println("after a tap on the hint: max_step " + PreferenceManager
                .getDefaultSharedPreferences(service.get()).getInt("max_step", 0) + ", hint freed " + hint.deleted);

        engine.onDestroy();
        service.destroy();
        ShadowNative.time = null;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("after destroy: engine destroyed " + ShadowNative.engine(id).destroyed
                + ", clock ticks after destroy " + Arrays.toString(ShadowNative.time));
        System.out.println("analytics: " + Localytics.getTaggedEvents());
    }
}
