// Stand-in for the host's blog data access over the stand-in store; failures are unchecked, as the callers expect.
package blackboard.platform.blog.impl;

import blackboard.data.BbObject;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.Blog;

import java.util.List;

public class BlogDAO extends GenericDbLoader<Blog>
{
    private static final BlogDAO INSTANCE = new BlogDAO();

    private BlogDAO()
    {
        super(Blog.class);
    }

    public static BlogDAO get()
    {
        return INSTANCE;
    }

    /** The course's blogs (journals with journals true), only available ones if asked, without group blogs if asked. */
    public List<Blog> loadByCourseId(Id courseId, boolean availableOnly, boolean journals, boolean excludeGroupBlogs)
    {
        try
        {
            return loadWhere(b -> b.getCourseId().equals(courseId) && b.getIsJournal() == journals
                    && (!availableOnly || b.getBbAttributes().getSafeBoolean("IsAvailable"))
                    && !(excludeGroupBlogs && b.getGroupId().isSet()), null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }

    public void persist(Blog blog)
    {
        store(new DbObjectMap(Blog.class), blog);
    }

    /** Stores a bean, failing unchecked. */
    static void store(DbObjectMap map, BbObject obj)
    {
        try
        {
            DbStore.persist(map, obj, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }
}
