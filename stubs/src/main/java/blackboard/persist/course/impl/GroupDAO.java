// Stand-in for the host's group data access object over the stand-in store; failures are unchecked.
// Persisting a group "with forum" stores the flag on the group; making the group's discussion forum is the host's
// discussion board work, which the stand-in does not do.
package blackboard.persist.course.impl;

import blackboard.data.course.Group;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.ArrayList;
import java.util.List;

public class GroupDAO
{
    private static final DbObjectMap MAP = new DbObjectMap(Group.class);
    private static final GroupDAO INSTANCE = new GroupDAO();

    public static GroupDAO get()
    {
        return INSTANCE;
    }

    /** The course's groups, each with its sign-up sheet when asked for. */
    public List<Group> loadByCourseId(Id courseId, boolean withSignUpSheets)
    {
        try
        {
            List<Group> result = new ArrayList<>();
            for (Group group : DbStore.<Group>loadAll(MAP, null))
            {
                if (group.getCourseId().equals(courseId))
                {
                    if (withSignUpSheets)
                    {
                        group.setSignUpSheet(GroupSignUpSheetDAO.get().loadByGroupId(group.getId()));
                    }
                    result.add(group);
                }
            }
            return result;
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot load the groups of course " + courseId, e);
        }
    }

    public void persist(Group group, boolean withForum)
    {
        try
        {
            group.getBbAttributes().setBoolean("IsWithForum", withForum);
            DbStore.persist(MAP, group, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot store group " + group.getTitle(), e);
        }
    }
}
