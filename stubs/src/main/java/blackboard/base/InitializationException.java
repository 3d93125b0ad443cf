// Stand-in for the host's exception thrown when an application cannot start.
package blackboard.base;

public class InitializationException extends NestedException
{
    public InitializationException(String msg)
    {
        super(msg);
    }

    public InitializationException(String msg, Throwable nested)
    {
        super(msg, nested);
    }

    public InitializationException(Throwable nested)
    {
        super(nested);
    }
}
