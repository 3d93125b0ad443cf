// Stand-in for the host's component log contract, implemented by the project.
package blackboard.platform.cx.component;

public interface CxComponentLogger
{
    void logError(String message, Throwable e);

    void logError(String message);

    void logInfo(String message);

    void logWarning(String message);
}
