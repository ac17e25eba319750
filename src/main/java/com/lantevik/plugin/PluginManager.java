package com.lantevik.plugin;

import android.os.Bundle;

import java.util.List;

/**
 * The host side a Plugin talks to once attached.
 */
public interface PluginManager {
    Bundle call(Plugin caller, String pluginName, int code, Bundle bundle);

    Plugin getLoadedPlugin(Plugin caller, String name);

    List<Plugin> getLoadedPlugins(Plugin caller);

    void registerActivityCallback(Plugin plugin, ActivityCallback callback);

    void unregisterActivityCallback(Plugin plugin, ActivityCallback callback);

    void registerClassLoaderOverride(Plugin caller, ClassLoader classLoader, ClassLoaderCallback callback);
}
