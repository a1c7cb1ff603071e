package com.appyet.data;

import java.util.ArrayList;
import java.util.List;

/** One entry of the app's module file: a forum, a feed list, or one of the other pages. */
public class Module {
    public long moduleId;
    public String type;
    public String name;
    public String layout;
    public String icon;
    public String url;
    public List<Feed> feeds = new ArrayList<Feed>();

    public long getModuleId() {
        return moduleId;
    }

    public String getName() {
        return name;
    }

    public String getLayout() {
        return layout;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
