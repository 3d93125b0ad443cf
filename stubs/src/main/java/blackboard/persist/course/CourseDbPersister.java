// Stand-in for the host's course persister: a course id is unique (without regard to case) and the batch uid
// defaults to the course id, as the host keeps them.
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.impl.GenericDbPersister;

import java.sql.Connection;

public class CourseDbPersister extends GenericDbPersister<Course>
{
    public static final class Default
    {
        public static CourseDbPersister getInstance() throws PersistenceException
        {
            return (CourseDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("CourseDbPersister");
        }
    }

    public CourseDbPersister()
    {
        super(Course.class);
    }

    @Override
    public void persist(Course course, Connection con) throws ValidationException, PersistenceException
    {
        if (course.getCourseId() == null || course.getCourseId().isEmpty())
        {
            throw new ValidationException("A course needs a course id");
        }
        for (Course other : new CourseDbLoader().loadAll(con))
        {
            if (other.getCourseId().equalsIgnoreCase(course.getCourseId()) && !other.getId().equals(course.getId()))
            {
                throw new PersistenceException("A course with the id " + course.getCourseId() + " exists already");
            }
        }
        if (course.getBatchUid() == null || course.getBatchUid().isEmpty())
        {
            course.setBatchUid(course.getCourseId());
        }
        super.persist(course, con);
    }
}
