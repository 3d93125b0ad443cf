// Stand-in for the host's task progress loader: the progress rows of a course's tasks and its groups' tasks.
package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TaskProgressDbLoader extends GenericDbLoader<TaskProgress>
{
    public TaskProgressDbLoader()
    {
        super(TaskProgress.class);
    }

    public List<TaskProgress> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        TaskDbLoader tasks = new TaskDbLoader();
        Set<Id> taskIds = Stream.concat(tasks.loadByCourseId(courseId, con).stream(), tasks.loadGroupTasksByCourseId(courseId).stream())
                .map(Task::getId).collect(Collectors.toSet());
        return loadWhere(p -> taskIds.contains(p.getTaskId()), con);
    }
}
