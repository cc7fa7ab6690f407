/*
 * Stand-in for the TmeLib ad and remote-settings library, which is not rebuilt here. It keeps the
 * configuration that the app builds and the listeners it adds, for a run to read; it shows no ads
 * and fetches no settings.
 */
package com.timmystudios.tmelib;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmeLib {
    /**
     * Receives the library's advertising events. The stand-in shows no ads, so it sends none.
     */
    public interface AdvertisingEventsListener {
    }

    public static class Config {
        public Class<?> customSettingsClass;
        public int exportId;
        public int themeId;
        public String store;
        public String platform;
        public final Map<String, String> additionalSettingsRequestParameters = new HashMap<>();
        public boolean debugAlwaysLoadAds;
        public final List<String> adMobTestDevices = new ArrayList<>();
        public final List<String> facebookTestDevices = new ArrayList<>();
    }

    public static class ConfigBuilder {
        private final Config mConfig = new Config();

        public ConfigBuilder setCustomSettingsClass(Class<?> customSettingsClass) {
            mConfig.customSettingsClass = customSettingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            mConfig.exportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            mConfig.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            mConfig.store = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            mConfig.platform = platform;
            return this;
        }

        public ConfigBuilder putAdditionalSettingsRequestParameter(String name, String value) {
            mConfig.additionalSettingsRequestParameters.put(name, value);
            return this;
        }

        public ConfigBuilder setDebugAlwaysLoadAds(boolean debugAlwaysLoadAds) {
            mConfig.debugAlwaysLoadAds = debugAlwaysLoadAds;
            return this;
        }

        public ConfigBuilder addAdMobTestDevice(String device) {
            mConfig.adMobTestDevices.add(device);
            return this;
        }

        public ConfigBuilder addFacebookTestDevice(String device) {
            mConfig.facebookTestDevices.add(device);
            return this;
        }

        public Config build() {
            return mConfig;
        }
    }

    private static Config sConfig;
    private static final List<AdvertisingEventsListener> sAdvertisingEventsListeners = new ArrayList<>();

    public static void initialize(Application application, Config config) {
        sConfig = config;
    }

    public static void addAdvertisingEventsListener(AdvertisingEventsListener listener) {
        sAdvertisingEventsListeners.add(listener);
    }

    public static Config getConfig() {
        return sConfig;
    }
}
