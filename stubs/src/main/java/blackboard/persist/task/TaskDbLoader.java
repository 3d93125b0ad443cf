// Stand-in for the host's task loader: a course's own tasks, and the tasks of its groups.
package blackboard.persist.task;

import blackboard.data.course.Group;
import blackboard.data.task.Task;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class TaskDbLoader extends GenericDbLoader<Task>
{
    public static final class Default
    {
        public static TaskDbLoader getInstance() throws PersistenceException
        {
            return (TaskDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("TaskDbLoader");
        }
    }

    public TaskDbLoader()
    {
        super(Task.class);
    }

    /** The course's own tasks, not those of its groups. */
    public List<Task> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadWhere(t -> t.getCourseId().equals(courseId) && !t.getGroupId().isSet(), con);
    }

    public List<Task> loadGroupTasksByCourseId(Id courseId) throws PersistenceException
    {
        Set<Id> groupIds = GroupDAO.get().loadByCourseId(courseId, false).stream().map(Group::getId).collect(Collectors.toSet());
        return loadWhere(t -> groupIds.contains(t.getGroupId()), null);
    }
}
