// Stand-in for the host's announcement loader: reads the announcement rows stored for a course.
package blackboard.persist.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class AnnouncementDbLoader extends GenericDbLoader<Announcement>
{
    public AnnouncementDbLoader()
    {
        super(Announcement.class);
    }

    public List<Announcement> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
