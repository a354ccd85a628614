/*
 * Stand-in for the limpoxe plugin framework's description of an installed plugin
 * (com.limpoxe.fairy.content.PluginDescriptor). The framework is not served by any registry;
 * this plain stand-in carries the plugin's package name and version.
 */
package com.limpoxe.fairy.content;

public class PluginDescriptor {

    private final String packageName;
    private final String version;

    public PluginDescriptor(String packageName, String version) {
        this.packageName = packageName;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Version as "versionName_versionCode". */
    public String getVersion() {
        return version;
    }
}
