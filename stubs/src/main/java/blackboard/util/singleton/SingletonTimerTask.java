// Stand-in for the host's timer task base: a task known by its lock id; the host's timer (here the
// launcher) calls execute().
package blackboard.util.singleton;

public abstract class SingletonTimerTask
{
    private final String _lockId;

    protected SingletonTimerTask(String lockId)
    {
        _lockId = lockId;
    }

    public abstract void execute() throws Exception;
}
