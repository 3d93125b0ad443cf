// Stand-in for the host's course application setting loader: reads the settings stored for a course. The stand-in has no
// host-wide list of applications, so the applications available to a course are its enabled ones.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CourseNavigationApplicationDbLoader extends GenericDbLoader<CourseNavigationApplication>
{
    public CourseNavigationApplicationDbLoader()
    {
        super(CourseNavigationApplication.class);
    }

    public List<CourseNavigationApplication> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }

    public List<CourseNavigationApplication> loadAvailableByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere(a -> a.getCourseId().equals(courseId) && a.getIsEnabled(), con);
    }
}
