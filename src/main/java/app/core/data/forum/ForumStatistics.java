/*
 * Board totals from get_board_stat; each is null when the server leaves it out.
 */
package app.core.data.forum;

public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
