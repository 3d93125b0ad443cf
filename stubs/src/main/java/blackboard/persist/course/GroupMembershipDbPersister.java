// Stand-in for the host's group membership persister over the stand-in store.
package blackboard.persist.course;

import blackboard.data.course.GroupMembership;
import blackboard.persist.impl.GenericDbPersister;

public class GroupMembershipDbPersister extends GenericDbPersister<GroupMembership>
{
    public GroupMembershipDbPersister()
    {
        super(GroupMembership.class);
    }
}
