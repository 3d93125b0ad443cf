// Stand-in for the host's course membership XML persister: writes course membership beans in the stand-in's XML format.
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseMembershipXmlPersister extends GenericXmlPersister<CourseMembership>
{
}
