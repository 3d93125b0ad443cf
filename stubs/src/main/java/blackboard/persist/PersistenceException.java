// Stand-in for the host's checked persistence failure.
package blackboard.persist;

import blackboard.base.NestedException;

public class PersistenceException extends NestedException
{
    public PersistenceException(String msg)
    {
        super(msg);
    }

    public PersistenceException(String msg, Throwable nested)
    {
        super(msg, nested);
    }

    public PersistenceException(Throwable nested)
    {
        super(nested);
    }
}
