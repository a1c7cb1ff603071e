/*
 * The constructor reads the whole bundled module file once. It copies two config values onto
 * appContext.config and builds Module objects with their Feed children. When the settings give a
 * server address, it rewrites every module and feed URL to that host. The list is then served from
 * memory and never reloaded, so a changed address only affects a ModuleManager built afterwards.
 * appContext.config and appContext.settings must already be set up when this runs.
 */
package com.appyet.manager;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.Module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The app's modules and feeds, read from the bundled module file (assets/modules.json). */
public class ModuleManager {
    private final List<Module> modules = new ArrayList<Module>();

    public ModuleManager(ApplicationContext appContext) {
        try (InputStream in = appContext.getAssets().open("modules.json")) {
            // The "\A" delimiter makes Scanner return the whole stream as one token. An empty file
            // makes next() throw, which is wrapped below.
            JSONObject file = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject config = file.getJSONObject("config");
            // Missing keys default to false and 0 through the opt methods.
            appContext.config.MetadataSetting.IsAutoPlayGif = config.optBoolean("autoPlayGif");
            appContext.config.AdInterval = config.optInt("adInterval");
            String address = appContext.settings.getServerAddress();
            JSONArray list = file.getJSONArray("modules");
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                Module module = new Module();
                module.moduleId = m.getLong("id");
                module.type = m.getString("type");
                module.name = m.getString("name");
                // The null fallback keeps absent keys null instead of an empty string.
                module.layout = m.optString("layout", null);
                module.icon = m.optString("icon", null);
                module.url = server(m.optString("url", null), address);
                JSONArray feeds = m.optJSONArray("feeds");
                // feeds is optional; without it the module gets no feeds.
                for (int j = 0; feeds != null && j < feeds.length(); j++) {
                    JSONObject f = feeds.getJSONObject(j);
                    Feed feed = new Feed();
                    feed.feedId = f.getLong("id");
                    feed.moduleId = module.moduleId;
                    feed.title = f.getString("title");
                    feed.url = server(f.getString("url"), address);
                    feed.favIcon = f.optString("favIcon", null);
                    feed.isModuleImageDefault = f.optBoolean("moduleImageDefault");
                    // showPublisher and showPubDate default to true when absent; the other
                    // booleans default to false.
                    feed.isShowPublisher = f.optBoolean("showPublisher", true);
                    feed.isShowPubDate = f.optBoolean("showPubDate", true);
                    feed.followed = f.optBoolean("followed");
                    module.feeds.add(feed);
                }
                modules.add(module);
            }
        } catch (Exception ex) {
            // A missing asset, bad JSON or a missing required key such as id, name or a feed's url
            // all end as IllegalStateException, so construction fails.
            throw new IllegalStateException("module file", ex);
        }
    }

    /** The address with its host:port replaced by the one the settings give, if any. */
    private static String server(String url, String address) {
        return url == null || address == null ? url : url.replaceFirst("//[^/]+", "//" + address);
    }

    public List<Module> getModules() {
        return modules;
    }

    /**
     * This is a linear search: the first module with the id wins, and null comes back when none
     * matches.
     */
    public Module getModule(long moduleId) {
        for (Module module : modules) {
            if (module.moduleId == moduleId) {
                return module;
            }
        }
        return null;
    }
}
