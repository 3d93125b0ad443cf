// Stand-in for the host's blog manager: gives each group of a course its (empty) group blog in the stand-in store.
package blackboard.platform.blog;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.impl.BlogDAO;

import java.util.HashSet;
import java.util.Set;

public class BlogManager
{
    /** Adds an empty blog, titled as the group, to every group of the course that has no blog yet. */
    public void addEmptyGroupBlog(Id courseId)
    {
        try
        {
            Set<Id> groupsWithBlog = new HashSet<>();
            for (Blog blog : BlogDAO.get().loadByCourseId(courseId, false, false, false))
            {
                groupsWithBlog.add(blog.getGroupId());
            }
            for (Group group : DbStore.<Group>loadAll(new DbObjectMap(Group.class), null))
            {
                if (courseId.equals(group.getCourseId()) && !groupsWithBlog.contains(group.getId()))
                {
                    Blog blog = new Blog();
                    blog.setCourseId(courseId);
                    blog.setGroupId(group.getId());
                    blog.setTitle(group.getTitle());
                    BlogDAO.get().persist(blog);
                }
            }
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }
}
