package com.pelderen.livewallpapers.structs;

public class HueChangerData {
    /**
     * Hue presets: hue shift, saturation and value factors.
     */
    public Tuple[] color_values;
    public float[] speeds;
}
