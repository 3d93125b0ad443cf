// Stand-in for the host's course XML persister: writes course beans in the stand-in's XML format.
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseXmlPersister extends GenericXmlPersister<Course>
{
}
