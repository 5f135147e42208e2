/*
 * Reads plugin declarations from an XML file in the app's assets and groups them by their type
 * attribute, so callers can fetch the plugins of one type. loadConfig must run before the getters
 * can return anything; until then, or after a failed load, getPlugins and getDefaultPlugins return
 * an empty list. Each load clears the groups before parsing, so entries from earlier loads do not
 * pile up. A missing file, however, returns before that clear and keeps whatever the last load
 * found.
 */
package com.talvavia.rhsdk.real;

import android.content.Context;
import android.content.res.AssetManager;

import com.talvavia.rhsdk.utils.LogHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginConfigLoader {

    /**
     * One plugin entry; the setters return the same object so loadConfig can fill it in one chain.
     * getName trims and turns null into an empty string, while getType and getAlias return the
     * stored values unchanged.
     */
    public static class PluginInfo {
        private String name;
        private String type;
        private String alias;


        public PluginInfo setName(String name) {
            this.name = name;
            return this;
        }

        public String getName() {
            return name == null ? "" : name.trim();
        }

        public PluginInfo setType(String type) {
            this.type = type;
            return this;
        }

        public String getType() {
            return type;
        }

        public PluginInfo setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public String getAlias() {
            return alias;
        }

        @Override
        public String toString() {
            return "{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", alias='" + alias + '\'' +
                    '}';
        }
    }


    /**
     * Type value that getDefaultPlugins looks up.
     */
    private final String defaultKey = "sdk_channel";
    private final String tag = PluginConfigLoader.class.getSimpleName();
    /**
     * Maps each type attribute to its plugins in document order; only loadConfig fills it.
     */
    private final Map<String, List<PluginInfo>> pluginsByType = new HashMap<>();  //type保存了数据

    /**
     * Appends the action to the class tag, so the missing-file message is logged under
     * "PluginConfigLoader_loadComponentInfo".
     */
    private void logWithTag(String action, String info) {
        String tag = this.tag + "_" + action;
        LogHelper.e(tag, info);
    }

    private void logMessage(String info) {
        LogHelper.e(tag, info);
    }


    public List<PluginInfo> getDefaultPlugins() {  //获取默认的类型的
        return getPlugins(defaultKey);
    }


    /**
     * Scans the entries for a key equal to type and returns that stored list itself; an unknown or
     * null type gets a new empty list. For example, after loading two plugins with type
     * "sdk_channel", both getPlugins("sdk_channel") and getDefaultPlugins return those two
     * entries.
     */
    public List<PluginInfo> getPlugins(String type) {  //获取指定的类型的
        List<PluginInfo> defaultList = new ArrayList<>();
        for (Map.Entry<String, List<PluginInfo>> info : pluginsByType.entrySet()) {
            if (info.getKey().equals(type)) {
                return info.getValue();
            }
        }
        return defaultList;
    }

    public void loadConfig(Context context) {
        if (context == null) return;
        final String configFile = "shbsdk_plugin_config.xml";
        try {
            AssetManager assetManager = context.getAssets();
            // list("") names only the entries at the root of the assets, so the file is found only
            // there, and its name must match exactly, case included.
            String[] fileNames = assetManager.list("");
            boolean hasConfig = false;
            for (String fileName : fileNames) {
                if (fileName.equals(configFile)) {
                    hasConfig = true;
                    break;
                }
            }

            if (!hasConfig) {
                logWithTag("loadComponentInfo", "未找到配置文件: " + configFile);
                return;
            }
            //对原有的map进行清理
            pluginsByType.clear();

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document;
            try (InputStream in = assetManager.open(configFile)) {
                document = builder.parse(in);
            }
            Element element = document.getDocumentElement();
            NodeList components = element.getChildNodes();
            for (int i = 0; i < components.getLength(); i++) {
                Node component = components.item(i);
                // Whitespace between elements appears as text nodes. Other non-plugin nodes, such
                // as comments, fall past the next check and are ignored as well.
                if ("#text".equals(component.getNodeName())) continue;
                if ("plugin".equals(component.getNodeName())) {
                    PluginInfo info = new PluginInfo();

                    NamedNodeMap attributes = component.getAttributes();
                    // The type, name and alias attributes are all required. If one is absent, the
                    // catch below ends loading and drops the entries added so far.
                    String group = attributes.getNamedItem("type").getNodeValue();
                    String name_str = attributes.getNamedItem("name").getNodeValue();
                    String name = (name_str == null) ? "" : name_str.trim();

                    String alias_str = attributes.getNamedItem("alias").getNodeValue();
                    String alias = (alias_str == null) ? "" : alias_str.trim();

                    // A blank or whitespace-only name skips the entry, but only after all three
                    // attributes were read, so a missing attribute still aborts the load.
                    if (name.isEmpty()) {
                        continue;
                    }
                    // The first plugin of a type creates its list. put runs again for later
                    // plugins of that type, which just stores the same list again.
                    List<PluginInfo> lists = pluginsByType.get(group);
                    if (lists == null) {
                        lists = new ArrayList<>();
                    }
                    info.setName(name)
                            .setType(group)
                            .setAlias(alias);
                    lists.add(info);
                    pluginsByType.put(group, lists);
                    logMessage(info.toString());
                }
            }
        } catch (Exception e) {
            // A parse or IO failure is printed and leaves no plugins, so no partial list is used.
            e.printStackTrace();
            pluginsByType.clear();
        }
    }
}
