/*
 * Sends analytics events to Localytics. Each event goes by its enum name, and each ParamValue
 * becomes an attribute keyed by its Param's name.
 */
package com.pelderen.livewallpaper.analytics;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    public enum Event {
        APPLY_WALLPAPER
    }

    public enum Param {
        BACKGROUND,
        CLOCK_HANDS,
        PARTICLES_ENABLED,
        RAIN_ENABLED,
        WATER_ENABLED,
        HPOTTER_ENABLED,
        HUE
    }

    public static class ParamValue {
        final Param param;
        final String value;

        public ParamValue(Param param, String value) {
            this.param = param;
            this.value = value;
        }
    }

    /**
     * Hands the event with its parameters, name to value, to Localytics.
     */
    public static void tagEvent(Event event, ParamValue... values) {
        // Keys are Param names, so a Param passed twice keeps only its later value; with no
        // values, an empty map is sent.
        Map<String, String> attributes = new HashMap<>();
        for (ParamValue value : values) {
            attributes.put(value.param.name(), value.value);
        }
        Localytics.tagEvent(event.name(), attributes);
    }
}
