// Stand-in for a host log: messages at or below a verbosity.
package blackboard.platform.log;

public interface Log
{
    String getLogFileName();

    void log(String message, Throwable error, LogService.Verbosity level);

    default void log(String message, LogService.Verbosity level)
    {
        log(message, null, level);
    }

    default void logDebug(String message)
    {
        log(message, LogService.Verbosity.DEBUG);
    }

    default void logError(String message)
    {
        log(message, LogService.Verbosity.ERROR);
    }

    default void logError(String message, Throwable error)
    {
        log(message, error, LogService.Verbosity.ERROR);
    }
}
