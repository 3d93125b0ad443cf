// Stand-in for the host's course menu persister over the stand-in store.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbPersister;

import java.sql.Connection;

public class CourseTocDbPersister extends GenericDbPersister<CourseToc>
{
    public CourseTocDbPersister()
    {
        super(CourseToc.class);
    }

    public void deleteByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        deleteWhere(t -> t.getCourseId().equals(courseId), con);
    }
}
