// Stand-in for the host's gradebook XML loader of the older package format: reads a gradebook in the stand-in XML
// format for the course with the given course id, dropping its user data unless asked for it.
package blackboard.persist.gradebook.impl.bb5;

import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.xml.GenericXmlLoader;
import blackboard.platform.gradebook2.integration.Gradebook;

import java.io.InputStream;
import java.sql.Connection;

public class Gradebook5XmlLoader extends GenericXmlLoader<Gradebook>
{
    public Gradebook load(InputStream in, boolean includeUserData, String courseId) throws PersistenceException
    {
        Gradebook gradebook = load(in);
        gradebook.retainUserData(includeUserData, true);
        gradebook.setCourseId(CourseDbLoader.Default.getInstance().loadByCourseId(courseId, (Connection) null, false).getId());
        return gradebook;
    }
}
