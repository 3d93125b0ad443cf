// Stand-in for the host's course loader over the stand-in store. Course ids match without regard to case, as the
// host's lookups do. A course row keeps its cartridge and registry, so a "heavy" load is the same as any other.
package blackboard.persist.course;

import blackboard.admin.persist.datasource.DataSourceLoader;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CourseDbLoader extends GenericDbLoader<Course>
{
    public static final class Default
    {
        public static CourseDbLoader getInstance() throws PersistenceException
        {
            return (CourseDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseDbLoader");
        }
    }

    public CourseDbLoader()
    {
        super(Course.class);
    }

    public Course loadById(Id id, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, con);
    }

    public Course loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseId(courseId, null, false);
    }

    public Course loadByCourseId(String courseId, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(c -> c.getCourseId() != null && c.getCourseId().equalsIgnoreCase(courseId), con, courseId);
    }

    public Course loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException
    {
        return loadByBatchUid(batchUid, null);
    }

    public Course loadByBatchUid(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne("BatchUid", batchUid, con);
    }

    /** The courses of the data source with that batch uid; KeyNotFoundException when there is no such data source. */
    public List<Course> loadByDataSourceBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException
    {
        Id dataSourceId = DataSourceLoader.Default.getInstance().loadByBatchUid(batchUid).getId();
        return loadWhere(c -> c.getDataSourceId().equals(dataSourceId), null);
    }
}
