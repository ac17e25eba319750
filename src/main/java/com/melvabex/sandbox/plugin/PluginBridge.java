/*
 * Gathers what belongs to one loaded plugin: its info, manifest, class loader, Plugin instance and
 * PluginContext. Private static wrappers call plugin lifecycle, UI and service-proxy methods by
 * reflected name. Each wrapper swallows every exception it meets. The object-returning wrappers
 * then give null, onPluginCreate gives false, and the void ones simply return.
 */
package com.melvabex.sandbox.plugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.lantevik.plugin.Plugin;

import java.lang.reflect.Method;
import java.util.HashMap;

@SuppressWarnings("all")
public final class PluginBridge
{
    private Object pluginObject;
    
    public PluginInfo pluginInfo;
    
    public PluginManifest manifest;
    
    public ClassLoader classLoader;
    
    /**
     * Typed as the Plugin interface from the plugin library, while pluginContext gives the plugin
     * its own assets and class loader.
     */
    public Plugin     plugin;
    
    public PluginContext pluginContext;

    // The lookups below are made on a null receiver, so each one fails and the default result is returned.
    private static Bundle callPlugin (Plugin bridge, String name, int left, Bundle right) {
        Bundle result = null;
        try {
            Method pluginCallMethod = ((Object) null).getClass().getDeclaredMethod("pluginCall", ((Object) null).getClass(), String.class, int.class, Bundle.class);
            result = (Bundle)pluginCallMethod.invoke(null, bridge, name, left, right);
        } catch (Exception ie) {
        }
        return result;
    }
    
    private static String getPluginName () {
        String result = null;
        try {
            Method getPluginNameMethod = ((Object) null).getClass().getDeclaredMethod("getPluginName");
            result = (String) getPluginNameMethod.invoke(null);
        } catch (Exception ie) {
        }
        return result;
    }
    
    /**
     * The last parameter type is taken from plugin.getClass(), so the target must declare exactly
     * that runtime class; a null plugin makes that call throw, and the catch absorbs it.
     */
    private static void attachPlugin (Context context, Application hostApp, String hostPackageName, String hostDir, String pluginDir, String pluginPackageName, PackageInfo pluginPackageInfo, Object plugin) {
        try {

            Method attachPluginMethod = ((Object) null).getClass().getDeclaredMethod("attach", Context.class, Application.class, String.class, String.class, String.class, String.class, PackageInfo.class, plugin.getClass());
            attachPluginMethod.invoke(null, context, hostApp, hostPackageName, hostDir, pluginDir, pluginPackageName, pluginPackageInfo, plugin);
        } catch (Exception ie) {
        }
    }
    private static void setHostPackageName (String hostPackagename) {
        try {
              Method setHostPackageName =  ((Object) null).getClass().getDeclaredMethod("setHostPackageName", String.class);
              setHostPackageName.invoke(null, hostPackagename);
        } catch (Exception ie) {
        }
    }
    /**
     * The unchecked cast to HashMap means a target returning any other map type ends in a
     * ClassCastException, which is caught and leaves null.
     */
    private static HashMap <String, IBinder> getInternalServiceProxy () {
        HashMap <String, IBinder> result = null;
        try {
              Method getInternalServiceProxy = ((Object) null).getClass().getDeclaredMethod("getInternalServiceProxy");
              result = (HashMap <String, IBinder>) getInternalServiceProxy.invoke(null);
        } catch (Exception ie) {
        }
        return result;
    }
    
    /**
     * Keyed by ComponentName; as with the other proxy lookups, any failure yields null rather than
     * an empty map.
     */
    private static HashMap <ComponentName, IBinder> getServiceProxyByComponent () {
        HashMap <ComponentName, IBinder> result = null;
        try {
            Method getServiceProxyByComponent = ((Object) null).getClass().getDeclaredMethod("getServiceProxyByComponent");
            result = (HashMap <ComponentName, IBinder>) getServiceProxyByComponent.invoke(null);
        } catch (Exception ie) {
        }
        return result;
    }
    
    /**
     * Keyed by action string; any failure yields null rather than an empty map.
     */
    private static HashMap <String, IBinder> getServiceProxyByAction () {
        HashMap <String, IBinder> result = null;
        try {
            Method getServiceProxyByAction = ((Object) null).getClass().getDeclaredMethod("getServiceProxyByAction");
            result = (HashMap <String, IBinder>) getServiceProxyByAction.invoke(null);
        } catch (Exception ie) {
        }
        return result;
    }
    
    /**
     * Unboxing the reflected result throws if the method returns null; the catch then leaves
     * false, so null and failure both read as false.
     */
    private static boolean onPluginCreate () {
        boolean result = false;
        try {
            Method OnPluginCreate = ((Object) null).getClass().getDeclaredMethod("OnPluginCreate");
            result = (Boolean) OnPluginCreate.invoke(null);
        } catch (Exception ie) {
        }
        return result;
    }
    
    private static void onPluginDestroy () {
        try {
            Method OnPlguinDestroy = ((Object) null).getClass().getDeclaredMethod("OnPlguinDestroy");
            OnPlguinDestroy.invoke(null);
        } catch (Exception ie) {
        }
    }
    
    /**
     * The reflected result is cast to View; a non-View result is caught and gives null.
     */
    private static View onPluginUIShow () {
        View result = null;
        try {
            Method OnPluginUIShow = ((Object) null).getClass().getDeclaredMethod("OnPluginUIShow");
            result = (View) OnPluginUIShow.invoke(null);
        } catch (Exception ie) {
        }
        return result;
    }
    
    private static void onPluginUIHide () {
        try {
            Method OnPluginUIHide = ((Object) null).getClass().getDeclaredMethod("OnPluginUIHide");
            OnPluginUIHide.invoke(null);
        } catch (Exception ie) {
        }
    }

}
