// Stand-in for the host's group attempt file store access: group attempt file rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GroupAttemptFile;

import java.util.List;

public class GroupAttemptFileDAO extends StoreDAO<GroupAttemptFile>
{
    private static final GroupAttemptFileDAO INSTANCE = new GroupAttemptFileDAO();

    private GroupAttemptFileDAO()
    {
        super(GroupAttemptFile.class);
    }

    public static GroupAttemptFileDAO get()
    {
        return INSTANCE;
    }

    public List<GroupAttemptFile> loadByGroupAttemptId(Id groupAttemptId)
    {
        return loadWhere("GroupAttemptId", groupAttemptId);
    }
}
