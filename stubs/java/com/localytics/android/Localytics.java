/*
 * Stand-in for the Localytics analytics service, which is not rebuilt here. It keeps the
 * application it is integrated with and every event tagged, for a run to read; nothing is sent.
 */
package com.localytics.android;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Localytics {
    public static class TaggedEvent {
        public final String name;
        public final Map<String, String> attributes;

        TaggedEvent(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return name + " " + attributes;
        }
    }

    private static Application sApplication;
    private static final List<TaggedEvent> sEvents = new ArrayList<>();

    public static void autoIntegrate(Application application) {
        sApplication = application;
    }

    public static synchronized void tagEvent(String event, Map<String, String> attributes) {
        sEvents.add(new TaggedEvent(event, attributes));
    }

    public static Application getIntegratedApplication() {
        return sApplication;
    }

    public static synchronized List<TaggedEvent> getTaggedEvents() {
        return new ArrayList<>(sEvents);
    }

    public static synchronized void clearTaggedEvents() {
        sEvents.clear();
    }
}
