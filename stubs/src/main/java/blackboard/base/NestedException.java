// Stand-in for the host's checked exception base that carries a nested cause.
package blackboard.base;

public class NestedException extends Exception
{
    public NestedException()
    {
    }

    public NestedException(String msg)
    {
        super(msg);
    }

    public NestedException(String msg, Throwable nested)
    {
        super(msg, nested);
    }

    public NestedException(Throwable nested)
    {
        super(nested);
    }
}
