// Stand-in for the host's blog entry attachment records data access over the stand-in store; failures are unchecked.
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.BlogEntryFile;

import java.util.List;

public class BlogEntryFileDAO extends GenericDbLoader<BlogEntryFile>
{
    private static final BlogEntryFileDAO INSTANCE = new BlogEntryFileDAO();

    private BlogEntryFileDAO()
    {
        super(BlogEntryFile.class);
    }

    public static BlogEntryFileDAO get()
    {
        return INSTANCE;
    }

    public List<BlogEntryFile> loadByBlogEntryId(Id entryId)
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

    public void persist(BlogEntryFile obj)
    {
        BlogDAO.store(new DbObjectMap(BlogEntryFile.class), obj);
    }
}
