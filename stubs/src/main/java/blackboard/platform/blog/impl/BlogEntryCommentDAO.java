// Stand-in for the host's blog entry comments data access over the stand-in store; failures are unchecked.
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.BlogEntryComment;

import java.util.List;

public class BlogEntryCommentDAO extends GenericDbLoader<BlogEntryComment>
{
    private static final BlogEntryCommentDAO INSTANCE = new BlogEntryCommentDAO();

    private BlogEntryCommentDAO()
    {
        super(BlogEntryComment.class);
    }

    public static BlogEntryCommentDAO get()
    {
        return INSTANCE;
    }

    public List<BlogEntryComment> loadByBlogEntryId(Id entryId)
    {
        try
        {
            return loadWhere("BlogEntryId", entryId, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }

    public void persist(BlogEntryComment obj)
    {
        BlogDAO.store(new DbObjectMap(BlogEntryComment.class), obj);
    }
}
