package com.pelderen.livewallpapers.structs;

/**
 * One size of an image, by resource id.
 */
public class ImageCandidate {
    public int resId;

    public ImageCandidate(int resId) {
        this.resId = resId;
    }
}
