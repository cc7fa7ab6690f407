package com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool;

import android.content.Context;

/**
 * Animation time shared by the drawing of one view or engine.
 */
public class VarPool {
    private float mTime;

    public VarPool(Context context) {
    }

    /**
     * Advances the time by dt seconds.
     */
    public void update(float dt) {
        mTime += dt;
    }
}
