// Stand-in for the host's user loader over the stand-in store.
package blackboard.persist.user;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class UserDbLoader extends GenericDbLoader<User>
{
    public static final class Default
    {
        public static UserDbLoader getInstance() throws PersistenceException
        {
            return (UserDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("UserDbLoader");
        }
    }

    public UserDbLoader()
    {
        super(User.class);
    }

    public User loadByUserName(String userName) throws KeyNotFoundException, PersistenceException
    {
        return loadByUserName(userName, null);
    }

    public User loadByUserName(String userName, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("UserName", userName, con);
    }

    public User loadByBatchUid(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("BatchUid", batchUid, con);
    }

    /** The users with a membership in the course. */
    public List<User> loadByCourseId(Id courseId, Connection con, boolean heavy) throws PersistenceException
    {
        Set<Id> userIds = new CourseMembershipDbLoader().loadByCourseId(courseId, con).stream().map(CourseMembership::getUserId)
                .collect(Collectors.toSet());
        return loadWhere(u -> userIds.contains(u.getId()), con);
    }
}
