package com.pelderen.livewallpapers.structs;

/**
 * An image handed to the native renderer: w x h pixels, 4 bytes each (RGBA), in data.
 */
public class Texture {
    public int w;
    public int h;
    public byte[] data;
    public int layer;
    public int with_water;
    /**
     * Names of the particle systems that use this image, or null for none.
     */
    public String[] psNames;

    /**
     * Drops the pixel data once the native side has taken it.
     */
    public void release() {
        data = null;
    }
}
