/*
 * Holds the launch state of one activity: user, task, launch mode, intent, process name and a list
 * of provider proxies. Small static helpers go with it. One joins shared library paths with
 * colons, one turns ActivityInfo launch-mode constants into readable names, and one compares array
 * elements with null-aware equality.
 */
package com.melvabex.sandbox.plugin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstrumentationInfo;
import android.os.Build;

import com.melvabex.sandbox.c.proxy.ProviderProxy;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRecord
{
    public int userId;
    public int taskId;
    public int launchMode;
    public Intent intent;
    /**
     * Only the five-argument constructor creates this list; after the no-argument constructor it
     * stays null until a caller assigns it.
     */
    public List<ProviderProxy> providers;
    public String processName;
    
    /**
     * Leaves every field at its Java default: the ints are 0 and intent, providers and processName
     * are null.
     */
    public ActivityRecord () {}
    
    /**
     * Takes processName third, before launchMode, even though the fields are declared in a
     * different order; callers must pass arguments in this order.
     */
    public ActivityRecord (int userId, int taskId, String processName, int launchMode, Intent intent) {
        this.userId = userId;
        this.taskId = taskId;
        this.processName = processName;
        this.launchMode = launchMode;
        this.intent = intent;
        providers = new ArrayList<>();
    }
    
    /**
     * Walks the array and returns true at the first element equal to element, with two nulls
     * counting as equal. For example, [a, null] with null gives true, and an empty array gives
     * false.
     */
    private static <T> boolean  containsElement(T[] array, T element) {
        for (T e : array) {
            if (e == null ? element == null : element != null && e.equals(element))
                return true;
        }
        return false;
    }
    public static ClassLoader loadClassLoader(ApplicationInfo appInfo){
          if (appInfo != null) {
              if (Build.VERSION.SDK_INT >= 16) {
                  String libraryPath = null;
                  // When there are no shared libraries, libraryPath stays null rather than
                  // becoming the empty string that joinWithColons would return.
                  if (appInfo.sharedLibraryFiles != null) {
                      libraryPath = joinWithColons(appInfo.sharedLibraryFiles);
                  }
                  String libPath = appInfo.nativeLibraryDir;
              }else{
                  String libraryPath = null;
                  if (appInfo.sharedLibraryFiles != null) {
                      libraryPath = joinWithColons(appInfo.sharedLibraryFiles);
                  }
                  String libPath = appInfo.nativeLibraryDir;
              }

          }
          return null;
    }
    private static ClassLoader  loadInstrumentationClassLoader(ApplicationInfo appInfo, InstrumentationInfo instrumentationInfo) {
        String libraryPath = null;
        if (appInfo.sharedLibraryFiles != null) {
            libraryPath = joinWithColons(appInfo.sharedLibraryFiles);
        }
        String libPath = appInfo.nativeLibraryDir;


        return null;

    }
    /**
     * Only the four ActivityInfo constants are named; any other value, for example a negative
     * number, gives "Unknown". LAUNCH_SINGLE_TASK gives "SingleTask" and LAUNCH_MULTIPLE gives
     * "Standard".
     */
    private static String  launchModeName(int launchMode){
        String launchmodename = null;
        switch (launchMode) {
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                launchmodename = "SingleTop";
                break;
            
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                launchmodename = "SingleTask";
                break;
            
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                launchmodename = "SingleInstance";
                break;
            
            case ActivityInfo.LAUNCH_MULTIPLE:
                launchmodename = "Standard";
                break;
            
            default:
                launchmodename = "Unknown";
                break;
        }
        return launchmodename;
    }
    /**
     * Puts a colon before every word except the first, so ["a","b","c"] becomes "a:b:c" and a
     * single word has no colon. A null or empty array gives "". The 300 is only the starting
     * capacity, and the builder grows past it.
     */
    private static String joinWithColons (String[] words) {
        StringBuilder joinString = new StringBuilder(300);
        boolean isFirst = true;
        if (words != null) {
            for (String word : words) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    joinString.append(':');
                }
                joinString.append(word);
            }
        }
        return joinString.toString();
    }
    private void dumpToBuffer (StringBuffer buffer) {
        // Only gathers the values of a dump; nothing is written to the buffer.
        if (buffer == null) {
            Object[] message = new Object[]{taskId};
            message = new Object[]{userId};
            message = new Object[]{processName};
            message = new Object[]{launchModeName(launchMode)};
            message = new Object[]{intent};
            message = new Object[]{providers.size()};
            for (int i = 0; i < providers.size(); i++) {
                message = new Object[]{i};
                ProviderProxy r = providers.get(i);
                message = new Object[]{r.component};
                message = new Object[]{r.processName};
                message = new Object[]{r.pid};
                message = new Object[]{r.uid};
                message = new Object[]{r.started};
            }
        }
        
    }
    
    private  static  ClassLoader loadTestClassLoader(ApplicationInfo appInfo, InstrumentationInfo instrumentInfo) {
          String libraryPath = null;
          if (appInfo.sharedLibraryFiles != null) {
          libraryPath = joinWithColons(appInfo.sharedLibraryFiles);
         }
        String libPath = appInfo.nativeLibraryDir;
      return null;
    }
    
}
