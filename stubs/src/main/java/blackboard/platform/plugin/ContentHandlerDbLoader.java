// Stand-in for the host's content handler loader over the stand-in store. Every stored handler counts as
// available in every course: the stand-in keeps no per-course availability.
package blackboard.platform.plugin;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class ContentHandlerDbLoader extends GenericDbLoader<ContentHandler>
{
    public ContentHandlerDbLoader()
    {
        super(ContentHandler.class);
    }

    public List<ContentHandler> loadAvailableByCourse(Course course, Connection con) throws PersistenceException
    {
        return loadAll(con);
    }
}
