/*
 * Keeps a single process-wide map from plugin name to Plugin.
 */
package qsbk.app.core.web;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.web.plugin.Plugin;

/**
 * The plugins registered for web pages, by name.
 */
public class NativeJsPluginManager {
    private static final NativeJsPluginManager INSTANCE = new NativeJsPluginManager();
    private final Map<String, Plugin> mPlugins = new HashMap<>();

    public static NativeJsPluginManager getInstance() {
        return INSTANCE;
    }

    public void register(String name, Plugin plugin) {
        // Registering a name again replaces the earlier plugin.
        mPlugins.put(name, plugin);
    }

    public Map<String, Plugin> getPluginMap() {
        // Returns the live map itself, so later registrations show through to whoever holds it.
        return mPlugins;
    }
}
