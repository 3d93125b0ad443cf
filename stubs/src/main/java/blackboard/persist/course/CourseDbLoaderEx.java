// Stand-in for the host's extended course loader. The stand-in has no row status of its own (nothing marks a course
// deleted or disabled), so loading "ignoring row status" finds the same rows as the plain finders; the course's
// "RowStatus" is the stored one, else 0 (enabled).
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;

public class CourseDbLoaderEx extends CourseDbLoader
{
    public static final class Default
    {
        public static CourseDbLoaderEx getInstance() throws PersistenceException
        {
            return (CourseDbLoaderEx) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseDbLoaderEx");
        }
    }

    public Course loadByCourseIdIgnoreRowStatus(String courseId) throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseId(courseId);
    }

    public Course loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException
    {
        Course course = loadById(id);
        if (course.getBbAttributes().getInteger("RowStatus") == null)
        {
            course.getBbAttributes().setInteger("RowStatus", 0);
        }
        return course;
    }
}
