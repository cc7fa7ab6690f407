package com.pelderen.livewallpaper.widgets;

import android.util.Log;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.TB_MainApp;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class ClockWidgetFactory {
    private static ClockWidget sClockWidget;

    /**
     * A new clock as the raw JSON resource describes it, or null when it can't be read.
     */
    public static ClockWidget createClockWidget(int rawId) {
        try (Reader reader = new InputStreamReader(
                TB_MainApp.getContext().getResources().openRawResource(rawId), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ClockWidget.class);
        } catch (Exception e) {
            Log.e("ClockWidgetFactory", "reading clock " + rawId, e);
            return null;
        }
    }

    /**
     * The clock kept for the wallpaper, made from the raw resource the first time.
     */
    public static synchronized ClockWidget initClockWidget(int rawId) {
        if (sClockWidget == null) {
            sClockWidget = createClockWidget(rawId);
        }
        return sClockWidget;
    }
}
