// Stand-in for the host's course navigation setting loader: reads the settings stored for a course.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CourseNavigationItemDbLoader extends GenericDbLoader<CourseNavigationItem>
{
    public CourseNavigationItemDbLoader()
    {
        super(CourseNavigationItem.class);
    }

    public List<CourseNavigationItem> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }
}
