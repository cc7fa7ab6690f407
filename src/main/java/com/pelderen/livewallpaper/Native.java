/*
 * Exposes the renderer implemented in the native library as static JNI methods. ConfigUtils uses
 * them to hand over textures, particle systems, water and hue data. Surface and engine events take
 * an int handlerIdx. batchNew returns a long, and batchDraw, batchDelete and the quad methods take
 * a long as their first argument. JNI binds each method by class, name and signature, so renaming
 * or changing a native declaration breaks its link to the library.
 */
package com.pelderen.livewallpaper;

import android.content.Context;

import com.pelderen.livewallpaper.widgets.ClockWidget;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.ParticleSystem;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.livewallpapers.structs.Water;

public class Native {
    public static native void setRenderCB(int handlerIdx, Object callback);

    public static native void setFPS(int _fps);

    public static native void setShapeSpeed(int _speed);

    public static native void setShapeSize(int _size);

    public static native void setShapeNr(int _nr);

    public static native void setColorChangeSpeed(int _speed);

    /**
     * ConfigUtils calls this once, from its initialization pass, with separate auto and user
     * particle system arrays.
     */
    public static native void initialize(Context ctx, String shadersPath, Texture[] background, Texture[] particles, ParticleSystem[] autoPSList, ParticleSystem[] userPSList);

    public static native void releaseGL(int handlerIdx);

    public static native void createEngine(int nr);

    public static native void onSurfaceCreated(int handlerIdx);

    public static native void onSurfaceChanged(int handlerIdx, int w, int h);

    public static native void onSurfaceTap(int handlerIdx, int ptr, float _x, float _y);

    public static native void onSurfaceActionUp(int handlerIdx, int ptr, float _x, float _y);

    public static native void onSurfaceActionMove(int handlerIdx, int ptr, float _x, float _y);

    public static native void onSurfaceDraw(int handlerIdx, Object callback);

    public static native void destroyEngine(int handlerIdx);

    public static native void setCurrentTime(int hours, int mins, int secs);

    public static native void toggleTouch(boolean toggle);

    public static native void toggleColorChange(boolean toggle);

    public static native void toggleScroll(boolean toggle);

    public static native void onOffsetsChanged(int handlerIdx, float _x, boolean rollOver);

    public static native void setAutodropToggle(int handlerIdx, boolean toggle);

    public static native void setWaterTouch(int handlerIdx, boolean toggle);

    public static native void sendAutodropNr(int nr);

    public static native void sendAutodropToggle(boolean toggle);

    public static native void changeClock(ClockWidget clockWidget);

    public static native void addClock(ClockWidget clockWidget);

    /**
     * ConfigUtils.changeParticleImages passes its starCount as the second argument.
     */
    public static native void changeParticleImages(Texture[] particles, int nrAutoParticlesChanged);

    /**
     * ConfigUtils queries this with "StarsParticleSystem" and "AutoStarsParticleSystem".
     */
    public static native int getParticleImagesCount(String psName);

    public static native void batchDraw(long batch, int idx, boolean autoCursor);

    public static native long batchNew(int layer, int nrStaticTex, int nbrHands);

    public static native void batchDelete(long b);

    public static native float getXOffset(int handlerIdx);

    public static native void addAxisQuad(long ptr, float centerX, float centerY, float w, float h, float azimuth, float altitude, float _u, float _v, float u2_ratio, float v1, float scale, int texIdx);

    public static native void addQuad(long ptr, float _x, float _y, float w, float h, float _u, float _v, float u2_ratio, float v1, int texIdx);

    public static native void addRotQuad(long ptr, float _x, float _y, float w, float h, float cX, float cY, float _u, float _v, float u2_ratio, float v1, float degs, float scale, int texIdx);

    public static native void enableHPotter(int handlerIdx, boolean enable);

    /**
     * The name is spelled as it is bound in the library; correcting the spelling here alone would
     * break the link.
     */
    public static native void loadHPotterTexures(Texture[] textures);

    public static native void sendHue(int hue);

    public static native void changeBackground(Texture[] textures);

    public static native void sendWaterToggle(boolean toggle);

    public static native void addWater(Water water);

    public static native void addHueChangerData(HueChangerData data);

    public static native void onVisibilityChanged(int handlerIdx, boolean toggle);

    static{
        // Runs when the class is first initialized, so the library is loaded before any native
        // method here can be called; if the library is missing, System.loadLibrary throws
        // UnsatisfiedLinkError.
        System.loadLibrary("native");
    }

    public static native void staticInit();

    /**
     * Passes 0, 0, 1, 1 for _u, _v, u2_ratio and v1, the same values changeClock gives setDialTex.
     */
    public static void addQuad(long ptr, float _x, float _y, float w, float h, int texIdx){
        addQuad(ptr, _x, _y, w, h, 0, 0, 1, 1, texIdx);
    }

    /**
     * Passes 0, 0, 1, 1 for _u, _v, u2_ratio and v1, keeping rotation, scale and texture index
     * from the caller.
     */
    public static void addRotQuad(long ptr, float _x, float _y, float w, float h, float cX, float cY, float degs, float scale, int texIdx){
        addRotQuad(ptr, _x, _y, w, h, cX, cY, 0, 0, 1, 1, degs, scale, texIdx);
    }
}
