// Stand-in for the host's link loader: a course's links are those whose referrer (announcement, content,
// course menu entry) belongs to the course.
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinkDbLoader extends GenericDbLoader<Link>
{
    public LinkDbLoader()
    {
        super(Link.class);
    }

    public List<Link> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        Set<Id> referrers = new HashSet<>();
        for (Link.ReferrerType type : Link.ReferrerType.getValues())
        {
            try
            {
                referrers.addAll(CourseObjects.idsOf(Class.forName(type.toDataType().getName()), courseId, con));
            }
            catch (ClassNotFoundException e)
            {
                throw new PersistenceException("No bean class for " + type.toDataType(), e);
            }
        }
        return loadWhere(link -> referrers.contains(link.getReferrerId()), con);
    }

    public Link loadByReferrerIdAndType(Id referrerId, Link.ReferrerType type, Connection con)
            throws KeyNotFoundException, PersistenceException
    {
        return loadOne(link -> link.getReferrerId().equals(referrerId) && link.getReferrerType() == type, con, referrerId);
    }
}
