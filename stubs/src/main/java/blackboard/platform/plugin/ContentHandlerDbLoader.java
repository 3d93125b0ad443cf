// Stand-in for the host's content handler loader over the stand-in store. A stored handler is available in a
// course unless the course turned it off (course_content_handlers, written by course_content_handlers_cr).
package blackboard.platform.plugin;

import blackboard.data.course.Course;
import blackboard.db.StoredProcedures;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class ContentHandlerDbLoader extends GenericDbLoader<ContentHandler>
{
    public ContentHandlerDbLoader()
    {
        super(ContentHandler.class);
    }

    public List<ContentHandler> loadAvailableByCourse(Course course, Connection con) throws PersistenceException
    {
        Set<Long> off = StoredProcedures.handlersOff(con, course.getId().getPk1());
        return loadWhere(handler -> !off.contains(handler.getId().getPk1()), con);
    }
}
