package app.data.forum;

/** One entry of a forum tree (a forum, or a link when url is set), or one topic of a forum. */
public class ForumTopic {
    public String id;
    public String parentId;
    public String title;
    public String url;
    public boolean hidden;
    public boolean pinned;
}
