// Stand-in for the host's group attempt store access: group attempt rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupAttemptDAO extends StoreDAO<GroupAttempt>
{
    private static final GroupAttemptDAO INSTANCE = new GroupAttemptDAO();

    private GroupAttemptDAO()
    {
        super(GroupAttempt.class);
    }

    public static GroupAttemptDAO get()
    {
        return INSTANCE;
    }

    /** The group attempts of the course's columns. */
    public List<GroupAttempt> loadByCourse(Id courseId)
    {
        Set<Id> itemIds = new HashSet<>();
        for (GradableItem item : GradableItemDAO.get().getGradableItemByCourse(courseId))
        {
            itemIds.add(item.getId());
        }
        return loadWhere(attempt -> itemIds.contains(attempt.getGradableItemId()));
    }
}
