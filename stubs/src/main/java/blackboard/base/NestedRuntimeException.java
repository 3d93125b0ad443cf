// Stand-in for the host's unchecked exception base that carries a nested cause.
package blackboard.base;

public class NestedRuntimeException extends RuntimeException
{
    public NestedRuntimeException()
    {
    }

    public NestedRuntimeException(String msg)
    {
        super(msg);
    }

    public NestedRuntimeException(String msg, Throwable nested)
    {
        super(msg, nested);
    }
}
