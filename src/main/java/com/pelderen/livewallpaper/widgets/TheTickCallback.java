/*
 * Receives the local time from TheTick, with the hour in 24-hour form.
 */
package com.pelderen.livewallpaper.widgets;

public interface TheTickCallback {
    void onTick(int hour, int minutes, int seconds);
}
