// Stand-in for the host's group assignment manager: finds stored group assignments.
package blackboard.platform.coursecontent;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.ArrayList;
import java.util.List;

public class GroupAssignmentManager
{
    GroupAssignmentManager()
    {
    }

    public List<GroupAssignment> getGroupAssignmentsByContent(Id contentId) throws PersistenceException
    {
        List<GroupAssignment> result = new ArrayList<>();
        for (GroupAssignment assignment : DbStore.<GroupAssignment>loadAll(new DbObjectMap(GroupAssignment.class), null))
        {
            if (assignment.getContentId().equals(contentId))
            {
                result.add(assignment);
            }
        }
        return result;
    }
}
