// Stand-in for the host's group membership XML persister: writes group membership beans in the stand-in's XML format.
package blackboard.persist.course;

import blackboard.data.course.GroupMembership;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class GroupMembershipXmlPersister extends GenericXmlPersister<GroupMembership>
{
}
