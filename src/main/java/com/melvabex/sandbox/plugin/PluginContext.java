/*
 * Presents a plugin file to Android as the package of a context wrapped around the host. Assets
 * are loaded from the plugin path, and resources and a theme are built on those assets with the
 * host's display metrics and configuration. It also exposes the plugin class loader and a layout
 * inflater bound to this context. Each object is created on first request and cached; assets fall
 * back to the host's when loading fails.
 */
package com.melvabex.sandbox.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.io.File;
import java.lang.reflect.Field;

@SuppressWarnings("all")
public final class PluginContext extends ContextWrapper
{
    private Resources.Theme theme;
    
    private File pluginFile;
    
    private ClassLoader classLoader;
    
    private AssetManager assets = null;
    
    private Resources resources = null;
    
    private LayoutInflater layoutInflater = null;
    
    public PluginContext (Context hostContext, File pluginFile, ClassLoader classLoader) {
        super(hostContext);
        this.pluginFile = pluginFile;
        this.classLoader = classLoader;
        
    }
    
    /**
     * Builds an AssetManager by reflection and adds the plugin's absolute path through the hidden
     * addAssetPath method. On any failure, including a null pluginFile, assets is reset to null.
     * The host's assets are then returned and creation is tried again on the next call.
     */
    public final AssetManager getAssets () {
        if (assets == null) {
            try {
                assets = AssetManager.class.newInstance();
                java.lang.reflect.Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                addAssetPath.setAccessible(true);
                addAssetPath.invoke(assets,  pluginFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                assets = null;
            }
        }
        return (assets != null ? assets : super.getAssets());
    }
    
    /**
     * Only the layout inflater service is replaced; other names pass through from the host. The
     * inflater is cloned into this context and its mContext field forced to this, so inflated
     * views resolve plugin resources, and the same instance is returned on every later call.
     */
    public final Object getSystemService (String name) {
        Object result = super.getSystemService(name);
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (layoutInflater == null) {
                layoutInflater = ((LayoutInflater)result).cloneInContext(this);
                try {
                    Field field = LayoutInflater.class.getDeclaredField("mContext");
                    field.setAccessible(true);
                    field.set(layoutInflater, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result = layoutInflater;
        }
        return result;
    }
    
    /**
     * Returns whatever loader the constructor received, which may be null; it does not fall back
     * to the host's loader.
     */
    public final ClassLoader getClassLoader () {
        return this.classLoader;
    }
    
    /**
     * With no plugin file, the host's package path is reported instead.
     */
    public final String getPackageResourcePath () {
        return (pluginFile != null ? pluginFile.getAbsolutePath() : super.getPackageResourcePath());
    }
    
    /**
     * Built from getAssets(), so if plugin assets could not be loaded these resources wrap the
     * host's assets with the host's metrics and configuration.
     */
    public final Resources getResources () {
        if (resources == null) {
            resources = new Resources(getAssets(), getBaseContext().getResources().getDisplayMetrics(), getBaseContext().getResources().getConfiguration());
        }
        return (resources != null ? resources : super.getResources());
    }
    
    /**
     * The theme comes from the plugin resources, and Theme_Black is applied with force set to true
     * so its attributes override any already present.
     */
    public final Resources.Theme getTheme () {
        if (theme == null) {
            theme = getResources().newTheme();
            theme.applyStyle(android.R.style.Theme_Black, true);
        }
        return (theme != null ? theme : super.getTheme());
    }
}
