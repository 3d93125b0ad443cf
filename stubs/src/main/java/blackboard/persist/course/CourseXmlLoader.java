// Stand-in for the host's course XML loader: reads course beans written by CourseXmlPersister.
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseXmlLoader extends GenericXmlLoader<Course>
{
}
