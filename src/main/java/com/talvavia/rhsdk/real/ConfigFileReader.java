package com.talvavia.rhsdk.real;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a properties file from the assets root.
 */
public final class ConfigFileReader {

    /**
     * The file's entries; an empty map when the file is absent or unreadable.
     */
    public static Map<String, String> readProperties(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getAssets().open(name)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, "utf-8"));
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
