package com.c.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpapers.structs.ImageCandidate;
import com.pelderen.livewallpapers.structs.Texture;

import java.util.ArrayList;

/**
 * Chooses and loads bundled images as textures.
 */
public class a_2 {
    /**
     * Returns the resource ids of the candidates whose image fits within maxSize on both sides, in
     * the order given (largest first). When none fits, the last, smallest candidate alone.
     */
    public static Integer[] a(Context context, int maxSize, ImageCandidate[] candidates) {
        ArrayList<Integer> fitting = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        for (ImageCandidate candidate : candidates) {
            BitmapFactory.decodeResource(context.getResources(), candidate.resId, options);
            if (options.outWidth <= maxSize && options.outHeight <= maxSize) {
                fitting.add(candidate.resId);
            }
        }
        if (fitting.isEmpty() && candidates.length > 0) {
            fitting.add(candidates[candidates.length - 1].resId);
        }
        return fitting.toArray(new Integer[fitting.size()]);
    }

    /**
     * Returns the first of the images that decodes, unscaled, as a texture, or null when none
     * does.
     */
    public static Texture a(Context context, Integer[] resIds) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        for (Integer resId : resIds) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (bitmap == null) {
                continue;
            }
            Texture texture = ConfigUtils.getTextureFromDrawable(new BitmapDrawable(context.getResources(), bitmap));
            bitmap.recycle();
            if (texture != null && a(texture)) {
                return texture;
            }
        }
        return null;
    }

    /**
     * Whether the texture holds the pixels of its size, 4 bytes each.
     */
    public static boolean a(Texture texture) {
        return texture.data != null && texture.data.length >= texture.w * texture.h * 4;
    }
}
