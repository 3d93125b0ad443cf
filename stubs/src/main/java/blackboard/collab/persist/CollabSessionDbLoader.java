// Stand-in for the host's collaboration session loader over the stand-in store.
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CollabSessionDbLoader extends GenericDbLoader<CollabSession>
{
    public CollabSessionDbLoader()
    {
        super(CollabSession.class);
    }

    public List<CollabSession> loadAllByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
