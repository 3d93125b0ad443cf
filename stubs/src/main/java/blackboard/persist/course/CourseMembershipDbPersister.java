// Stand-in for the host's course membership persister over the stand-in store.
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;

public class CourseMembershipDbPersister extends GenericDbPersister<CourseMembership>
{
    public static final class Default
    {
        public static CourseMembershipDbPersister getInstance() throws PersistenceException
        {
            return (CourseMembershipDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("CourseMembershipDbPersister");
        }
    }

    public CourseMembershipDbPersister()
    {
        super(CourseMembership.class);
    }
}
