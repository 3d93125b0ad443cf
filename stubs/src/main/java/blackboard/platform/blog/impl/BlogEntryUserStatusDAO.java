// Stand-in for the host's blog entry read-status data access. The host keeps a read mark per course member and
// entry; the stand-in keeps one mark per entry (attribute "IsRead"), set for everyone at once.
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.BlogEntry;

public class BlogEntryUserStatusDAO
{
    private static final BlogEntryUserStatusDAO INSTANCE = new BlogEntryUserStatusDAO();

    public static BlogEntryUserStatusDAO get()
    {
        return INSTANCE;
    }

    /** Marks every entry of the blog read for the members of the course. */
    public void markAllAsRead(Id blogId, Id courseId)
    {
        for (BlogEntry entry : BlogEntryDAO.get().loadAllByBlogId(blogId))
        {
            entry.getBbAttributes().setBoolean("IsRead", true);
            BlogDAO.store(new DbObjectMap(BlogEntry.class), entry);
        }
    }
}
