// Stand-in for the host's task queue: keeps added tasks in the stand-in store as pending, and runs
// them (for the launcher) through the operation class that extensions.properties registers for the
// task's type under "blackboard.platform.queue.<TYPE>".
package blackboard.platform.queue;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.queue.data.QueueTask;

import java.util.Iterator;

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

    /**
     * Runs pending tasks, oldest first, until none is left (a task may add more), printing each
     * task's summary, status and result text; true when every task ended COMPLETE.
     */
    public boolean runPendingTasks() throws PersistenceException
    {
        boolean complete = true;
        for (QueueTask task = nextPending(); task != null; task = nextPending())
        {
            String summary = task.getTitle();
            String result;
            try
            {
                Iterator<BaseQueuedOperation> ops = ExtensionRegistryFactory.getInstance()
                        .<BaseQueuedOperation>getExtensions("blackboard.platform.queue." + task.getType()).iterator();
                if (!ops.hasNext())
                {
                    throw new IllegalStateException("No operation is registered for queue task type " + task.getType());
                }
                BaseQueuedOperation op = ops.next();
                op.init(task);
                result = op.execute();
                task.setStatus(op.getStatus());
                summary = op.getStatusSummary(null);
            }
            catch (RuntimeException e)
            {
                task.setStatus(QueueTask.Status.COMPLETE_ERRORS);
                result = e.toString();
            }
            task.setResults(result);
            DbStore.persist(MAP, task, null);
            complete &= task.getStatus() == QueueTask.Status.COMPLETE;
            System.out.println("Task " + summary + ": " + task.getStatus());
            if (result != null && !result.isEmpty())
            {
                // A result naming a bundle message ("bundle|key") is shown as that message.
                String text = result.matches("[\\w.]+\\|[\\w.]+") ? LocalizationUtil.getEmbeddedBundleString(result, null) : result;
                System.out.print(text.endsWith("\n") ? text : text + "\n");
            }
        }
        return complete;
    }

    private static QueueTask nextPending() throws PersistenceException
    {
        for (QueueTask task : DbStore.<QueueTask>loadAll(MAP, null))
        {
            if (task.getStatus() == QueueTask.Status.PENDING)
            {
                return task;
            }
        }
        return null;
    }
}
