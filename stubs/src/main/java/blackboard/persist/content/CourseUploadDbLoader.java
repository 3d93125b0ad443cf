// Stand-in for the host's course upload loader: a course's uploads are those of its members.
package blackboard.persist.content;

import blackboard.data.content.CourseUpload;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class CourseUploadDbLoader extends GenericDbLoader<CourseUpload>
{
    public CourseUploadDbLoader()
    {
        super(CourseUpload.class);
    }

    public List<CourseUpload> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        Set<Id> members = CourseObjects.idsOf(CourseMembership.class, courseId, con);
        return loadWhere(upload -> members.contains(upload.getCourseMembershipId()), con);
    }
}
