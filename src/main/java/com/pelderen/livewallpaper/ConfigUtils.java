/*
 * Builds the wallpaper's startup content on the Java side, pushes it into the native renderer
 * through Native, and later swaps the clock, dashboard, background and particle images at runtime.
 * initializeOnce guards a single loading pass. That pass loads one background texture, two star
 * particle textures and two particle system descriptions, splits the systems by type, and hands
 * everything to Native.initialize before sending the extra textures, water and hue data. The
 * runtime setters turn BitmapDrawables into Texture pixel buffers through getTextureFromDrawable.
 * They tag particle textures with the name of the particle system they belong to. The only shared
 * state is the static bInitialized flag.
 */
package com.pelderen.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Pair;

import com.c.a.a.a_2;
import com.pelderen.diamondlivewallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.GLDashboard;
import com.pelderen.livewallpaper.widgets.ClockWidget;
import com.pelderen.livewallpaper.widgets.ClockWidgetFactory;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.ImageCandidate;
import com.pelderen.livewallpapers.structs.ParticleSystem;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.livewallpapers.structs.Tuple;
import com.pelderen.livewallpapers.structs.Water;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class ConfigUtils {
    /**
     * Set before any loading starts, so every later initializeOnce call returns without doing
     * anything.
     */
    private static boolean bInitialized = false;
    /**
     * Loads everything in a fixed order: textures and systems are built first, Native.initialize
     * receives them, and only then are the extra textures, unified particles, water and hue data
     * sent.
     */
    private static void initialize(Context context) {
        bInitialized = true;

        // Particles are limited to a tenth of this size, so a device maximum of 4096 gives star
        // textures a limit of 409.
        int maxTextureSize = Utils.getDeviceMaxSize(context);

        ArrayList<Texture> backgroundsTex = loadBackgrounds(context, maxTextureSize);
        ArrayList<Texture> environmentsTex = new ArrayList<>();
        ArrayList<Texture> cloudsTex = new ArrayList<>();
        ArrayList<Texture> sunMoonsTex = new ArrayList<>();
        ArrayList<Texture> overlaysTex = new ArrayList<>();

        ArrayList<Texture> particles = loadParticles(context, maxTextureSize / 10);
        ArrayList<ParticleSystem> particleSystems = loadParticleSystems(context);
        // AutoStarsParticleSystem has type 0 and goes to the auto list, while StarsParticleSystem
        // has type 1 and goes to the user list.
        ArrayList<ParticleSystem> autoSystems = filterParticleSystems(particleSystems, 0);
        ArrayList<ParticleSystem> userSystems = filterParticleSystems(particleSystems, 1);

        Native.initialize(context, Utils.getShadersPath(context),
                backgroundsTex.toArray(new Texture[backgroundsTex.size()]),
                particles.toArray(new Texture[particles.size()]),
                autoSystems.toArray(new ParticleSystem[autoSystems.size()]),
                userSystems.toArray(new ParticleSystem[userSystems.size()]));

        loadHPotterTextures(context);

        // If a unified particle set is stored, it replaces the particle images. Passing its full
        // length as starCount tags every untagged image in it as StarsParticleSystem.
        Pair<Texture[], Integer> unifiedParticle = Utils.loadUnifiedParticle(context);
        if(unifiedParticle != null) {
            changeParticleImages(unifiedParticle.first, unifiedParticle.first.length);
        }

        Native.addWater(loadWater(context));
        Native.addHueChangerData(loadHueChangerData(context));

        // The Java-side textures are released only after Native.initialize has been called with
        // them.
        for(Texture texture : backgroundsTex)
            texture.release();

        for(Texture texture : particles)
            texture.release();

        System.gc();
    }

    public static void initializeOnce(Context context){
        if(!bInitialized) {
            Log.d("ConfigUtils", "initializeOnce " + Thread.currentThread());
            initialize(context);
        }
    }

    /**
     * Copies the bitmap's pixels, in the bitmap's own byte layout, into a heap ByteBuffer whose
     * backing array becomes Texture.data, and takes w and h from the bitmap. Returns null if any
     * step throws, for example when the allocation fails.
     */
    public static Texture getTextureFromDrawable(BitmapDrawable d){
        Texture retTex = new Texture();
        Bitmap bitmap = d.getBitmap();
        try{
            // From KitKat on, the buffer is sized with getAllocationByteCount, which can be larger
            // than getByteCount when a bitmap reuses a bigger allocation; older versions only
            // offer getByteCount.
            ByteBuffer buffer = ByteBuffer.allocate(
                    (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) ?
                            bitmap.getAllocationByteCount() : bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            retTex.w = bitmap.getWidth();
            retTex.h = bitmap.getHeight();
            retTex.data = buffer.array();
            return retTex;
        }catch (Exception e){
            Log.e("", "convert drawable to Texture", e);
        }
        return null;
    }

    static void restoreClock(){
        // Builds a fresh widget from the clock_example raw resource and hands it to the native
        // side.
        Native.changeClock(ClockWidgetFactory.createClockWidget(R.raw.clock_example));
    }

    static void restoreDashboard(){
    }

    /**
     * Returns the hour, minute and second textures in that order so the caller can keep them.
     * Returns null, and changes nothing, when the factory gives no widget.
     */
    public static Texture[] changeClock(BitmapDrawable img1, PointF pos1,
                                        BitmapDrawable img2, PointF pos2,
                                        BitmapDrawable img3, PointF pos3){
        Texture[] ret = null;

        ClockWidget clockWidget = ClockWidgetFactory.initClockWidget(R.raw.clock_example);
        if(clockWidget != null){
            // Clears the widget before the new hand textures are set on it.
            clockWidget.cleanUp();
            ret = new Texture[3];

            Texture t = getTextureFromDrawable(img1);
            clockWidget.setHoursTex(t, pos1.x, pos1.y);
            ret[0] = t;

            t = getTextureFromDrawable(img2);
            clockWidget.setMinsTex(t, pos2.x, pos2.y);
            ret[1] = t;

            t = getTextureFromDrawable(img3);
            clockWidget.setSecsTex(t, null, pos3.x, pos3.y);
            ret[2] = t;

            // The dial is given null textures, so only the three hands are set.
            clockWidget.setDialTex(null, null,
                    0, 0, 1, 1);
            clockWidget.applyScale(0.25f);

            Native.changeClock(clockWidget);
        }
        return ret;
    }

    /**
     * Returns the two converted textures in the order base hands, small hands. Either entry is
     * null if its conversion threw.
     */
    public static Texture[] changeDashboard(BitmapDrawable img1, PointF pos1,
                                            BitmapDrawable img2, PointF pos2){
        Texture[] ret = new Texture[2];
        Texture baseHands = getTextureFromDrawable(img1);
        ret[0] = baseHands;
        Texture smallHands = getTextureFromDrawable(img2);
        ret[1] = smallHands;
        GLDashboard.setHands(baseHands, pos1, smallHands, pos2, true);
        return ret;
    }

    public static void changeBackground(BitmapDrawable img){
        Texture tex = getTextureFromDrawable(img);
        changeBackground(tex);
    }

    /**
     * A null texture is ignored. A failed conversion in the BitmapDrawable overload therefore
     * leaves the current background as it is.
     */
    public static void changeBackground(Texture tex){
        if(tex != null) {
            ArrayList<Texture> list = new ArrayList<>();
            // Uses the same layer and water flag that loadBackgrounds gives the startup
            // background.
            tex.layer = 0;
            tex.with_water = 1;
            list.add(tex);
            Native.changeBackground(list.toArray(new Texture[list.size()]));
        }
    }

    public static int getManualParticleCount(){
        // The name must match exactly the one set in loadParticleSystems.
        int count = Native.getParticleImagesCount("StarsParticleSystem");
        Log.d("CfgUti", "StarsParticleSystem count: " + count);
        return count;
    }

    public static int getAutoParticleCount(){
        int count = Native.getParticleImagesCount("AutoStarsParticleSystem");
        Log.d("CfgUti", "AutoStarsParticleSystem count: " + count);
        return count;
    }

    public static void setParticleSystem(Texture[] particles, boolean manual) {
        setParticleSystem(particles, manual, true);
    }

    /**
     * Adds a particle system name to each non-null texture. With clear set, or with no names yet,
     * the list becomes just the new name; otherwise the name is appended. Example: names
     * ["StarsParticleSystem"], manual false, clear false gives ["StarsParticleSystem",
     * "AutoStarsParticleSystem"].
     */
    public static void setParticleSystem(Texture[] particles, boolean manual, boolean clear){
        if(particles != null){
            for(Texture p : particles){
                if(p != null) {
                    if (clear || p.psNames == null) {
                        p.psNames = new String[1];
                    } else {
                        p.psNames = Arrays.copyOf(p.psNames, p.psNames.length+1);
                    }

                    p.psNames[p.psNames.length-1] = manual ? "StarsParticleSystem" : "AutoStarsParticleSystem";
                }
            }
        }
    }

    /**
     * Untagged images at an index below starCount go to StarsParticleSystem, and the rest go to
     * AutoStarsParticleSystem. Already tagged images keep their names. Example: 5 images with
     * starCount 3 tags indices 0 to 2 as stars and 3 to 4 as auto. A null array skips the native
     * call.
     */
    public static void changeParticleImages(Texture[] images, int starCount){
        if(images != null){
            for(int i = 0; i < images.length; ++i){
                if(images[i] != null && images[i].psNames == null) {
                    images[i].psNames = new String[1];
                    images[i].psNames[0] = i < starCount ? "StarsParticleSystem" : "AutoStarsParticleSystem";
                }
            }
            Native.changeParticleImages(images, starCount);
        }
    }

    public static void loadHPotterTextures(Context ctx) {
        Texture[] textures = new Texture[3];

        // One single-element array is reused: ids[0] is overwritten before each call, so the three
        // textures come from the convolution, path tile and flare resources, in that order.
        Integer[] ids = {R.drawable.hpotter_convolution};
        textures[0] = a_2.a(ctx, ids);

        ids[0] = R.drawable.hpotter_pathtile;
        textures[1] = a_2.a(ctx, ids);

        ids[0] = R.drawable.hpotter_flare;
        textures[2] = a_2.a(ctx, ids);

        Native.loadHPotterTexures(textures);
    }

    /**
     * Always returns exactly one texture. A custom background from Utils.loadBackground is
     * preferred; otherwise one is built from the bundled candidate list.
     */
    private static ArrayList<Texture> loadBackgrounds(Context ctx, int maxTextureSize){
        ArrayList<Texture> textures = new ArrayList<>();
        Texture tex = null;

        Pair<Texture, Object> customBackground = Utils.loadBackground(ctx);
        if(customBackground != null)
            tex = customBackground.first;

        if(tex == null) {
            ArrayList<ImageCandidate> candidates = new ArrayList<>();
            candidates.add(new ImageCandidate(R.drawable.bg_1_bg_1024));

            tex = a_2.a(ctx, a_2.a(ctx, maxTextureSize,
                    candidates.toArray(new ImageCandidate[candidates.size()])));
        }
        else {
            a_2.a(tex);
        }
        tex.layer = 0;
        tex.with_water = 1;
        textures.add(tex);

        // Sorts by ascending layer. With a single entry the order is already final.
        Collections.sort(textures, new Comparator<Texture>() {
            public int compare(Texture t1, Texture t2) {
                return t1.layer - t2.layer;
            }
        });
        return textures;
    }

    /**
     * Returns two textures, the manual star first and the auto star second. Each is chosen from
     * three candidates at the 32, 16 and 8 sizes under the given limit, and each is tagged with
     * its particle system's name.
     */
    public static ArrayList<Texture> loadParticles(Context ctx, int maxTextureSize) {
        ArrayList<Texture> particles = new ArrayList<>();
        ArrayList<ImageCandidate> candidates = new ArrayList<>();
        candidates.add(new ImageCandidate(R.drawable.res_star_1_file_32));
        candidates.add(new ImageCandidate(R.drawable.res_star_1_file_16));
        candidates.add(new ImageCandidate(R.drawable.res_star_1_file_8));
        Texture texture = a_2.a(ctx, a_2
                .a(ctx, maxTextureSize, candidates.toArray(new ImageCandidate[candidates.size()])));
        ArrayList<String> psNames = new ArrayList<>();
        psNames.add("StarsParticleSystem");
        texture.psNames = psNames.toArray(new String[psNames.size()]);
        particles.add(texture);

        candidates = new ArrayList<>();
        candidates.add(new ImageCandidate(R.drawable.auto_res_star_1_file_32));
        candidates.add(new ImageCandidate(R.drawable.auto_res_star_1_file_16));
        candidates.add(new ImageCandidate(R.drawable.auto_res_star_1_file_8));
        texture = a_2.a(ctx, a_2
                .a(ctx, maxTextureSize, candidates.toArray(new ImageCandidate[candidates.size()])));
        psNames = new ArrayList<>();
        psNames.add("AutoStarsParticleSystem");
        texture.psNames = psNames.toArray(new String[psNames.size()]);
        particles.add(texture);

        return particles;
    }

    /**
     * Describes the two systems whose names the textures and count queries refer to. The field
     * values are passed to the native side unchanged.
     */
    private static ArrayList<ParticleSystem> loadParticleSystems(Context ctx){
        ArrayList<ParticleSystem> psList = new ArrayList<>();
        ParticleSystem ps = new ParticleSystem();
        ps.name = "StarsParticleSystem";
        ps.type = 1;
        ps.response = 10;
        ps.capacity = 200;
        ps.movement_type = 1;
        ps.layer = 1;

        ps.nr = new int[] {500};
        ps.size = new float[][] {{0.1f, 0.18f, 0.25f}};
        ps.speed = new int[][] {{1000, 700}};

        ArrayList<Integer> effects = new ArrayList<>();
        effects.add(7);
        effects.add(4);
        effects.add(8);
        ps.effects = listToIntArray(effects);

        ps.initial_population = 0;
        ps.inc_population = 10;

        ps.source_pos = 0;
        ps.direction = 0;
        ps.touch_impulse = 0;
        psList.add(ps);

        ps = new ParticleSystem();
        ps.name = "AutoStarsParticleSystem";
        ps.type = 0;
        ps.response = 500;
        ps.capacity = 30;
        ps.movement_type = 0;
        ps.layer = 1;

        ps.nr = new int[]{30};
        ps.size = new float[][]{{0.15f, 0.25f, 0.27f}};
        ps.speed = new int[][]{{1000, 10000}};

        effects = new ArrayList<>();
        effects.add(10);
        effects.add(7);
        effects.add(2);
        effects.add(3);
        ps.effects = listToIntArray(effects);

        ps.initial_population = 0;
        ps.inc_population = 10;

        ps.source_pos = 0;
        ps.direction = 0;
        ps.touch_impulse = 1;
        psList.add(ps);

        // Both systems have layer 1, and Collections.sort is stable, so StarsParticleSystem stays
        // ahead of AutoStarsParticleSystem.
        Collections.sort(psList, new Comparator<ParticleSystem>() {
            public int compare(ParticleSystem pLhs, ParticleSystem pRhs) {
                return pLhs.layer - pRhs.layer;
            }
        });

        return psList;
    }

    /**
     * Returns a new list that keeps the input order, or an empty one when no system has the given
     * type.
     */
    private static ArrayList<ParticleSystem> filterParticleSystems(
            ArrayList<ParticleSystem> ps, int type){
        ArrayList<ParticleSystem> filteredPs = new ArrayList<>();
        for(ParticleSystem p : ps){
            if(p.type == type)
                filteredPs.add(p);
        }
        return filteredPs;
    }
    private static Water loadWater(Context ctx){
        Water mWater = new Water();
        ArrayList<Integer> nrWaterDrops = new ArrayList<>();
        String[] nrValues = ctx.getResources().getStringArray(R.array.list_water_nr_values);
        // Integer.valueOf throws NumberFormatException if any entry in list_water_nr_values is not
        // an integer.
        for(String val : nrValues) {
            nrWaterDrops.add(Integer.valueOf(val));
        }
        mWater.nrDrops = listToIntArray(nrWaterDrops);
        return mWater;
    }

    public static HueChangerData loadHueChangerData(Context ctx){
        HueChangerData mData = new HueChangerData();

        ArrayList<Tuple> mColorsArray = new ArrayList<>();

        mColorsArray.add(new Tuple(-180.16, 1.1, 1.1));
        mColorsArray.add(new Tuple(160.16, 1.3, 1.1));
        mColorsArray.add(new Tuple(130, 1.2, 1));
        mColorsArray.add(new Tuple(25, 1.2, 1.1));
        mColorsArray.add(new Tuple(-100, 1.2, 1.1));
        mColorsArray.add(new Tuple(0, 1, 1));
        mColorsArray.add(new Tuple(-40, 1.5, 1));
        mColorsArray.add(new Tuple(-85, 1.3, 1));

        // Eight fixed tuples, sent in the order they were added.
        mData.color_values = mColorsArray.toArray(new Tuple[mColorsArray.size()]);

        ArrayList<Float> mSpeeds = new ArrayList<>();
        // mSpeeds is never filled, so speeds is a zero-length array.
        mData.speeds = listToFloatArray(mSpeeds);
        return mData;
    }

    /**
     * Unboxes each element, so a null entry throws NullPointerException.
     */
    public static int[] listToIntArray(ArrayList<Integer> list){
        int[] retArray = new int[list.size()];
        for(int i = 0; i < list.size(); ++i)
            retArray[i] = list.get(i);
        return retArray;
    }

    public static float[] listToFloatArray(ArrayList<Float> list){
        float[] retArray = new float[list.size()];
        for(int i = 0; i < list.size(); ++i)
            retArray[i] = list.get(i);
        return retArray;
    }
}
