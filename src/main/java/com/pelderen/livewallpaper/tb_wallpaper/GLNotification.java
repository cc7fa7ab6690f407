/*
 * Draws one image centered on the surface after each frame, its size swinging on a two-second
 * sine, and turns a tap inside it into a stored preference. onAfterDraw runs on the GL thread and
 * makes the texture and native batch on its first call. setEmpty stops the drawing at once and
 * queues their release onto that GL thread through the renderer's service. mDrawnRect hands the
 * last drawn bounds from the GL thread to onTouch.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.wallpapers.GLWallpaperService;
import com.pelderen.wallpapers.TMERenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The "customize" hint drawn over the wallpaper, its scale swinging between a minimum and a
 * maximum. A tap on it records that the hint was seen.
 */
public class GLNotification implements TMERenderer.Listener {
    private static final int STEP_NOTIFICATION = 1;
    private static final float SWING_PERIOD_SECONDS = 2f;

    private final TMERenderer mRenderer;
    /**
     * Start of the swing; the scale comes from time since construction, not from a frame count.
     */
    private final long mStartTime = SystemClock.uptimeMillis();
    private Bitmap mBitmap;
    private float mScaleMin = 1;
    private float mScaleMax = 1;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Only setEmpty sets this, and nothing clears it, so an emptied notification stays empty.
     */
    private volatile boolean mEmpty;
    private long mBatch;
    private final int[] mTexture = new int[1];
    // The rect where the image was last drawn: left, top, right, bottom
    private volatile float[] mDrawnRect;

    public GLNotification(TMERenderer renderer) {
        mRenderer = renderer;
    }

    public void setImage(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // inScaled false keeps the image's own pixel size rather than scaling it for screen
        // density, so the drawn size depends only on the scale.
        mBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public void setScaleMinMax(float min, float max) {
        mScaleMin = min;
        mScaleMax = max;
    }

    /**
     * Stops the drawing; the batch and texture are freed on the GL thread.
     */
    public void setEmpty() {
        mEmpty = true;
        mDrawnRect = null;
        GLWallpaperService.queueEvent(mRenderer, new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, where the batch and texture were made; if setEmpty comes
                // before any draw, mBatch is 0 and there is nothing to free.
                if (mBatch != 0) {
                    Native.batchDelete(mBatch);
                    GLES20.glDeleteTextures(1, mTexture, 0);
                    mBatch = 0;
                }
            }
        });
    }

    /**
     * A tap that lands on the drawn image stores the step, which hides the hint.
     */
    public void onTouch(Context context, MotionEvent event) {
        float[] rect = mDrawnRect;
        // Only a finger lifting inside the last drawn rect counts; once setEmpty clears the rect,
        // taps are ignored.
        if (rect != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= rect[0] && event.getX() <= rect[2]
                && event.getY() >= rect[1] && event.getY() <= rect[3]) {
            SharedPreferences.Editor editor = Utils.getSharedPrefs(context).edit();
            editor.putInt("max_step", STEP_NOTIFICATION);
            editor.apply();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        mSurfaceWidth = w;
        mSurfaceHeight = h;
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        if (mEmpty || mBitmap == null) {
            return;
        }
        // The texture is uploaded from mBitmap only when the batch is made, so setImage has to
        // come before the first draw.
        if (mBatch == 0) {
            GLES20.glGenTextures(1, mTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            mBatch = Native.batchNew(0, 1, 0);
        }

        float seconds = (SystemClock.uptimeMillis() - mStartTime) / 1000f;
        // swing runs from 0 to 1 and back every two seconds. At 0.5 s the sine is 1 and the scale
        // is mScaleMax, at 1.5 s it is -1 and the scale is mScaleMin, and at 0 s the scale is
        // halfway.
        float swing = 0.5f + 0.5f * (float) Math.sin(2 * Math.PI * seconds / SWING_PERIOD_SECONDS);
        float scale = mScaleMin + (mScaleMax - mScaleMin) * swing;
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        // Centers the image: a 200x100 bitmap at scale 1.2 on a 1080x1920 surface is 240x120, with
        // its top left at (420, 900).
        float left = (mSurfaceWidth - w) / 2;
        float top = (mSurfaceHeight - h) / 2;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
        Native.addQuad(mBatch, left, top, w, h, 0);
        Native.batchDraw(mBatch, 0, true);
        // A new array is built rather than edited in place, so onTouch on another thread reads the
        // whole rect of a single frame.
        mDrawnRect = new float[]{left, top, left + w, top + h};
    }

    @Override
    public void onBeforeDraw(GL10 gl) {
    }

    @Override
    public void onAfterBkgDraw(GL10 gl) {
    }

    @Override
    public void onBeforeWaterDraw(GL10 gl) {
    }

    @Override
    public void onAfterWaterDraw(GL10 gl) {
    }
}
