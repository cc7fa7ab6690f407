package com.pelderen.livewallpapers.structs;

/**
 * Three values, such as a hue shift with its saturation and value factors.
 */
public class Tuple {
    public double x;
    public double y;
    public double z;

    public Tuple(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
