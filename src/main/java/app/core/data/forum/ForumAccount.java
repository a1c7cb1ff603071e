/*
 * Holds one forum module's state in memory: the server address, the cached forum tree and last
 * sync time, the server's config struct, the user and the session in use. ForumManager creates it
 * and sets its fields. Each is...Enabled check reads one config flag and is false until config is
 * loaded, or when the flag is not Boolean true.
 */
package app.core.data.forum;

import app.data.forum.ForumTopic;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** A forum module's state: its synced forum tree, the server's config and the signed-in user. */
public class ForumAccount {
    public final long moduleId;
    public final String url;
    public List<ForumTopic> topics;
    public Date lastSync;
    public Map<String, Object> config;
    /**
     * Set only by a successful loadUser, which clears it first on every run; isSignedIn reads it.
     */
    public ForumUser user;
    public String session;

    public ForumAccount(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    private boolean flag(String key) {
        return config != null && Boolean.TRUE.equals(config.get(key));
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isEnabled() {
        return flag("is_open");
    }

    public boolean isGuestSearchEnabled() {
        return flag("guest_search");
    }

    public boolean isSignUpEnabled() {
        return flag("sign_up");
    }

    public boolean isMessageEnabled() {
        return flag("messages");
    }

    public boolean isConversationEnabled() {
        return flag("conversations");
    }

    public boolean isPeopleEnabled() {
        return flag("people");
    }

    public boolean isStatisticsEnabled() {
        return flag("statistics");
    }
}
