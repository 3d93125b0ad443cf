// Stand-in for the host's tracking event loader over the stand-in store.
package blackboard.platform.tracking.persist;

import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class TrackingEventDbLoader extends GenericDbLoader<TrackingEvent>
{
    public TrackingEventDbLoader()
    {
        super(TrackingEvent.class);
    }

    public List<TrackingEvent> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
