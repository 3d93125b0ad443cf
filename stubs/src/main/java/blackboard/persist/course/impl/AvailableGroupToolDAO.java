// Stand-in for the host's available group tool data access object over the stand-in store; failures are unchecked.
package blackboard.persist.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AvailableGroupToolDAO
{
    private static final DbObjectMap MAP = new DbObjectMap(AvailableGroupTool.class);
    private static final AvailableGroupToolDAO INSTANCE = new AvailableGroupToolDAO();

    public static AvailableGroupToolDAO get()
    {
        return INSTANCE;
    }

    /** The tools of the course's groups. */
    public List<AvailableGroupTool> loadByCourseId(Id courseId)
    {
        Set<Id> groupIds = GroupDAO.get().loadByCourseId(courseId, false).stream().map(Group::getId).collect(Collectors.toSet());
        return load(t -> groupIds.contains(t.getGroupId()));
    }

    public boolean isAvailableToGroup(Id groupId, String applicationHandle)
    {
        return !load(t -> t.getGroupId().equals(groupId) && applicationHandle.equals(t.getApplicationHandle())).isEmpty();
    }

    public void persist(AvailableGroupTool tool)
    {
        try
        {
            DbStore.persist(MAP, tool, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot store tool " + tool.getApplicationHandle() + " of group " + tool.getGroupId(), e);
        }
    }

    private List<AvailableGroupTool> load(Predicate<AvailableGroupTool> filter)
    {
        try
        {
            return DbStore.<AvailableGroupTool>loadAll(MAP, null).stream().filter(filter).collect(Collectors.toList());
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot load group tools", e);
        }
    }
}
