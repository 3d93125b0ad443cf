// Stand-in for the host's log service factory: one service per process.
package blackboard.platform.log;

public class LogServiceFactory
{
    private static final LogService INSTANCE = new LogService();

    public static LogService getInstance()
    {
        return INSTANCE;
    }
}
