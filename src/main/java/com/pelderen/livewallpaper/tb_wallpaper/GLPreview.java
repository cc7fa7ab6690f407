/*
 * Shows a live preview on a GLSurfaceView whose renderer comes from Utils.createRenderer and
 * reports its draw stages back to this view as a listener. Real touches, and fake ones from a
 * timer when enabled, are copied and queued onto the GL thread, so the renderer handles them only
 * there. Toggles for water touch, random drops and HPotter go to native code the same way, using
 * the engine id looked up for this view. Before each draw the view advances its VarPool by a
 * clamped frame time, and each draw callback is passed on to a dashboard when one is set.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;
import com.pelderen.wallpapers.TMERenderer;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * Preview canvas drawn by its own renderer.
 */
public class GLPreview extends GLSurfaceView implements TMERenderer.Listener {

    /**
     * A single timer is kept for the view's lifetime, and fake touch schedules and cancels tasks
     * on it instead of creating new timers.
     */
    protected final Timer mTimer = new Timer();
    protected TimerTask mTaskFakeTouch = null;
    protected VarPool mVarPool;
    protected TMERenderer mRenderer; // mRenderer is also the GLSurfaceView.Renderer
    /**
     * mStartTime holds wall-clock milliseconds at init, and mLastTime holds the seconds since then
     * as of the previous onBeforeDraw, which gives the frame delta.
     */
    protected long mStartTime;
    protected GLDashboard mDashboard;
    protected float mLastTime;
    protected boolean mFakeTouch;
    protected boolean mTouchEnabled;

    public GLPreview(Context context) {
        super(context);
        init(context);
    }

    public GLPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        // In the layout editor nothing is set up, so no VarPool or native renderer is created and
        // mRenderer stays null.
        if (isInEditMode()) {
            return;
        }

        mVarPool = new VarPool(context);

        mStartTime = System.currentTimeMillis();
        mLastTime = 0;
        mFakeTouch = false;
        mTouchEnabled = true;

        // GLSurfaceView needs the context version and config chooser set before setRenderer, so
        // they come first; the chooser asks for 8 bits each of red, green, blue and alpha, with no
        // depth or stencil buffer.
        setEGLContextClientVersion(2);

        // force alpha channel
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        TMERenderer renderer = Utils.createRenderer(context, this);

        // When no renderer is returned, none is set; onTouchEvent then returns false and the
        // fake-touch tasks post nothing.
        if (renderer != null) {
            setRenderer(renderer);
            mRenderer = renderer;
            // setRenderMode is only valid after setRenderer; continuous mode redraws without
            // waiting for requestRender, so onBeforeDraw runs every frame.
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            mRenderer.setListener(this);
        }
    }

    // Implement the touch event handler.
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mTouchEnabled && mRenderer != null) {
            // The framework recycles the original event once dispatch returns, so a copy is made
            // here and recycled on the GL thread after the renderer has used it.
            final MotionEvent ev = MotionEvent.obtain(event);
            this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.onTouchEvent(ev);
                    ev.recycle();
                }
            });
            // Returning true claims the gesture, so its later MOVE and UP events also arrive here.
            return true;
        }
        return false;
    }

    /**
     * Set our program to use a fake touch or not.
     *
     * @param fakeTouch If true, use a fake timer for touch events.  If false, use true touch events.
     */
    public void setFakeTouch(boolean fakeTouch) {
        // Turning fake touch on when it is already on does nothing, so at most one task is
        // scheduled at a time; turning it off always sends an UP, even if it was already off.
        if (fakeTouch && !mFakeTouch) {
            // fake touch wasn't on, but we want to turn it on now.

            mFakeTouch = true;
            mTaskFakeTouch = new TimerTask() {
                @Override
                public void run() {
                    long time = SystemClock.uptimeMillis();
                    // The integer division happens before the float conversion, so a width of 1081
                    // pixels gives x = 540.
                    final float x = GLPreview.this.getWidth() / 2;
                    final float y = GLPreview.this.getHeight() / 2;

                    // simulate touches if we have to.

                    if (mRenderer != null) {
                        final MotionEvent eventDwn = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                mRenderer.onTouchEvent(eventDwn);
                                eventDwn.recycle();
                            }
                        });

                        // Each tick sends a DOWN at the centre and then a MOVE up to 20 pixels
                        // away in a random direction; for example, dir = 0 and fDist = 10 put the
                        // MOVE at (x + 10, y).
                        final MotionEvent eventMve = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
                        double dir = Math.random() * 2 * Math.PI;
                        float fDist = 20.0f * (float) Math.random();
                        float xPos = (float) Math.cos(dir) * fDist;
                        float yPos = (float) Math.sin(dir) * fDist;

                        eventMve.setLocation(x + xPos, y + yPos);
                        eventMve.setAction(MotionEvent.ACTION_MOVE);
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                mRenderer.onTouchEvent(eventMve);
                                eventMve.recycle();
                            }
                        });
                    }
                }
            };
            // The first tick comes after 50 ms and then one every 100 ms, on the timer's own
            // thread, which is why each event goes through queueEvent.
            mTimer.scheduleAtFixedRate(mTaskFakeTouch, 50, 100);

        } else if (!fakeTouch) {
            // turn fake touch off.

            mFakeTouch = false;
            if (mTaskFakeTouch != null) {
                mTaskFakeTouch.cancel();
            }

            mTaskFakeTouch = null;
            // purge removes the cancelled task from the timer's queue, so the shared timer keeps
            // no reference to it.
            mTimer.purge();

            // release the touch
            if (mRenderer != null) {
                long eventTime = SystemClock.uptimeMillis();
                final float x = this.getWidth() / 2;
                final float y = this.getHeight() / 2;
                // An UP at the centre ends the gesture begun by the last simulated DOWN.
                final MotionEvent event = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);

                this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.onTouchEvent(event);
                        event.recycle();
                    }
                });
            }
        }
    }

    /**
     * Enables or disables forwarding of touch events to the renderer.
     */
    public void enableTouch(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    /**
     * Preview water touch.
     */
    public void previewWaterTouch(final boolean useWaterTouch) {
        // The engine id is looked up on the calling thread, and the native call then runs on the
        // GL thread.
        final int engineId = Utils.getEngineIdByReferrer(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Native.setWaterTouch(engineId, useWaterTouch);
            }
        });
    }

    public void previewRandomWaterDrops(final boolean enable) {
        final int engineId = Utils.getEngineIdByReferrer(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Native.setAutodropToggle(engineId, enable);
            }
        });
    }

    /**
     * Toggles the HPotter effect in the preview.
     */
    public void enableHPotter(final boolean value) {
        final int engineId = Utils.getEngineIdByReferrer(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Native.enableHPotter(engineId, value);
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // When the view is garbage collected, the renderer registered for it through Utils is
            // destroyed; super.finalize runs even if that call throws.
            Utils.destroyRendererByReferrer(this);
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mDashboard != null) {
            mDashboard.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onBeforeDraw(GL10 gl) {
        // For example, frames at 1.00 s and then 1.80 s give a delta of 0.80, clamped to 0.25, so
        // a stall advances the VarPool by at most a quarter second.
        float currentTime = (System.currentTimeMillis() - mStartTime) / 1000.0f;
        float deltaTime = currentTime - mLastTime;
        if (deltaTime > 0.25f) {
            deltaTime = 0.25f;
        }
        mLastTime = currentTime;

        mVarPool.update(deltaTime);

        if (mDashboard != null) {
            mDashboard.onBeforeDraw(gl);
        }
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        if (mDashboard != null) {
            mDashboard.onAfterDraw(gl);
        }
    }

    @Override
    public void onAfterBkgDraw(GL10 gl) {
        if (mDashboard != null) {
            mDashboard.onAfterBkgDraw(gl);
        }
    }

    @Override
    public void onBeforeWaterDraw(GL10 gl) {
        if (mDashboard != null) {
            mDashboard.onBeforeWaterDraw(gl);
        }
    }

    @Override
    public void onAfterWaterDraw(GL10 gl) {
        if (mDashboard != null) {
            mDashboard.onAfterWaterDraw(gl);
        }
    }

}
