/*
 * Plain holder for a plugin's metadata: package name, version name, label, summary, icon path and
 * main class, plus an enabled flag defaulting to false. The setters store values without checking
 * them. setMainClass is public but getMainClass is private, and both enabled accessors are
 * private, so outside code can set the main class but read neither it nor the flag.
 */
package com.melvabex.sandbox.plugin;

@SuppressWarnings("Unused")
public final class PluginInfo
{
    private boolean enabled = false;
    private String packageName;
    private String versionName;
    private String label;
    private String summary;
    private String mainClass;
    private String iconPath;
    
    private void setEnabled (boolean enabled) {
        this.enabled = enabled;
    }
    
    private boolean isEnabled () {
        return enabled;
    }
    
    private String getMainClass () {
        return mainClass;
    }
    
    public final String getPackageName () {
        return packageName;
    }
    
    public final void setPackageName (String packageName) {
        this.packageName = packageName;
    }
    
    public final String getVersionName () {
        return versionName;
    }
    
    public final void setVersionName (String versionName) {
        this.versionName = versionName;
    }
    
    public final String getLabel () {
        return label;
    }
    
    public final void setMainClass (String mainClass) {
        this.mainClass = mainClass;
    }
    
    public final String getIconPath () {
        return iconPath;
    }
    
    public final void setLabel (String label) {
        this.label = label;
    }
    
    public final String getSummary () {
        return summary;
    }
    
    public final void setIconPath (String iconPath) {
        this.iconPath = iconPath;
    }
    
    public final void setSummary (String summary) {
        this.summary = summary;
    }
}
