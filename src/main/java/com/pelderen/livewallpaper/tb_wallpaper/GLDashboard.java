/*
 * Draws two hand images over the wallpaper after each frame. The images, their positions and an
 * on/off flag are static, set for all instances by setHands from any thread. Each instance copies
 * them under the class lock in onAfterDraw, which runs on the GL thread, then works on its own
 * textures and batch without the lock. The GL textures and native batch are made on the first
 * enabled draw and are re-filled only when setHands passes different Texture objects.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.wallpapers.TMERenderer;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A dashboard's two hands drawn over the wallpaper, at positions given as fractions of the
 * surface.
 */
public class GLDashboard implements TMERenderer.Listener {
    /**
     * Shared by every dashboard instance; read and written only under the GLDashboard class lock.
     */
    private static Texture sBaseHands;
    private static PointF sBasePos;
    private static Texture sSmallHands;
    private static PointF sSmallPos;
    private static boolean sEnabled;

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Stays 0 until the first enabled draw makes the batch and the textures.
     */
    private long mBatch;
    private Texture mUploadedBase;
    private Texture mUploadedSmall;
    private final int[] mTextures = new int[2];

    /**
     * Keeps the hands and their positions for the dashboard.
     */
    public static synchronized void setHands(Texture baseHands, PointF basePos, Texture smallHands, PointF smallPos, boolean enabled) {
        sBaseHands = baseHands;
        sBasePos = basePos;
        sSmallHands = smallHands;
        sSmallPos = smallPos;
        sEnabled = enabled;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        mSurfaceWidth = w;
        mSurfaceHeight = h;
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        Texture base;
        Texture small;
        PointF basePos;
        PointF smallPos;
        synchronized (GLDashboard.class) {
            if (!sEnabled || sBaseHands == null || sSmallHands == null) {
                return;
            }
            base = sBaseHands;
            small = sSmallHands;
            basePos = sBasePos;
            smallPos = sSmallPos;
        }
        if (mBatch == 0) {
            GLES20.glGenTextures(2, mTextures, 0);
            mBatch = Native.batchNew(0, 2, 2);
        }
        // Compares by object identity, so pixels are uploaded again only for new Texture objects.
        // Each Texture's data must still be held at that point, because upload wraps it.
        if (base != mUploadedBase || small != mUploadedSmall) {
            upload(mTextures[0], base);
            upload(mTextures[1], small);
            mUploadedBase = base;
            mUploadedSmall = small;
        }
        // Positions are fractions of the surface: a basePos of (0.5, 0.25) on a 1080x1920 surface
        // puts the quad at (540, 480), drawn at the image's own pixel size.
        Native.addQuad(mBatch, basePos.x * mSurfaceWidth, basePos.y * mSurfaceHeight, base.w, base.h, 0);
        Native.addQuad(mBatch, smallPos.x * mSurfaceWidth, smallPos.y * mSurfaceHeight, small.w, small.h, 1);
        Native.batchDraw(mBatch, 0, true);
    }

    private static void upload(int textureId, Texture texture) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.w, texture.h, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(texture.data));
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
