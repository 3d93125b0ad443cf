// Stand-in for the host's task queue: keeps added tasks in the stand-in store as pending.
package blackboard.platform.queue;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.queue.data.QueueTask;

public class QueuedTaskManager
{
    private static final DbObjectMap MAP = new DbObjectMap(QueueTask.class);

    QueuedTaskManager()
    {
    }

    public void addTask(QueueTask task) throws PersistenceException
    {
        task.setStatus(QueueTask.Status.PENDING);
        DbStore.persist(MAP, task, null);
    }
}
