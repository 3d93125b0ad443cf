// Stand-in for the host's course menu loader: reads the menu entries stored for a course.
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;

public class CourseTocDbLoader extends GenericDbLoader<CourseToc>
{
    public CourseTocDbLoader()
    {
        super(CourseToc.class);
    }

    public List<CourseToc> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere("CourseId", courseId, con);
    }

    public CourseToc loadByCourseIdAndLabel(Id courseId, String label, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(t -> t.getCourseId().equals(courseId) && label.equals(t.getLabel()), con, label);
    }
}
