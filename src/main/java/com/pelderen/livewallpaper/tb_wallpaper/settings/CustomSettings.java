package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The remote settings of this wallpaper, read from settings JSON.
 */
public class CustomSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("backgrounds")
    public List<Background> backgrounds;
}
