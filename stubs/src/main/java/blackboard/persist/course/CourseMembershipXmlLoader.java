// Stand-in for the host's course membership XML loader: reads course membership beans written by CourseMembershipXmlPersister.
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseMembershipXmlLoader extends GenericXmlLoader<CourseMembership>
{
}
