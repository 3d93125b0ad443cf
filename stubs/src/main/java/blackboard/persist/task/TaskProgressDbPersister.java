// Stand-in for the host's task progress persister over the stand-in store.
package blackboard.persist.task;

import blackboard.data.task.TaskProgress;
import blackboard.persist.impl.GenericDbPersister;

public class TaskProgressDbPersister extends GenericDbPersister<TaskProgress>
{
    public TaskProgressDbPersister()
    {
        super(TaskProgress.class);
    }
}
