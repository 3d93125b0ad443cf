// Stand-in for the host's group membership XML loader: reads group membership beans written by GroupMembershipXmlPersister.
package blackboard.persist.course;

import blackboard.data.course.GroupMembership;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class GroupMembershipXmlLoader extends GenericXmlLoader<GroupMembership>
{
}
