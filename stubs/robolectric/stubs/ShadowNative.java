/*
 * Stand-in for the native renderer (libnative behind com.pelderen.livewallpaper.Native), which is
 * not rebuilt here. This Robolectric shadow skips loading the library and keeps what each call
 * hands it, for a run or a test to read; it draws nothing. It calls back into the render callback
 * on each frame as the real renderer does.
 */
package stubs;

import android.content.Context;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.widgets.ClockWidget;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.ParticleSystem;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.livewallpapers.structs.Water;
import com.pelderen.wallpapers.TMERenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@Implements(Native.class)
public class ShadowNative {

    /** What one engine, by id, was handed. */
    public static class Engine {
        public int creations;
        public boolean destroyed;
        public int surfacesCreated;
        public int width;
        public int height;
        public int frames;
        public Boolean visible;
        public float xOffset;
        public boolean singlePage;
        public Boolean autodrop;
        public Boolean waterTouch;
        public Boolean hpotter;
        public final List<String> touches = Collections.synchronizedList(new ArrayList<>());
        WeakReference<Object> renderCallback = new WeakReference<>(null);

        @Override
        public String toString() {
            return "creations=" + creations + " destroyed=" + destroyed + " surface=" + width + "x" + height
                    + " frames=" + frames + " visible=" + visible + " xOffset=" + xOffset
                    + " singlePage=" + singlePage + " autodrop=" + autodrop + " waterTouch=" + waterTouch
                    + " hpotter=" + hpotter + " touches=" + touches;
        }
    }

    /** A batch made by batchNew: the quads added since its last draw, and its draws. */
    public static class Batch {
        public final int layer;
        public List<float[]> quads = new ArrayList<>();
        public List<float[]> drawnQuads = new ArrayList<>();
        public int draws;
        public boolean deleted;

        Batch(int layer) {
            this.layer = layer;
        }
    }

    public static final Map<Integer, Engine> engines = new TreeMap<>();
    public static final Map<Long, Batch> batches = new TreeMap<>();
    public static int staticInits;
    public static String shadersPath;
    public static Texture[] backgrounds;
    public static final List<Texture> particleImages = new ArrayList<>();
    public static ParticleSystem[] autoSystems;
    public static ParticleSystem[] userSystems;
    public static Texture[] hpotterTextures;
    public static ClockWidget clock;
    public static Water water;
    public static HueChangerData hueData;
    public static int[] time;
    public static Boolean touchEnabled;
    public static Integer hue;
    private static long sNextBatch = 1;

    public static synchronized void reset() {
        engines.clear();
        batches.clear();
        staticInits = 0;
        shadersPath = null;
        backgrounds = null;
        particleImages.clear();
        autoSystems = null;
        userSystems = null;
        hpotterTextures = null;
        clock = null;
        water = null;
        hueData = null;
        time = null;
        touchEnabled = null;
        hue = null;
    }

    /** The engine of that id, made on first use. */
    public static synchronized Engine engine(int id) {
        Engine engine = engines.get(id);
        if (engine == null) {
            engine = new Engine();
            engines.put(id, engine);
        }
        return engine;
    }

    /**
     * Robolectric runs this in place of Native's own static initializer, so that block never runs
     * under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // the library is not loaded
    }

    @Implementation
    protected static synchronized void staticInit() {
        staticInits++;
    }

    @Implementation
    protected static synchronized void initialize(Context ctx, String shaders, Texture[] background, Texture[] particles,
                                                  ParticleSystem[] autoPSList, ParticleSystem[] userPSList) {
        shadersPath = shaders;
        backgrounds = background;
        particleImages.clear();
        particleImages.addAll(Arrays.asList(particles));
        autoSystems = autoPSList;
        userSystems = userPSList;
    }

    @Implementation
    protected static synchronized void createEngine(int nr) {
        engine(nr).creations++;
    }

    @Implementation
    protected static synchronized void destroyEngine(int handlerIdx) {
        engine(handlerIdx).destroyed = true;
    }

    @Implementation
    protected static synchronized void setRenderCB(int handlerIdx, Object callback) {
        engine(handlerIdx).renderCallback = new WeakReference<>(callback);
    }

    @Implementation
    protected static synchronized void onSurfaceCreated(int handlerIdx) {
        engine(handlerIdx).surfacesCreated++;
    }

    @Implementation
    protected static synchronized void onSurfaceChanged(int handlerIdx, int w, int h) {
        engine(handlerIdx).width = w;
        engine(handlerIdx).height = h;
    }

    /** Counts the frame and calls the render callbacks in the order the renderer draws. */
    @Implementation
    protected static void onSurfaceDraw(int handlerIdx, Object callback) {
        synchronized (ShadowNative.class) {
            engine(handlerIdx).frames++;
        }
        TMERenderer renderer = (TMERenderer) callback;
        renderer.drawAfterBkg();
        renderer.drawBeforeWater();
        renderer.drawAfterWater();
    }

    private static synchronized void touch(int handlerIdx, String action, int ptr, float x, float y) {
        engine(handlerIdx).touches.add(action + " " + ptr + " " + x + "," + y);
    }

    @Implementation
    protected static void onSurfaceTap(int handlerIdx, int ptr, float x, float y) {
        touch(handlerIdx, "tap", ptr, x, y);
    }

    @Implementation
    protected static void onSurfaceActionMove(int handlerIdx, int ptr, float x, float y) {
        touch(handlerIdx, "move", ptr, x, y);
    }

    @Implementation
    protected static void onSurfaceActionUp(int handlerIdx, int ptr, float x, float y) {
        touch(handlerIdx, "up", ptr, x, y);
    }

    @Implementation
    protected static synchronized void onOffsetsChanged(int handlerIdx, float x, boolean rollOver) {
        engine(handlerIdx).xOffset = x;
        engine(handlerIdx).singlePage = rollOver;
    }

    @Implementation
    protected static synchronized float getXOffset(int handlerIdx) {
        return engine(handlerIdx).xOffset;
    }

    @Implementation
    protected static synchronized void onVisibilityChanged(int handlerIdx, boolean toggle) {
        engine(handlerIdx).visible = toggle;
    }

    @Implementation
    protected static synchronized void setAutodropToggle(int handlerIdx, boolean toggle) {
        engine(handlerIdx).autodrop = toggle;
    }

    @Implementation
    protected static synchronized void setWaterTouch(int handlerIdx, boolean toggle) {
        engine(handlerIdx).waterTouch = toggle;
    }

    @Implementation
    protected static synchronized void enableHPotter(int handlerIdx, boolean enable) {
        engine(handlerIdx).hpotter = enable;
    }

    @Implementation
    protected static synchronized void toggleTouch(boolean toggle) {
        touchEnabled = toggle;
    }

    @Implementation
    protected static synchronized void sendHue(int h) {
        hue = h;
    }

    @Implementation
    protected static synchronized void setCurrentTime(int hours, int mins, int secs) {
        time = new int[]{hours, mins, secs};
    }

    @Implementation
    protected static synchronized void changeBackground(Texture[] textures) {
        backgrounds = textures;
    }

    @Implementation
    protected static synchronized void loadHPotterTexures(Texture[] textures) {
        hpotterTextures = textures;
    }

    @Implementation
    protected static synchronized void changeClock(ClockWidget clockWidget) {
        clock = clockWidget;
    }

    @Implementation
    protected static synchronized void addWater(Water w) {
        water = w;
    }

    @Implementation
    protected static synchronized void addHueChangerData(HueChangerData data) {
        hueData = data;
    }

    /** Replaces the images of each particle system that the new images name. */
    @Implementation
    protected static synchronized void changeParticleImages(Texture[] particles, int nrAutoParticlesChanged) {
        Set<String> named = new HashSet<>();
        for (Texture particle : particles) {
            if (particle != null && particle.psNames != null) {
                named.addAll(Arrays.asList(particle.psNames));
                particleImages.add(particle);
            }
        }
        particleImages.removeIf(old -> !Collections.disjoint(named, Arrays.asList(old.psNames))
                && !Arrays.asList(particles).contains(old));
    }

    @Implementation
    protected static synchronized int getParticleImagesCount(String psName) {
        int count = 0;
        for (Texture image : particleImages) {
            if (image.psNames != null && Arrays.asList(image.psNames).contains(psName)) {
                count++;
            }
        }
        return count;
    }

    @Implementation
    protected static synchronized long batchNew(int layer, int nrStaticTex, int nbrHands) {
        long handle = sNextBatch++;
        batches.put(handle, new Batch(layer));
        return handle;
    }

    @Implementation
    protected static synchronized void addQuad(long ptr, float x, float y, float w, float h, float u, float v,
                                               float u2Ratio, float v1, int texIdx) {
        batches.get(ptr).quads.add(new float[]{x, y, w, h, texIdx});
    }

    @Implementation
    protected static synchronized void batchDraw(long batch, int idx, boolean autoCursor) {
        Batch b = batches.get(batch);
        b.draws++;
        b.drawnQuads = b.quads;
        b.quads = new ArrayList<>();
    }

    @Implementation
    protected static synchronized void batchDelete(long b) {
        batches.get(b).deleted = true;
    }
}
