package com.appyet.manager;

import app.core.data.forum.ForumAccount;

/** SQL of the tables that keep the forums and topics as they were at the first sync. */
public class SqlBuilder {
    public String buildPreviousCategoriesSql(ForumAccount account) {
        return "CREATE TABLE IF NOT EXISTS previous_forum AS SELECT * FROM forum";
    }

    public String buildPreviousTopicsSql(ForumAccount account) {
        return "CREATE TABLE IF NOT EXISTS previous_forum_topic AS SELECT * FROM forum_topic";
    }
}
