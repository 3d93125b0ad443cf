// Stand-in for the host's task persister over the stand-in store.
package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.persist.impl.GenericDbPersister;

public class TaskDbPersister extends GenericDbPersister<Task>
{
    public TaskDbPersister()
    {
        super(Task.class);
    }
}
