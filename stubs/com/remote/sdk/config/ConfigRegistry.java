// Stand-in for the remote config SDK's registry (also imported as com.ads.core.config; the
// callers now name this one). Nothing is fetched and the app gives it no defaults, so it holds
// no config: lookups find none (null) and, as nothing ever changes, listeners are never called.
package com.remote.sdk.config;

import com.base.remote.config.parser.ConfigParser;

import java.util.List;

public final class ConfigRegistry {
    private static final ConfigRegistry INSTANCE = new ConfigRegistry();

    public interface Listener {
        void onConfigUpdated();
    }

    private ConfigRegistry() {
    }

    public static ConfigRegistry getInstance() {
        return INSTANCE;
    }

    /** Turns remote fetching on or off; the stand-in never fetches. */
    public void setEnabled(boolean enabled) {
    }

    public void register(int id, Listener listener) {
    }

    public ConfigParser.Config getConfig(int id, Class<? extends ConfigParser> parserClass) {
        return null;
    }

    public List<ConfigParser.Config> getConfigList(int id, Class<? extends ConfigParser> parserClass) {
        return null;
    }
}
