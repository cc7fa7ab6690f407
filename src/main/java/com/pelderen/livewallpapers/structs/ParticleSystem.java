/*
 * Carries one particle system's settings as plain public fields with no logic of its own, so each
 * value is read exactly as it was set; the arrays stay null until filled.
 */
package com.pelderen.livewallpapers.structs;

/**
 * A particle system as the native renderer reads it.
 */
public class ParticleSystem {
    public String name;
    public int type;
    public int response;
    public int capacity;
    public int movement_type;
    public int layer;
    public int[] nr;
    public float[][] size;
    public int[][] speed;
    public int[] effects;
    public int initial_population;
    public int inc_population;
    public int source_pos;
    public int direction;
    public int touch_impulse;
}
