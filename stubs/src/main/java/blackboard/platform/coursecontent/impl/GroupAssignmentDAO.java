// Stand-in for the host's group assignment store access: group assignments in the stand-in store.
package blackboard.platform.coursecontent.impl;

import blackboard.persist.impl.GenericDbPersister;
import blackboard.platform.coursecontent.GroupAssignment;

public class GroupAssignmentDAO extends GenericDbPersister<GroupAssignment>
{
    private static final GroupAssignmentDAO INSTANCE = new GroupAssignmentDAO();

    private GroupAssignmentDAO()
    {
        super(GroupAssignment.class);
    }

    public static GroupAssignmentDAO get()
    {
        return INSTANCE;
    }
}
