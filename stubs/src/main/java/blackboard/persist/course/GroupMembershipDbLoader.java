// Stand-in for the host's group membership loader: memberships of the groups of a course.
package blackboard.persist.course;

import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class GroupMembershipDbLoader extends GenericDbLoader<GroupMembership>
{
    public GroupMembershipDbLoader()
    {
        super(GroupMembership.class);
    }

    public List<GroupMembership> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        Set<Id> groupIds = GroupDAO.get().loadByCourseId(courseId, false).stream().map(Group::getId).collect(Collectors.toSet());
        return loadWhere(m -> groupIds.contains(m.getGroupId()), con);
    }
}
