/*
 * Gathers the wallpaper's shared helpers: it reads the GPU texture limit through a throwaway EGL
 * context, loads the user's saved background and particle images from app storage, and reads the
 * saved settings. It also hands out renderer engine ids. createRenderer records an id for a
 * referrer, and the destroy methods look that id up, drop its entries and tear down the native
 * engine. sEngines is shared by all threads and is touched only under its own lock; the native
 * destroy call runs after that lock is released.
 */
package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.pelderen.livewallpaper.tb_wallpaper.Constants;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.wallpapers.TMERenderer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class Utils {
    private static final String SHADERS_PATH = "shaders";
    private static final String BACKGROUND_FILE = "background.png";
    private static final String PARTICLE_FILE_PREFIX = "particle_";

    /**
     * A renderer's engine id, kept for the object that asked for the renderer. The referrer is
     * held weakly; its identity hash still finds the entry once the referrer is being finalized,
     * when the weak reference is already cleared.
     */
    private static class EngineEntry {
        final WeakReference<Object> referrer;
        final int referrerHash;
        final int engineId;

        EngineEntry(Object referrer, int engineId) {
            this.referrer = new WeakReference<>(referrer);
            this.referrerHash = System.identityHashCode(referrer);
            this.engineId = engineId;
        }

        boolean isFor(Object candidate) {
            Object held = referrer.get();
            return held == candidate
                    || (held == null && referrerHash == System.identityHashCode(candidate));
        }
    }

    /**
     * Entries in the order their ids were handed out; lookups return the first one that matches.
     */
    private static final ArrayList<EngineEntry> sEngines = new ArrayList<>();
    /**
     * Only ever incremented, and only under the sEngines lock, so each created renderer gets a
     * distinct id.
     */
    private static int sNextEngineId = 0;

    /**
     * The device's texture size limit, read in a short-lived pbuffer GL context.
     */
    public static int getDeviceMaxSize(Context context) {
        // Sets up a display, a 1x1 pbuffer surface and an ES 2 context only so that glGetIntegerv
        // has a current context on this thread, which GL queries need.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);

        int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, configCount, 0);

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);

        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // Unbinds and destroys everything it made before returning, so the calling thread is left
        // with no current context; call it on a thread that isn't drawing with its own GL context.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglTerminate(display);
        return maxSize[0];
    }

    /**
     * The assets folder where the renderer reads its shaders.
     */
    public static String getShadersPath(Context context) {
        return SHADERS_PATH;
    }

    /**
     * The background that the user saved, with its file; null when there is none.
     */
    public static Pair<Texture, Object> loadBackground(Context context) {
        // Looks only in the app's private files directory under a fixed name; a missing or
        // undecodable file gives null through loadTexture.
        File file = new File(context.getFilesDir(), BACKGROUND_FILE);
        Texture texture = loadTexture(context, file);
        return texture == null ? null : new Pair<Texture, Object>(texture, file);
    }

    /**
     * The user's own particle images, particle_0.png, particle_1.png and on, with their count;
     * null when there are none.
     */
    public static Pair<Texture[], Integer> loadUnifiedParticle(Context context) {
        ArrayList<Texture> particles = new ArrayList<>();
        Texture texture;
        // The index comes from the list size, so files are read as particle_0.png, particle_1.png
        // and on, stopping at the first one that is missing or won't decode. With particle_0 and
        // particle_1 present and particle_2 absent, two textures are returned and a particle_3 is
        // never looked at.
        while ((texture = loadTexture(context, new File(context.getFilesDir(),
                PARTICLE_FILE_PREFIX + particles.size() + ".png"))) != null) {
            particles.add(texture);
        }
        if (particles.isEmpty()) {
            return null;
        }
        // The count equals the array's length.
        return new Pair<>(particles.toArray(new Texture[particles.size()]), particles.size());
    }

    private static Texture loadTexture(Context context, File file) {
        // isFile is checked first, so a missing path or a directory gives null without decoding;
        // decodeFile itself returns null for data it can't read.
        Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        return bitmap == null ? null
                : ConfigUtils.getTextureFromDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * A new renderer with the next engine id, kept for the referrer.
     */
    public static TMERenderer createRenderer(Context context, Object referrer) {
        int engineId;
        // Taking the id and recording the entry under one lock keeps two callers from getting the
        // same id.
        synchronized (sEngines) {
            engineId = sNextEngineId++;
            sEngines.add(new EngineEntry(referrer, engineId));
        }
        // The renderer is built outside the lock and carries its own id, which destroyRenderer
        // reads back.
        return new TMERenderer(context, engineId);
    }

    /**
     * The engine id kept for the referrer, or -1 when there is none.
     */
    public static int getEngineIdByReferrer(Object referrer) {
        synchronized (sEngines) {
            // Scans the whole list on each call and returns the first matching entry.
            for (EngineEntry entry : sEngines) {
                if (entry.isFor(referrer)) {
                    return entry.engineId;
                }
            }
        }
        return -1;
    }

    public static void destroyRendererByReferrer(Object referrer) {
        // An unknown referrer gives -1; ids are handed out from 0 upward, so destroyEngine finds
        // no entry for it and makes no native call.
        destroyEngine(getEngineIdByReferrer(referrer));
    }

    public static void destroyRenderer(TMERenderer renderer) {
        if (renderer != null) {
            destroyEngine(renderer.getEngineId());
        }
    }

    private static void destroyEngine(int engineId) {
        boolean known = false;
        synchronized (sEngines) {
            // Removes every entry with this id, not just the first.
            for (Iterator<EngineEntry> it = sEngines.iterator(); it.hasNext(); ) {
                if (it.next().engineId == engineId) {
                    it.remove();
                    known = true;
                }
            }
        }
        // The native engine is destroyed only for an id that was recorded, and only after the lock
        // is released. A second call with the same id finds no entry, so the engine is destroyed
        // once.
        if (known) {
            Native.destroyEngine(engineId);
        }
    }

    /**
     * Creates the native engine and hands it the saved settings.
     */
    public static void createNative(Context context, TMERenderer renderer, int id) {
        // The engine is made first so that the per-id calls below have an engine to address.
        Native.createEngine(id);

        // Reads the settings fresh from the default shared preferences, so the new engine starts
        // with what the user saved, or with the defaults when nothing was saved.
        WallpaperPreferences preferences = getCurrentWallpaperPreferences(getSharedPrefs(context), context);
        // The touch and hue calls take no id, unlike the three per-engine calls.
        Native.toggleTouch(preferences.particlesEnabled);
        Native.setAutodropToggle(id, preferences.rainEnabled);
        Native.setWaterTouch(id, preferences.waterEnabled);
        Native.enableHPotter(id, preferences.HPotterEnabled);
        Native.sendHue(preferences.huePreset);
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The settings that the wallpaper is shown with.
     */
    public static class WallpaperPreferences {
        public String backgroundName;
        public String clockHandsName;
        public boolean particlesEnabled;
        public boolean rainEnabled;
        public boolean waterEnabled;
        public boolean HPotterEnabled;
        public int huePreset;

        /**
         * Compares all seven settings, with the names compared null-safely; two snapshots are
         * equal only when every setting matches.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof WallpaperPreferences)) {
                return false;
            }
            WallpaperPreferences other = (WallpaperPreferences) o;
            return Objects.equals(backgroundName, other.backgroundName)
                    && Objects.equals(clockHandsName, other.clockHandsName)
                    && particlesEnabled == other.particlesEnabled
                    && rainEnabled == other.rainEnabled
                    && waterEnabled == other.waterEnabled
                    && HPotterEnabled == other.HPotterEnabled
                    && huePreset == other.huePreset;
        }

        /**
         * Hashes the same seven fields as equals, so equal settings hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(backgroundName, clockHandsName, particlesEnabled, rainEnabled,
                    waterEnabled, HPotterEnabled, huePreset);
        }
    }

    /**
     * Each missing key falls back to a default: background "bg_1", an empty clock hands name, hue
     * preset 0, and each toggle on exactly when its Constants default is 1.
     */
    public static WallpaperPreferences getCurrentWallpaperPreferences(SharedPreferences sharedPreferences, Context context) {
        WallpaperPreferences preferences = new WallpaperPreferences();
        preferences.backgroundName = sharedPreferences.getString("background", "bg_1");
        preferences.clockHandsName = sharedPreferences.getString("clock_hands", "");
        preferences.particlesEnabled = sharedPreferences.getBoolean("particles", Constants.LWP_DEFAULT_TOUCH == 1);
        preferences.rainEnabled = sharedPreferences.getBoolean("rain", Constants.LWP_DEFAULT_AUTODROP == 1);
        preferences.waterEnabled = sharedPreferences.getBoolean("water", Constants.LWP_DEFAULT_WATER == 1);
        preferences.HPotterEnabled = sharedPreferences.getBoolean("hpotter", Constants.LWP_DEFAULT_HPOTTER == 1);
        preferences.huePreset = sharedPreferences.getInt("hue", 0);
        return preferences;
    }
}
