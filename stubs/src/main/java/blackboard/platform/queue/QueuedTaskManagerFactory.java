// Stand-in for the host's task queue factory: one queue per process.
package blackboard.platform.queue;

public class QueuedTaskManagerFactory
{
    private static final QueuedTaskManager INSTANCE = new QueuedTaskManager();

    public static QueuedTaskManager getInstance()
    {
        return INSTANCE;
    }
}
