/*
 * Holds the app and channel identifiers, the app key, an attach string and the channel config map
 * read during init, with setters that return the object so values can be set in one chain.
 * getChannelAttach and getIntConfig normalise values on the way out instead of on input.
 */
package com.talvavia.rhsdk.real;

import java.util.Map;

public class SdkConfig {

    private int channelId;
    private int appId;
    private String appKey;
    private String channelAttach;
    private Map<String, String> channelConfigMap;

    public SdkConfig setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public SdkConfig setChannelConfigMap(Map<String, String> channelConfigMap) {
        this.channelConfigMap = channelConfigMap;
        return this;
    }

    public Map<String, String> getChannelConfigMap() {
        return channelConfigMap;
    }

    /**
     * False when no map has been set.
     */
    public boolean hasConfig(String key) {
        return channelConfigMap == null ? false : channelConfigMap.containsKey(key);
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Returns 0 when the map is unset, the key is missing or its value is null. Otherwise
     * Integer.parseInt is used, so "12" gives 12, while " 12" or "abc" throws
     * NumberFormatException.
     */
    public int getIntConfig(String key) {
        if (channelConfigMap != null && channelConfigMap.containsKey(key)) {
            String data = channelConfigMap.get(key);
            if (data != null) {
                return Integer.parseInt(data);
            }
        }
        return 0;
    }

    public SdkConfig setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public int getAppId() {
        return appId;
    }

    public SdkConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SdkConfig setChannelAttach(String attach) {
        this.channelAttach = attach;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Null or blank gives "", other values are trimmed, so " x " becomes "x".
     */
    public String getChannelAttach() {
        return (channelAttach == null || channelAttach.trim().isEmpty()) ? "" : channelAttach.trim();
    }

    /**
     * Gives a new object that shares the same map object and stores the attach already trimmed.
     */
    public SdkConfig copy() {

        return new SdkConfig()
                .setAppId(getAppId())
                .setAppKey(getAppKey())
                .setChannelId(getChannelId())
                .setChannelAttach(getChannelAttach())
                .setChannelConfigMap(getChannelConfigMap());
    }

    @Override
    public String toString() {
        return "SDKConfig{" +
                "channelId=" + channelId +
                ", appId=" + appId +
                ", appKey='" + appKey + '\'' +
                ", channelAttach='" + channelAttach + '\'' +
                ", channelConfigMap=" + channelConfigMap +
                '}';
    }
}
