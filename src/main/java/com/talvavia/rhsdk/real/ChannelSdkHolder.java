/*
 * Picks the channel SDK at start-up. It reads the plugin list through PluginConfigLoader, takes
 * the first entry and builds it by reflection with the Application as its Context.
 * isChannelSdkMissing reports whether that succeeded, and getChannelSdk returns the object, or
 * null.
 */
package com.talvavia.rhsdk.real;

import android.app.Application;
import android.content.Context;

import java.util.List;

/**
 * Builds the channel SDK named by the first "sdk_channel" plugin of the plugin config.
 */
public class ChannelSdkHolder {
    private BaseT3Sdk channelSdk;

    public void loadChannelSdk(Application application) {
        // Cleared first, so a reload that fails leaves no stale SDK from an earlier load.
        channelSdk = null;
        PluginConfigLoader loader = new PluginConfigLoader();
        loader.loadConfig(application);
        List<PluginConfigLoader.PluginInfo> plugins = loader.getDefaultPlugins();
        // No plugin means no channel SDK; the field stays null.
        if (plugins.isEmpty()) {
            return;
        }
        try {
            // The named class must have a public constructor taking a Context and must extend
            // BaseT3Sdk; otherwise the call throws.
            channelSdk = (BaseT3Sdk) Class.forName(plugins.get(0).getName())
                    .getConstructor(Context.class).newInstance(application);
        } catch (Exception e) {
            // Any failure, such as an unknown class, a missing constructor or a failed cast, is
            // only printed, and the holder stays empty.
            e.printStackTrace();
        }
    }

    public boolean isChannelSdkMissing() {
        return channelSdk == null;
    }

    public BaseT3Sdk getChannelSdk() {
        return channelSdk;
    }
}
