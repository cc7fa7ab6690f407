/*
 * Connects a GL wallpaper surface to native rendering code for one engine id, forwarding surface,
 * frame and touch events to Native calls keyed by that id and notifying an optional Listener
 * around each frame. Native state is created lazily on the first onSurfaceCreated through
 * checkCreateNative, which also registers this object as the render callback, and touch input is
 * ignored until then. During onDrawFrame the frame's GL handle is held in mTmpGl so the
 * drawAfterBkg, drawBeforeWater and drawAfterWater callbacks, which native code calls while a
 * frame is drawn, can hand it to the listener.
 */
package com.pelderen.wallpapers;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TMERenderer implements GLWallpaperService.Renderer {

    private static final String TAG = TMERenderer.class.getSimpleName();

    /**
     * Set once in checkCreateNative and never cleared, so native creation runs at most once per
     * renderer; onTouchEvent also reads it to decide whether to forward input.
     */
    private boolean bNativeCreated = false;
    private int engineId;
    /**
     * Held weakly so the renderer does not keep the Context alive; mContext.get() can return null
     * once that Context has been collected.
     */
    private WeakReference<Context> mContext;

    // GL handle of the frame being drawn, passed to listener callbacks from native code
    private transient GL10 mTmpGl;

    public TMERenderer(Context service, int engineId) {
        this.engineId = engineId;
        mContext = new WeakReference<Context>(service);
    }

    public int getEngineId() {
        return engineId;
    }

    protected void checkCreateNative() {
        if (!bNativeCreated) {
            // The flag is raised before the native calls, so a second call does nothing, even if
            // the first createNative threw.
            bNativeCreated = true;

            Utils.createNative(mContext.get(), this, engineId);
            // Registers this renderer with native code so that code can reach the drawAfterBkg,
            // drawBeforeWater and drawAfterWater methods below.
            Native.setRenderCB(engineId, this);
        }
    }

    /**
     * Called back from native code while a frame is drawn.
     */
    public void drawAfterBkg() {
        if (null != mListener) {
            mListener.onAfterBkgDraw(mTmpGl);
        }
    }

    public void drawAfterWater() {
        if (null != mListener) {
            mListener.onAfterWaterDraw(mTmpGl);
        }
    }

    public void drawBeforeWater() {
        if (null != mListener) {
            mListener.onBeforeWaterDraw(mTmpGl);
        }
    }

    public void release() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The first surface creates the native side, so it exists before the native
        // surface-created notice below.
        checkCreateNative();

        Log.d(TAG, "onSurfaceCreated " + Thread.currentThread());

        Native.onSurfaceCreated(engineId);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Native code learns the new size before the listener does.
        Native.onSurfaceChanged(engineId, w, h);

        if (null != mListener) {
            mListener.onSurfaceChanged(gl, w, h);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Stored before any callback so listener hooks fired during the native draw get this
        // frame's handle, and cleared at the end so a callback outside a frame receives null.
        mTmpGl = gl;
        if (null != mListener) {
            mListener.onBeforeDraw(gl);
        }

        // Between onBeforeDraw and onAfterDraw, native code may call back into the three inner
        // draw hooks of this class.
        Native.onSurfaceDraw(engineId, this);

        if (null != mListener) {
            mListener.onAfterDraw(gl);
        }

        mTmpGl = null;
    }

    /**
     * Forwards each pointer of the event to native code.
     *
     * @return true once the native side has been created
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean bTouch = false;

        // Until the native side exists the event is dropped and false is returned.
        if (bNativeCreated) {
            bTouch = true;

            int pointerCount = event.getPointerCount();
            // Every pointer index is sent with the same masked action; for example, a second
            // finger's ACTION_POINTER_DOWN sends onSurfaceTap for index 0 and for index 1.
            for (int idx = 0; idx < pointerCount; ++idx) {
                float x = event.getX(idx);
                float y = event.getY(idx);

                // Actions not listed, such as ACTION_CANCEL, send nothing to native code but the
                // method still returns true.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        Native.onSurfaceActionUp(engineId, idx, x, y);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Native.onSurfaceTap(engineId, idx, x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Native.onSurfaceActionMove(engineId, idx, x, y);
                        break;
                }
            }
        }

        return bTouch;
    }

    /**
     * onBeforeDraw and onAfterDraw bracket each native frame; the other three draw hooks fire only
     * when native code calls back during that frame.
     */
    public interface Listener {
        void onSurfaceChanged(GL10 gl, int w, int h);

        void onBeforeDraw(GL10 gl);

        void onAfterDraw(GL10 gl);

        void onAfterBkgDraw(GL10 gl);

        void onBeforeWaterDraw(GL10 gl);

        void onAfterWaterDraw(GL10 gl);
    }

    /**
     * Null until setListener is called; every callback site checks for null before use.
     */
    private Listener mListener;

    /**
     * Sets the receiver of surface and draw callbacks.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
}
