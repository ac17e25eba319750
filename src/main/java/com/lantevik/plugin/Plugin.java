/*
 * Base class for plugins: a subclass implements the lifecycle hooks, and attach stores its
 * context, application, paths, package data and manager. attach must come first, because every
 * method that calls pluginManager or dereferences packageInfo or targetApplication throws
 * NullPointerException until it has run. Closing, hiding, keypad focus, lookups of other loaded
 * plugins and callback registrations are all forwarded to the manager with this plugin as the
 * first argument. The overridable defaults return null from the three service maps and from
 * pluginCall, true from pluginAutoHide and pluginHasUI, and do nothing in setHostPackageName.
 */
package com.lantevik.plugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public  abstract class Plugin{
	/**
	 * Set only by attach; getPluginIcon and getPluginLabel take their PackageManager from it.
	 */
	protected  Application targetApplication;
	
	private  File sourcePath;
	private  File libPath;
	private  File sourceFile;
	private  File configPath;
	private  PackageInfo packageInfo;
	private  PluginManager pluginManager;
	/**
	 * Makes attach write the fields only once; no code in this class resets it.
	 */
	private  boolean  attached;
	protected  Context  context;
	
	
	/**
	 * Returns null rather than an empty map, as do the other two proxy getters, so code reading
	 * them must check for null.
	 */
	public  HashMap<String, IBinder> getInternalServiceProxy(){  return  null;}
	public  HashMap<String, IBinder> getServiceProxyByAction(){  return  null;}
	public  HashMap<ComponentName, IBinder> getServiceProxyByComponent(){  return  null;}
	public abstract  boolean  OnPluginCreate();
	public abstract  View     OnPluginUIShow();
	public abstract  void     OnPluginUIHide();
	public abstract  void     OnPlguinDestroy();
	public           boolean  pluginAutoHide(){  return  true;  }
	public           boolean  pluginHasUI(){     return  true;   };		
	public           void     setHostPackageName(String name){;}
	/**
	 * The default ignores every argument and returns null.
	 */
	public           Bundle   pluginCall(Plugin p ,  String sourcePlugin, int msgType, Bundle bundle ){   return  null;  }
		
	
	// message 2 turns keypad focus on, 3 turns it off
	public   final   void          enableKeypadFocus(boolean  enable){		pluginManager.call(this, this.getPluginName(), enable?2:3, null);  }
	/**
	 * closeSelf sends message type 0 and hideSelf sends type 1, each with this plugin and its
	 * package name as sender; both throw NullPointerException before attach.
	 */
	public   final   void          closeSelf(){      pluginManager.call(this, this.getPluginName(), 0, null); }
	public   final   void          hideSelf(){       pluginManager.call(this, this.getPluginName(), 1,  null);  }	

	/**
	 * Both lookups pass this plugin to the manager as the requester, and the single lookup also
	 * passes the name.
	 */
	public   final   Plugin        getLoadedPlugin(String pluginName){return  pluginManager.getLoadedPlugin(this,pluginName);  }
	public   final   List<Plugin>  getLoadedPlugins(){                return  pluginManager.getLoadedPlugins(this);    }
 	public   final   PackageInfo   getPluginInfo(){                   return  packageInfo;  }	
    /**
     * The package name from the attached PackageInfo, which is also the sender name in every
     * pluginManager.call made here.
     */
    public   final   String        getPluginName(){                   return  packageInfo.packageName; }    
    /**
     * Icon and label both need packageInfo.applicationInfo and targetApplication from attach,
     * since they load through the application's PackageManager.
     */
    public   final   Drawable      getPluginIcon(){                   return  packageInfo.applicationInfo.loadIcon(this.targetApplication.getPackageManager());}
	public   final   CharSequence  getPluginLabel(){                  return  packageInfo.applicationInfo.loadLabel(this.targetApplication.getPackageManager());   }
	public   final   PluginManager getPluginManager(){                return  pluginManager; }	
	public   final   Application   getTargetApplication(){            return  targetApplication;  }    
	public   final   Context       getContext(){                      return  context;  }    
	/**
	 * The four File getters return objects built by attach from its path strings; before attach
	 * they return null.
	 */
	public   final   File          getSourcePath() {                  return  sourcePath; }
	public   final   File          getSourceFile() {                  return  sourceFile; }
	public   final   File          getLibraryPath(){                  return  libPath;  }
	public   final   File          getConfigPath(){                   return  configPath;  }	
	
	/**
	 * Each registration hands this plugin and the callback to the manager.
	 */
	public   final   void          registerActivityCallback(ActivityCallback activitycallback){pluginManager.registerActivityCallback(this,activitycallback); }
	public   final   void          unregisterActivityCallback(ActivityCallback activitycallback){pluginManager.unregisterActivityCallback(this,activitycallback); }
	public   final   void          registerClassLoaderOverride(ClassLoader pluginClassLoader, ClassLoaderCallback callback){pluginManager.registerClassLoaderOverride(this, pluginClassLoader,callback); }	
	/**
	 * Only the first call has any effect; later calls leave every field unchanged, even when they
	 * pass different arguments.
	 */
	public   final   void          attach(Context context,  Application  targetApplication, String  sourcePath, String  libPath, String sourceFile, String configPath, PackageInfo packageInfo,  PluginManager   pluginManager){
                                      if(!this.attached){
                                    	  
                                    	   this.context           = context;
                                           // The flag is set before the File objects are built, so
                                           // a null path makes new File throw NullPointerException
                                           // after context, attached and targetApplication are
                                           // stored, and any later call to attach is then ignored.
                                           this.attached           = true;  
                                           this.targetApplication  = targetApplication;
                                           this.sourcePath         = new   File(sourcePath);
                                           this.libPath            = new   File(libPath);
                                           this.sourceFile         = new   File(sourceFile);
                                           this.configPath         = new   File(configPath);
                                           this.packageInfo        = packageInfo;
                                           this.pluginManager      = pluginManager;
                                      }
    }
}
