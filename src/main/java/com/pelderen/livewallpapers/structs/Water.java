package com.pelderen.livewallpapers.structs;

public class Water {
    /**
     * The numbers of water drops to choose from.
     */
    public int[] nrDrops;
}
