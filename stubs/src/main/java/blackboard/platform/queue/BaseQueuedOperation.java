// Stand-in for the host's queued operation base: holds the task and the status its execute() reaches.
package blackboard.platform.queue;

import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.queue.data.QueueTask;

import java.util.Arrays;

public abstract class BaseQueuedOperation
{
    protected QueueTask _task;
    protected QueueTask.Status _status;

    public void init(QueueTask task)
    {
        _task = task;
    }

    /** Runs the task; the text returned is the task's result text. */
    public abstract String execute();

    public QueueTask.Status getStatus()
    {
        return _status;
    }

    /** The task's title, read as "bundle|key|args..." when it names a bundle message. */
    public String getStatusSummary(String locale)
    {
        String[] parts = _task.getTitle() == null ? new String[0] : _task.getTitle().split("\\|");
        if (parts.length < 2)
        {
            return _task.getTitle();
        }
        return buildString(locale, parts[0], parts[1], (Object[]) Arrays.copyOfRange(parts, 2, parts.length));
    }

    public String getStatusDetail(String locale)
    {
        return getStatusSummary(locale);
    }

    protected String buildString(String locale, String bundle, String key, Object... args)
    {
        return BundleManagerFactory.getInstance().getBundle(bundle, locale).getString(key, args);
    }
}
