package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

public class ForumConversation {
    public String id;
    public String title;
    public String authorId;
    public Date date;
    /** Participant structs by user id, as the server sends them. */
    public HashMap<String, Object> participants;
}
