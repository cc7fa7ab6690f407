/*
 * Runs a live wallpaper whose engines draw through a TMERenderer backed by native code. The
 * service sets up configuration once and owns a TheTick whose onTick callback passes hour, minutes
 * and seconds to Native.setCurrentTime, and it tears that down in onDestroy. Each MyEngine builds
 * its renderer and GL settings in onCreate, listens to shared preferences, and forwards touches,
 * scroll offsets and visibility to native code under the renderer's engine id. As the renderer's
 * Listener it advances a VarPool by a capped time step each frame and passes every draw phase to
 * an optional GLNotification and GLDashboard. A preference change re-evaluates the notification
 * and, outside preview, schedules analytics tags five minutes later.
 */
package com.pelderen.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pelderen.diamondlivewallpaper.R;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.GLDashboard;
import com.pelderen.livewallpaper.tb_wallpaper.GLNotification;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;
import com.pelderen.livewallpaper.widgets.TheTick;
import com.pelderen.livewallpaper.widgets.TheTickCallback;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public class WallpaperService extends GLWallpaperService {

    private static final String TAG = WallpaperService.class.getSimpleName();
    /**
     * Compared with the stored max_step preference; at or above this value the customise
     * notification is removed.
     */
    private static final int STEP_NOTIFICATION = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "====== WallpaperService <init> ======");

        ConfigUtils.initializeOnce(getApplicationContext());

        // One TheTick per service, shared by every engine and torn down in onDestroy before the
        // superclass call.
        theTick = new TheTick(getApplicationContext(), mTheTickCallback);
    }

    @Override
    public Engine onCreateEngine() {
        return new MyEngine();
    }

    @Override
    public void onDestroy() {
        theTick.teardown(getApplicationContext());
        super.onDestroy();
    }

    /**
     * A new instance is made on every onCreateEngine call, and each receives its own renderer and
     * engine id.
     */
    public class MyEngine extends GLEngine implements
            SharedPreferences.OnSharedPreferenceChangeListener, TMERenderer.Listener {
        /**
         * Stays -1 until onCreate copies the renderer's engine id, which every Native call in this
         * engine then uses.
         */
        int id = -1;
        TMERenderer renderer = null;
        private Runnable mSetAnalyticsTagRunnable;
        private Handler mHandler;
        /**
         * The last preferences reported to analytics, kept so an unchanged set is not tagged
         * twice.
         */
        private Utils.WallpaperPreferences mCurrentPreferences;


        public TMERenderer getRenderer() {
            return renderer;
        }

        @Override
        public void onDestroy() {

            // Unregistered first so no later preference change can rebuild the notification while
            // the renderer is being torn down.
            Utils.getSharedPrefs(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
            // mHandler and its runnable exist only for engines that are not previews.
            if (mHandler != null) {
                mHandler.removeCallbacks(mSetAnalyticsTagRunnable);
            }

            Utils.destroyRenderer(renderer);
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }

            setTouchEventsEnabled(false);

            super.onDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            // The renderer itself ignores touches until its native side has been created.
            renderer.onTouchEvent(event);

            if (mNotification != null) {
                mNotification.onTouch(getBaseContext(), event);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // mStartTime anchors elapsed time, and mLastTime 0 makes the first dt the time since
            // onCreate, which the cap still limits to 0.25 s.
            mVarPool = new VarPool(getBaseContext());
            mStartTime = System.currentTimeMillis();
            mLastTime = 0;

            // Requests an ES 2 context and an 8-bit red, green, blue and alpha config with no
            // depth or stencil bits, and keeps the context across pause; all of this is set before
            // setRenderer.
            setEGLContextClientVersion(2);
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            setPreserveEGLContextOnPause(true);

            // createRenderer receives this engine, and the engine id used by all native calls is
            // read back from the renderer.
            renderer = Utils.createRenderer(getBaseContext(), this);
            id = renderer.getEngineId();

            setRenderer(renderer);
            setTouchEventsEnabled(true);

            // initialize the analytics
            if (!isPreview()) {
                mHandler = new Handler();
                mSetAnalyticsTagRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setAnalyticsTags();
                    }
                };

                // Tags are sent at once on creation; later changes go through the delayed runnable
                // in onSharedPreferenceChanged.
                setAnalyticsTags();
            }

            SharedPreferences sharedPreferences = Utils.getSharedPrefs(getApplicationContext());

            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            // The notification is settled before setListener starts routing renderer callbacks to
            // this engine.
            updateNotification(sharedPreferences);

            renderer.setListener(this);

            setOffsetNotificationsEnabled(true);
        }

        protected void updateNotification(SharedPreferences sharedPreferences) {
            // A missing max_step counts as 0. For example, max_step 0 builds a new GLNotification
            // on every call, while max_step 1 or more empties any existing one and leaves the
            // field null.
            if (sharedPreferences.getInt("max_step", 0) >= STEP_NOTIFICATION) {
                if (mNotification != null) {
                    mNotification.setEmpty();
                    mNotification = null;
                }
            } else {
                mNotification = new GLNotification(renderer);
                mNotification.setImage(getBaseContext(), R.drawable.notif_customize);

                float density = getBaseContext().getResources().getDisplayMetrics().density;

                // The scale range follows screen density; at density 2 the notification scales
                // between 1.5 and 2.
                mNotification.setScaleMinMax(density * .75f, density * 1f);
            }
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);
        }

        /**
         * Home screen scrolled. A step near zero means there is a single page,
         * so the offset is centred.
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);

            boolean bSingle = false;
            // A step this small is treated as a single page. For example, xStep 0 sends 0.5 with
            // bSingle true, while xStep 0.25 (five pages) passes the given xOffset through
            // unchanged.
            if (xStep <= 0.0001) {
                bSingle = true;
                xOffset = 0.5f;
            }

            Native.onOffsetsChanged(id, xOffset, bSingle);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            Native.onVisibilityChanged(id, visible);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            // The field is read once into a local so a preference change that clears it between
            // the null check and the call cannot cause a null dereference.
            GLNotification notification = mNotification;
            if (notification != null) {
                notification.onSurfaceChanged(gl, w, h);
            }

            if (mDashboard != null) {
                mDashboard.onSurfaceChanged(gl, w, h);
            }
        }

        @Override
        public void onBeforeDraw(GL10 gl) {
            // Seconds since onCreate. dt is capped at 0.25, so after a 3 s gap between frames the
            // VarPool advances by only 0.25 s.
            float curTime = (System.currentTimeMillis() - mStartTime) / 1000.0f;

            float dt = curTime - mLastTime;
            dt = dt > 0.25f ? 0.25f : dt;

            mLastTime = curTime;

            mVarPool.update(dt);

            GLNotification notification = mNotification;
            if (notification != null) {
                notification.onBeforeDraw(gl);
            }

            if (mDashboard != null) {
                mDashboard.onBeforeDraw(gl);
            }
        }

        @Override
        public void onAfterDraw(GL10 gl) {
            GLNotification notification = mNotification;
            if (notification != null) {
                notification.onAfterDraw(gl);
            }

            if (mDashboard != null) {
                mDashboard.onAfterDraw(gl);
            }
        }

        @Override
        public void onAfterBkgDraw(GL10 gl) {
            GLNotification notification = mNotification;
            if (notification != null) {
                notification.onAfterBkgDraw(gl);
            }

            if (mDashboard != null) {
                mDashboard.onAfterBkgDraw(gl);
            }
        }

        @Override
        public void onBeforeWaterDraw(GL10 gl) {
            GLNotification notification = mNotification;
            if (notification != null) {
                notification.onBeforeWaterDraw(gl);
            }

            if (mDashboard != null) {
                mDashboard.onBeforeWaterDraw(gl);
            }
        }

        @Override
        public void onAfterWaterDraw(GL10 gl) {
            GLNotification notification = mNotification;
            if (notification != null) {
                notification.onAfterWaterDraw(gl);
            }

            if (mDashboard != null) {
                mDashboard.onAfterWaterDraw(gl);
            }
        }

        protected GLNotification mNotification;
        protected GLDashboard mDashboard;
        protected VarPool mVarPool;
        protected float mLastTime;
        protected long mStartTime;

        private void setAnalyticsTags(){
            final Context context = getApplicationContext();

            final SharedPreferences sharedPreferences = Utils.getSharedPrefs(context);
            final Utils.WallpaperPreferences curPref = Utils.getCurrentWallpaperPreferences(sharedPreferences, context);

            // equals decides whether anything changed; the first call, with nothing stored yet,
            // always sends tags.
            if(mCurrentPreferences != null && mCurrentPreferences.equals(curPref)){
                //exit if no change in prefs
                return;
            }

            mCurrentPreferences = curPref;

            // Booleans and the hue preset are sent as strings.
            Analytics.tagEvent(Analytics.Event.APPLY_WALLPAPER,
                    new Analytics.ParamValue(Analytics.Param.BACKGROUND, mCurrentPreferences.backgroundName),
                    new Analytics.ParamValue(Analytics.Param.CLOCK_HANDS, mCurrentPreferences.clockHandsName),
                    new Analytics.ParamValue(Analytics.Param.PARTICLES_ENABLED, Boolean.toString(mCurrentPreferences.particlesEnabled)),
                    new Analytics.ParamValue(Analytics.Param.RAIN_ENABLED, Boolean.toString(mCurrentPreferences.rainEnabled)),
                    new Analytics.ParamValue(Analytics.Param.WATER_ENABLED, Boolean.toString(mCurrentPreferences.waterEnabled)),
                    new Analytics.ParamValue(Analytics.Param.HPOTTER_ENABLED, Boolean.toString(mCurrentPreferences.HPotterEnabled)),
                    new Analytics.ParamValue(Analytics.Param.HUE, Integer.toString(mCurrentPreferences.huePreset)));
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (mHandler != null) {
                // Each change cancels the pending post and reschedules it five minutes out, so a
                // burst of changes leads to one analytics check five minutes after the last of
                // them.
                mHandler.removeCallbacks(mSetAnalyticsTagRunnable);
                mHandler.postDelayed(mSetAnalyticsTagRunnable, TimeUnit.MINUTES.toMillis(5));
            }
            // preferences changed, so show or hide the notification accordingly
            updateNotification(sharedPreferences);
        }
    }

    /**
     * A field initializer, so it already exists when onCreate passes it to TheTick.
     */
    private TheTickCallback mTheTickCallback = new TheTickCallback() {
        @Override
        public void onTick(int hour, int minutes, int seconds) {
            Native.setCurrentTime(hour, minutes, seconds);
        }
    };

    private TheTick theTick;
}
