// Stand-in for the host's course membership loader over the stand-in store.
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CourseMembershipDbLoader extends GenericDbLoader<CourseMembership>
{
    public static final class Default
    {
        public static CourseMembershipDbLoader getInstance() throws PersistenceException
        {
            return (CourseMembershipDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseMembershipDbLoader");
        }
    }

    public CourseMembershipDbLoader()
    {
        super(CourseMembership.class);
    }

    public List<CourseMembership> loadByCourseId(Id courseId) throws PersistenceException
    {
        return loadByCourseId(courseId, null);
    }

    public List<CourseMembership> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }

    public CourseMembership loadByCourseAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseAndUserId(courseId, userId, null);
    }

    public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(m -> m.getCourseId().equals(courseId) && m.getUserId().equals(userId), con, courseId + "/" + userId);
    }
}
