/*
 * Lets wallpaper engines draw with OpenGL by giving each engine a GLSurfaceView whose holder is
 * the engine's surface holder, then forwarding the engine's surface, visibility and destroy events
 * to that view. A static map from renderer to view, guarded by its own lock, lets code that holds
 * only a renderer queue work onto that renderer's GL thread. The view is made in onCreate, so the
 * EGL setters and setRenderer work only after it, and the EGL version and config setters must come
 * before setRenderer.
 */
package com.pelderen.wallpapers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * A wallpaper service whose engines draw with OpenGL: each engine runs a GLSurfaceView's GL thread
 * on the engine's own surface.
 */
public abstract class GLWallpaperService extends android.service.wallpaper.WallpaperService {

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    /**
     * Filled in setRenderer and emptied in onDestroy, so a lookup succeeds only while the engine
     * is alive.
     */
    private static final Map<Renderer, GLSurfaceView> sViewsByRenderer = new HashMap<>();

    /**
     * Runs the task on the GL thread that draws with this renderer; nothing when no engine draws
     * with it.
     */
    public static void queueEvent(Renderer renderer, Runnable task) {
        GLSurfaceView view;
        synchronized (sViewsByRenderer) {
            view = sViewsByRenderer.get(renderer);
        }
        // The task is queued outside the lock; for a renderer with no live engine, the task is
        // dropped without running.
        if (view != null) {
            view.queueEvent(task);
        }
    }

    public class GLEngine extends Engine {

        /**
         * A GLSurfaceView that draws on the engine's surface instead of a window's.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView builds its EGL surface from this holder, so it renders into the
                // wallpaper's surface.
                return getSurfaceHolder();
            }

            /**
             * Ends the GL thread.
             */
            void onDestroy() {
                // GLSurfaceView ends its GL thread when it is detached from its window; a
                // wallpaper view has no window, so this is called directly.
                super.onDetachedFromWindow();
            }
        }

        private WallpaperGLSurfaceView mGLSurfaceView;
        private Renderer mRenderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            mGLSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
        }

        public void setEGLContextClientVersion(int version) {
            mGLSurfaceView.setEGLContextClientVersion(version);
        }

        public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            mGLSurfaceView.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
        }

        public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
            mGLSurfaceView.setPreserveEGLContextOnPause(preserveOnPause);
        }

        public void setRenderer(Renderer renderer) {
            mGLSurfaceView.setRenderer(renderer);
            mRenderer = renderer;
            synchronized (sViewsByRenderer) {
                sViewsByRenderer.put(renderer, mGLSurfaceView);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Pausing the view while hidden stops its GL thread from drawing when the wallpaper
            // isn't shown.
            if (visible) {
                mGLSurfaceView.onResume();
            } else {
                mGLSurfaceView.onPause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mGLSurfaceView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mGLSurfaceView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mGLSurfaceView.surfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            synchronized (sViewsByRenderer) {
                // Removed before the GL thread ends, so queueEvent calls after this do nothing
                // instead of reaching a stopped view.
                sViewsByRenderer.remove(mRenderer);
            }
            mGLSurfaceView.onDestroy();
        }
    }
}
