package com.pelderen.livewallpaper.widgets;

import com.pelderen.livewallpapers.structs.Texture;

/**
 * The clock that the renderer draws: its hands and dial with their places, read whole by the
 * native side.
 */
public class ClockWidget {
    public Texture hoursTex;
    public float hoursX;
    public float hoursY;

    public Texture minsTex;
    public float minsX;
    public float minsY;

    public Texture secsTex;
    public Texture secsTex2;
    public float secsX;
    public float secsY;

    public Texture dialTex;
    public Texture dialTex2;
    public float dialX;
    public float dialY;
    public float dialW;
    public float dialH;

    public float scale = 1;

    public void setHoursTex(Texture tex, float x, float y) {
        hoursTex = tex;
        hoursX = x;
        hoursY = y;
    }

    public void setMinsTex(Texture tex, float x, float y) {
        minsTex = tex;
        minsX = x;
        minsY = y;
    }

    public void setSecsTex(Texture tex, Texture tex2, float x, float y) {
        secsTex = tex;
        secsTex2 = tex2;
        secsX = x;
        secsY = y;
    }

    public void setDialTex(Texture tex, Texture tex2, float x, float y, float w, float h) {
        dialTex = tex;
        dialTex2 = tex2;
        dialX = x;
        dialY = y;
        dialW = w;
        dialH = h;
    }

    /**
     * Scales the hands' positions and the dial's rect by f.
     */
    public void applyScale(float f) {
        hoursX *= f;
        hoursY *= f;
        minsX *= f;
        minsY *= f;
        secsX *= f;
        secsY *= f;
        dialX *= f;
        dialY *= f;
        dialW *= f;
        dialH *= f;
    }

    /**
     * Drops the textures that the clock holds.
     */
    public void cleanUp() {
        hoursTex = null;
        minsTex = null;
        secsTex = null;
        secsTex2 = null;
        dialTex = null;
        dialTex2 = null;
    }
}
