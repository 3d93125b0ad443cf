// Stand-in for the host's blog entry data access over the stand-in store; failures are unchecked.
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.BlogEntry;

import java.util.List;

public class BlogEntryDAO extends GenericDbLoader<BlogEntry>
{
    private static final BlogEntryDAO INSTANCE = new BlogEntryDAO();

    private BlogEntryDAO()
    {
        super(BlogEntry.class);
    }

    public static BlogEntryDAO get()
    {
        return INSTANCE;
    }

    public List<BlogEntry> loadAllByBlogId(Id blogId)
    {
        try
        {
            return loadWhere("BlogId", blogId, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }

    public void persist(BlogEntry entry)
    {
        BlogDAO.store(new DbObjectMap(BlogEntry.class), entry);
    }
}
