/*
 * Holds one background option as parsed from JSON by Gson, with each field bound to the key named
 * in its annotation: a name, a url, a preview string and a list of Hue entries, each carrying
 * three floats under the keys h, s and v, plus its own name and preview.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Background implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;

    @SerializedName("preview")
    public String preview;

    @SerializedName("hues")
    public List<Hue> hueList;

    /**
     * Hue is Serializable as well, because Java serialization of a Background also writes every
     * Hue held in hueList.
     */
    public static class Hue implements Serializable {
        @SerializedName("h")
        public float h;
        @SerializedName("s")
        public float s;
        @SerializedName("v")
        public float v;
        @SerializedName("name")
        public String name;
        @SerializedName("preview")
        public String preview;

        private static final long serialVersionUID = 1L;
    }
}
